/*
 * Builds analytics events as JSON, stores each one in the mcispss table and posts stored rows to
 * the MCI_SPSS_SERVER endpoint. setJsonObject fills the static table object for the named type
 * from MCIAnalyticsDataInterface and MixPlayerApplication. It then takes the text with jsonData
 * and hands the type and text to a new thread, which runs the private sendJsonData. That method
 * stores the row and then asks for an AllTable send, except for the login type, which ends the
 * process. An AllTable send needs Wi-Fi and at least two stored rows, posts the first two as one
 * array, and removes them after a 200 reply.
 */
package com.nordavex.mixobserver.analytics;

import android.database.Cursor;
import android.os.AsyncTask;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.db.MixSpssDbHelper;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *This class send analytics report to cloud.
 */
public class MCISpss extends AsyncTask<Void, Void, Void> {
	/**
	 * Each table is one reused object, so a later put with the same key overwrites the earlier
	 * event and a table holds only the most recent event of its type; setJsonObject takes each
	 * event's text from it as the event is logged.
	 */
	public static JSONObject jsonFirstLoginUserTable;
	public static JSONObject jsonLoginUserTable;
	public static JSONObject jsonContentPreviewUserTable;
	public static JSONObject jsonContentDownloadUserTable;
	public static JSONObject jsonContentReadUserTable;
	public static JSONObject jsonPageReadUserTable;
	public static JSONObject jsonElementReadUserTable;
	public static JSONObject jsonUserDefinedEventUserTable;
	public static JSONObject jsonSoftwareUpdateUserTable;
	
	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently built
	 * instance, not necessarily the first.
	 */
	private static MCISpss sInstance = null;

	/**
	 * Creates only the tables that are still null, so building another instance keeps the events
	 * already held and makes this one what getInstance returns.
	 */
	public MCISpss() 
	{
		sInstance = this;

		if (jsonFirstLoginUserTable == null)
			jsonFirstLoginUserTable = new JSONObject();
		if (jsonLoginUserTable == null)
			jsonLoginUserTable = new JSONObject();
		if (jsonContentPreviewUserTable == null)
			jsonContentPreviewUserTable = new JSONObject();
		if (jsonContentDownloadUserTable == null)
			jsonContentDownloadUserTable = new JSONObject();
		if (jsonContentReadUserTable == null)
			jsonContentReadUserTable = new JSONObject();
		if (jsonPageReadUserTable == null)
			jsonPageReadUserTable = new JSONObject();
		if (jsonElementReadUserTable == null)
			jsonElementReadUserTable = new JSONObject();
		if (jsonUserDefinedEventUserTable == null)
			jsonUserDefinedEventUserTable = new JSONObject();
		if (jsonSoftwareUpdateUserTable == null)
			jsonSoftwareUpdateUserTable = new JSONObject();	
	}

	/**
	 * While sInstance is null it builds an instance and then replaces all nine tables with empty
	 * objects, dropping whatever they held; later calls return the stored instance unchanged.
	 */
	public static MCISpss getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new MCISpss();
			
