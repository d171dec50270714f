/*
 * Records one view or crash event together with user and device details, sends them to a
 * view-analytics server, and falls back to local storage. setJsonObject copies the current values
 * from AnalyticsDataInterface into two shared static JSON objects. sendJsonDataTest() then merges
 * them into one payload and sends it only over Wi-Fi, storing it under "view" when there is no
 * Wi-Fi or the send reports failure. doInBackground cancels the task and does no work, so sending
 * happens only when the public methods are called directly.
 */
package com.nordavex.mixobserver.analytics;

import android.os.AsyncTask;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.util.Util;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAnalytics extends AsyncTask<Void, Void, Void>
{
	/**
	 * Holds the most recently constructed instance; getInstance resets the two shared objects only
	 * when it creates the first one.
	 */
	private static ViewAnalytics sInstance = null;
	
	public static JSONObject JsonViewInfo;
	public static JSONObject JsonUserInfo;
	
	public ViewAnalytics()
	{
		sInstance = this;
		if (JsonViewInfo == null)
		{
			JsonViewInfo = new JSONObject();
		}
		if (JsonUserInfo == null)
		{
			JsonUserInfo = new JSONObject();
		}
	}
	
	public static ViewAnalytics getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new ViewAnalytics();
			JsonViewInfo = new JSONObject();
			JsonUserInfo = new JSONObject();
		}
		return sInstance;
	}
	
	public void setJsonObject()
	{
		try
		{
			JsonViewInfo.put("type", AnalyticsDataInterface.getInstance().getActionType());
			JsonViewInfo.put("actionTime", AnalyticsDataInterface.getInstance().getActionTime());
			JsonViewInfo.put("pageId", AnalyticsDataInterface.getInstance().getPageId());
			JsonViewInfo.put("itemId", AnalyticsDataInterface.getInstance().getItemId());
			JsonViewInfo.put("CrashID", AnalyticsDataInterface.getInstance().getCrashId());
			JsonViewInfo.put("StackTrace", AnalyticsDataInterface.getInstance().getStackTrace());
			JsonUserInfo.put("userId", AnalyticsDataInterface.getInstance().getUserId());
			JsonUserInfo.put("user_device_id", AnalyticsDataInterface.getInstance().getUserDeviceId());
			JsonUserInfo.put("appId", AnalyticsDataInterface.getInstance().getAppId());
			JsonUserInfo.put("appVersion", AnalyticsDataInterface.getInstance().getAppVersion());
			JsonUserInfo.put("refer", AnalyticsDataInterface.getInstance().getRefer());
			JsonUserInfo.put("equipment", AnalyticsDataInterface.getInstance().getPhoneEquipment());
			JsonUserInfo.put("operatingSystem", AnalyticsDataInterface.getInstance().getPhoneSystem());
			JsonUserInfo.put("IP", AnalyticsDataInterface.getInstance().getUserIp());
			JsonUserInfo.put("networking", AnalyticsDataInterface.getInstance().getNetType());
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendJsonDataTest(){
		String json = null;
		// The user object's closing brace is dropped so that actionType can be added inside it:
		// {"userId":"7"} and {"type":"v"} give
		// {viewData:[{"userId":"7",actionType:[{"type":"v"}]}]}, with the outer keys left
		// unquoted.
		json = "{viewData:[" + JsonUserInfo.toString().substring(0,JsonUserInfo.toString().length()-1) + ",";
		json += "actionType:[" + JsonViewInfo + "]";
		json += "}]}";
		
		// With Wi-Fi the payload is sent; without Wi-Fi, or when the send fails, it is stored under
		// "view".
		if(!Util.hasWifiNetwork() || !sendJsonDataTest(json))
		{
			Util.saveJsonToDB("view", json);
			return;
		}
	}
	
	/**
	 * Returns true only for a 200 response whose body contains the character 1 anywhere; other
	 * statuses, other bodies and any exception return false, which makes the caller store the
	 * payload.
	 */
	public boolean sendJsonDataTest(String json) {  
		String url=Constant.VIEW_ANALYTICS_SERVER + "/app/publicationsController.do?cmd=downViewSave&appViewStr=";
		boolean sendSuccess = false;
		HttpResponse httpResponse = null;
		try {
			// The payload is URL-encoded whole and appended as the appViewStr query value.
			json = URLEncoder.encode(json, "utf-8");
			url = url + json;
			HttpGet httpGet = new HttpGet(url);	
            DefaultHttpClient client =new DefaultHttpClient();
            httpResponse = client.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if(statusCode == HttpStatus.SC_OK){
            	String retSrc = EntityUtils.toString(httpResponse.getEntity());
            	if(retSrc.contains("1")){
            		sendSuccess = true;
            	}
            	else{
            		sendSuccess = false;
            	}
            	
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            sendSuccess = false;
        }
        return sendSuccess;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// Cancels itself before returning, so onCancelled is called instead of onPostExecute.
		this.cancel(false);
		return null;
	}
}