			jsonFirstLoginUserTable = new JSONObject();
			jsonLoginUserTable = new JSONObject();
			jsonContentPreviewUserTable = new JSONObject();
			jsonContentDownloadUserTable = new JSONObject();
			jsonContentReadUserTable = new JSONObject();
			jsonPageReadUserTable = new JSONObject();
			jsonElementReadUserTable = new JSONObject();
			jsonUserDefinedEventUserTable = new JSONObject();
			jsonSoftwareUpdateUserTable = new JSONObject();
		}
		return sInstance;
	}

	/**
	 * Set the analytics report data to json Object with the given action type.
	 * @param actionType
	 * The types of analytics report.
	 */
	public void setJsonObject(String actionType)
	{
		// Each branch puts the same keys into the same reused object, so a key is not cleared
		// between events, while put with a null value removes that key. A null actionType throws
		// NullPointerException at the first compareTo, which this catch does not handle; a type
		// matching no branch fills nothing.
		try{
			if(actionType.compareTo("FirstLoginUserTable") == 0){
				jsonFirstLoginUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				jsonFirstLoginUserTable.put("Time", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonFirstLoginUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonFirstLoginUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonFirstLoginUserTable.put("EquipmentVersion", MCIAnalyticsDataInterface.getInstance().getPhoneEquipmentVersion());
				jsonFirstLoginUserTable.put("EquipmentType", MCIAnalyticsDataInterface.getInstance().getPhoneEquipment());
				jsonFirstLoginUserTable.put("OSVersion", MCIAnalyticsDataInterface.getInstance().getPhoneSystem());
				jsonFirstLoginUserTable.put("ServiceProvider", MCIAnalyticsDataInterface.getInstance().getProvidersName());
				// Width and height are packed as width times 10000 plus height, e.g. 1080 by 1920
				// gives 10801920, so the two can be read back from the digits only while the
				// height is below 10000.
				jsonFirstLoginUserTable.put("Resolution", Integer.toString(MixPlayerApplication.getInstance().getScreenWidth()*10000+MixPlayerApplication.getInstance().getScreenHeight()));
				// These two flags and the channel id are fixed strings, not values read from the
				// device.
				jsonFirstLoginUserTable.put("IsBreakPrison", "0");
				jsonFirstLoginUserTable.put("IsCrack", "0");
				jsonFirstLoginUserTable.put("ChanelId", "102");
				jsonFirstLoginUserTable.put("Ip", Util.getLocalIpAddress());
				jsonFirstLoginUserTable.put("SoftwareVersion", MCIAnalyticsDataInterface.getInstance().getAppVersion());
			}else if(actionType.compareTo("LoginUserTable") == 0){
				jsonLoginUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				// The login event spans from the data interface's start time to the current action
				// time, unlike the first-login event, which has a single Time.
				jsonLoginUserTable.put("StartTime", MCIAnalyticsDataInterface.getInstance().getStartTime());
				jsonLoginUserTable.put("EndTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonLoginUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonLoginUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonLoginUserTable.put("Network", MCIAnalyticsDataInterface.getInstance().getNetType());
				jsonLoginUserTable.put("ServiceProvider", MCIAnalyticsDataInterface.getInstance().getProvidersName());
				jsonLoginUserTable.put("Location", MCIAnalyticsDataInterface.getInstance().getLocationInfo());
				jsonLoginUserTable.put("SoftwareAppName", Constant.APP_PACKAGE_NAME);
				jsonLoginUserTable.put("SoftwareVersion", MCIAnalyticsDataInterface.getInstance().getAppVersion());
				jsonLoginUserTable.put("Ip", Util.getLocalIpAddress());
				jsonLoginUserTable.put("Resolution", Integer.toString(MixPlayerApplication.getInstance().getScreenWidth()*10000+MixPlayerApplication.getInstance().getScreenHeight()));
				jsonLoginUserTable.put("EquipmentType", MCIAnalyticsDataInterface.getInstance().getPhoneEquipment());
				jsonLoginUserTable.put("OSVersion", MCIAnalyticsDataInterface.getInstance().getPhoneSystem());
				jsonLoginUserTable.put("ChanelId", "102");
			}else if(actionType.compareTo("ContentPreviewUserTable") == 0){
				jsonContentPreviewUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				jsonContentPreviewUserTable.put("Time", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonContentPreviewUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonContentPreviewUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonContentPreviewUserTable.put("ItemId", MCIAnalyticsDataInterface.getInstance().getItemId());
			}else if(actionType.compareTo("ContentDownloadUserTable") == 0){
				jsonContentDownloadUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				// StartTime and EndTime are both read from getActionTime, as in the element,
				// user-defined and software update branches.
				jsonContentDownloadUserTable.put("StartTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonContentDownloadUserTable.put("EndTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonContentDownloadUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonContentDownloadUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonContentDownloadUserTable.put("ItemId", MCIAnalyticsDataInterface.getInstance().getItemId());
			}else if(actionType.compareTo("ContentReadUserTable") == 0){
				jsonContentReadUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				// StartTime is read from the application's contentReadUserStartTime field rather
				// than the data interface, so it is whatever that field holds when this event is
				// logged; EndTime is the current action time.
				jsonContentReadUserTable.put("StartTime", MixPlayerApplication.getInstance().contentReadUserStartTime);
				jsonContentReadUserTable.put("EndTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonContentReadUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonContentReadUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonContentReadUserTable.put("ItemId", MCIAnalyticsDataInterface.getInstance().getItemId());
			}else if(actionType.compareTo("PageReadUserTable") == 0){
				jsonPageReadUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				// Same pattern as content read, with the start taken from pageReadUserStartTime.
				jsonPageReadUserTable.put("StartTime", MixPlayerApplication.getInstance().pageReadUserStartTime);
				jsonPageReadUserTable.put("EndTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonPageReadUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonPageReadUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonPageReadUserTable.put("ItemId", MCIAnalyticsDataInterface.getInstance().getItemId());
				jsonPageReadUserTable.put("PageName", MCIAnalyticsDataInterface.getInstance().getPageId());
			}else if(actionType.compareTo("ElementReadUserTable") == 0){
				jsonElementReadUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				jsonElementReadUserTable.put("StartTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonElementReadUserTable.put("EndTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonElementReadUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonElementReadUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonElementReadUserTable.put("ItemId", MCIAnalyticsDataInterface.getInstance().getItemId());
				jsonElementReadUserTable.put("PageName", MCIAnalyticsDataInterface.getInstance().getPageId());
				jsonElementReadUserTable.put("ElementName", MCIAnalyticsDataInterface.getInstance().getElementId());
			}else if(actionType.compareTo("UserDefinedEventUserTable") == 0){
				jsonUserDefinedEventUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				jsonUserDefinedEventUserTable.put("StartTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonUserDefinedEventUserTable.put("EndTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonUserDefinedEventUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonUserDefinedEventUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonUserDefinedEventUserTable.put("EventId", MCIAnalyticsDataInterface.getInstance().getEventId());
			}else if(actionType.compareTo("SoftwareUpdateUserTable") == 0){
				jsonSoftwareUpdateUserTable.put("actionType", MCIAnalyticsDataInterface.getInstance().getActionType());
				jsonSoftwareUpdateUserTable.put("StartTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonSoftwareUpdateUserTable.put("EndTime", MCIAnalyticsDataInterface.getInstance().getActionTime());
				jsonSoftwareUpdateUserTable.put("TimeZone", MCIAnalyticsDataInterface.getInstance().getTimeZone());
				jsonSoftwareUpdateUserTable.put("EquipmentId", MCIAnalyticsDataInterface.getInstance().getUserDeviceId());
				jsonSoftwareUpdateUserTable.put("OldVersion", MCIAnalyticsDataInterface.getInstance().getOldVersion());
				jsonSoftwareUpdateUserTable.put("NewVersion", MCIAnalyticsDataInterface.getInstance().getNewVersion());
			}
			
			// Sending does network and database work, so it runs off the calling thread. The type
			// and the table's text are taken here, so the thread stores this event as it was
			// logged, whatever is logged before it runs.
			final String type = actionType;
			final String json = jsonData(actionType);
			// The thread runs outside this try, so an exception inside it ends only that thread
			// and is not caught below.
			new Thread(new Runnable(){
				@Override
				public void run() {
					sendJsonData(type, json);
				}
			}).start();
		} catch (JSONException e) {
			// When a put throws, the event is neither stored nor sent, and the keys put before the
			// failure stay in the table.
			e.printStackTrace();
		}
	}

	/**
	 * Send all the data to cloud.
	 */
	public void sendJsonData()
	{
		// Checks Wi-Fi before taking the lock of the synchronized overload, which checks it again.
		String actionType = "AllTable";
		if(Util.hasWifiNetwork())
  			sendJsonData(actionType);		
	}

	/**
	 * Send the json data of analytics report to cloud.
	 * @param actionType
	 * The type of analytics report.
	 */
	public synchronized boolean sendJsonData(String actionType)
	{
		// Uses the table's text as it stands at call time; being synchronized, calls through one
		// instance run one at a time, including the AllTable send that the per-event threads reach
		// through this method.
		return sendJsonData(actionType, jsonData(actionType));
	}

	/** The table of this type as the array text that is stored, as it is now ("" for "AllTable"). */
	private static String jsonData(String actionType)
	{
		// Any type with no branch, not only AllTable, leaves the empty string. The brackets make a
		// one-element array, which the AllTable merge later strips off.
		String allJsonData = "";
		if(actionType.compareTo("FirstLoginUserTable") == 0){
			allJsonData = "[" + jsonFirstLoginUserTable + "]";
		}else if(actionType.compareTo("LoginUserTable") == 0){
			allJsonData = "[" + jsonLoginUserTable + "]";
		}else if(actionType.compareTo("ContentPreviewUserTable") == 0){
			allJsonData = "[" + jsonContentPreviewUserTable + "]";
		}else if(actionType.compareTo("ContentDownloadUserTable") == 0){
			allJsonData = "[" + jsonContentDownloadUserTable + "]";
		}else if(actionType.compareTo("ContentReadUserTable") == 0){
			allJsonData = "[" + jsonContentReadUserTable + "]";
		}else if(actionType.compareTo("PageReadUserTable") == 0){
			allJsonData = "[" + jsonPageReadUserTable + "]";
		}else if(actionType.compareTo("ElementReadUserTable") == 0){
			allJsonData = "[" + jsonElementReadUserTable + "]";
		}else if(actionType.compareTo("UserDefinedEventUserTable") == 0){
			allJsonData = "[" + jsonUserDefinedEventUserTable + "]";
		}else if(actionType.compareTo("SoftwareUpdateUserTable") == 0){
			allJsonData = "[" + jsonSoftwareUpdateUserTable + "]";
		}
		return allJsonData;
	}

	/** Stores allJsonData, the event of this type, then sends stored rows ("AllTable": sends only). */
	private boolean sendJsonData(String actionType, String allJsonData)
	{
		// An AllTable send returns false only when there is no Wi-Fi or fewer than two stored
		// rows; once a post has been tried it falls through to the final return true, whatever the
		// status or exception.
		if(actionType.compareTo("AllTable") == 0){
			if(Util.hasWifiNetwork()){
				MixSpssDbHelper dbHelper = new MixSpssDbHelper(MixPlayerApplication.getInstance().getApplicationContext());
				Cursor cur = dbHelper.select("mcispss");
				// With zero or one stored row nothing is posted, so a single row waits until
				// another is stored.
				if(cur == null || cur.getCount() < 2)
				{
					if(cur != null)
						cur.close();
					return false;
				}
					
				// Merge the first two stored records into one json array.
				StringBuilder allJsonDataBuilder = new StringBuilder("[");
				ArrayList<String> sentRows = new ArrayList<String>();
				String row = "";
				cur.moveToFirst();
				// Exactly two rows are taken per send, reading the text in column 1; any rows
				// beyond the second wait for later sends.
				for(int i = 0; i < 2; i++)
				{
					row = cur.getString(1);
					// Keeps each row's exact text so the same rows can be passed to delete after a
					// successful post.
					sentRows.add(row);
					// Drops the first and last character of each row and adds a comma, e.g.
					// [{"a":1}] and [{"b":2}] give {"a":1},{"b":2}, at this point.
					allJsonDataBuilder.append(row.substring(1, row.length() - 1) + ",");
					cur.moveToNext();
				}
				// Removes the trailing comma, so with the closing bracket the example becomes
				// [{"a":1},{"b":2}].
				allJsonDataBuilder.delete(allJsonDataBuilder.length()-1, allJsonDataBuilder.length());
				allJsonDataBuilder.append("]");
				cur.close();
				
				allJsonData = allJsonDataBuilder.toString();
				String url = Constant.MCI_SPSS_SERVER + "/Web/spss.ashx?action=android";
  	            HttpResponse httpResponse=null;
  	          HttpPost httpPost;
  	            try{
  	                httpPost = new HttpPost(url);
  	                httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
  	                //通过HttpPost.setEntity可以完成POST请求
  	                StringEntity reqEntity = new StringEntity(allJsonData, "UTF-8");
  	                httpPost.setEntity(reqEntity);
  	                //发送请求并等待响应
  	                DefaultHttpClient httpClient = new DefaultHttpClient();
					// Blocks until the server answers or the request fails.
					httpResponse=httpClient.execute(httpPost);

  	                //判断是否请求成功，成功则服务器会返回200
  	                int nStatus = httpResponse.getStatusLine().getStatusCode();
  	                // Rows are removed only on a 200 reply; any other status, or an exception
  	                // before this point, leaves both rows stored for the next send.
  	                if (nStatus == HttpStatus.SC_OK)
  	                {
  	                	for (String sentRow : sentRows)
  	                		dbHelper.delete("mcispss", sentRow);
  	                }
  	                httpClient.getConnectionManager().shutdown();
  	            }catch(Exception e){
  	            	e.printStackTrace();
      			}				
			}else{
				return false;
			}
		}
		
		if (!actionType.equals("AllTable"))
		{
			// Storing comes first, so the event is kept even if the send after it fails or is
			// skipped.
			Util.saveJsonToDB("mcispss", allJsonData);
			if(actionType.compareTo("LoginUserTable") == 0){
				
				// Storing a login event ends the app's own process, so no send follows it here;
				// that row goes out with a later AllTable send.
				android.os.Process.killProcess(android.os.Process.myPid());
				
				return true;
			}
			else
			{
				// The result is that of the AllTable send, so it can be false even though the
				// event was stored.
				return sendJsonData("AllTable");
			}
		}
		
		return true;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Does no work, so executing this task neither stores nor sends anything; the sending is
		// done by the methods above.
		return null;
	}
	
}
