/*
 * Builds a set of offline analytics records as JSON and stores them in the spssoffline table.
 * doInBackground runs setJsonObject and then saveData in that order, since saveData writes
 * whatever the shared static objects hold. Most values are fixed program and client ids with the
 * current time, while the magazine id, device and network values come from AnalyticsDataInterface.
 * The first-login record is filled and stored only while the application's bFirstLogin flag is
 * set. sendJsonDataTest separately sends one JSON text to SPSS_OFFLINE_SERVER by GET and reports
 * whether the reply was accepted.
 */
package com.nordavex.mixobserver.analytics;

import android.os.AsyncTask;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.util.Util;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *This class control the analytics when offline.
 */
public class SpssOffline extends AsyncTask<Void, Void, Void> {
	public static JSONObject JsonProgramView;
	public static JSONObject JsonPageView;
	public static JSONObject JsonElementView;
	public static JSONObject JsonMagazineDownload;
	public static JSONObject JsonMagazineView;
	public static JSONObject JsonFirstLoginView;
	/**
	 * Set by every constructor call; getInstance returns it.
	 */
	private static SpssOffline sInstance = null;

	public SpssOffline() 
	{
		sInstance = this;

		if (JsonProgramView == null)
			JsonProgramView = new JSONObject();
		if (JsonPageView == null)
			JsonPageView = new JSONObject();
		if (JsonElementView == null)
			JsonElementView = new JSONObject();

		if (JsonMagazineDownload == null)
			JsonMagazineDownload = new JSONObject();
		if (JsonMagazineView == null)
			JsonMagazineView = new JSONObject();
		if (JsonFirstLoginView == null)
			JsonFirstLoginView = new JSONObject();
	}

	public static SpssOffline getInstance()
	{
		// When sInstance is null it builds an instance and then replaces all six objects with
		// empty ones, so earlier values are dropped.
		if (sInstance == null)
		{
			sInstance = new SpssOffline();
			
			JsonProgramView = new JSONObject();
			JsonPageView = new JSONObject();
			JsonElementView = new JSONObject();
			JsonMagazineDownload = new JSONObject();
			JsonMagazineView = new JSONObject();
			JsonFirstLoginView = new JSONObject();
		}
		return sInstance;
	}

	/**
	 * Set the analytics report data to json Object.
	 */
	public void setJsonObject()
	{
		// One time string is taken up front, so every record filled in this call carries the same
		// date.
		String strTime = Util.getCurrentTime();	
		try {
			JsonProgramView.put("type", "ProgramView");
			JsonProgramView.put("programId", "6003");
			JsonProgramView.put("clientId", "2000");
			JsonProgramView.put("viewDate", strTime);
			
			JsonPageView.put("type", "PageView");
			JsonPageView.put("programId", "6003");
			JsonPageView.put("clientId", "2000");
			JsonPageView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			// Page and element names and the interval values are fixed literals, not read from the
			// reader's state.
			JsonPageView.put("pageName", "第一章|1");
			JsonPageView.put("interval", "60");
			JsonPageView.put("viewDate", strTime);
			
			JsonElementView.put("type", "ElementView");
			JsonElementView.put("programId", "6003");
			JsonElementView.put("clientId", "2000");
			JsonElementView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			JsonElementView.put("pageName", "第一章|1");
			JsonElementView.put("elementName", "第一章|1|mtv.mp4");
			JsonElementView.put("interval", "30");
			JsonElementView.put("viewDate", strTime);	
			
			JsonMagazineDownload.put("type", "MagazineDownload");
			JsonMagazineDownload.put("programId", "6003");
			JsonMagazineDownload.put("clientId", "2000");
			JsonMagazineDownload.put("downloadDate", strTime);
			JsonMagazineDownload.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			
			JsonMagazineView.put("type", "MagazineView");
			JsonMagazineView.put("programId", "6003");
			JsonMagazineView.put("clientId", "2000");
			JsonMagazineView.put("viewDate", strTime);
			JsonMagazineView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			
			// Filled only on first login; otherwise the object keeps its earlier keys or stays
			// empty.
			if(MixPlayerApplication.getInstance().bFirstLogin)
			{
				JsonFirstLoginView.put("channelId", "102");	//渠道ID
				JsonFirstLoginView.put("clientId", AnalyticsDataInterface.getInstance().getUserDeviceId());	//用户标识
				JsonFirstLoginView.put("equipmentType", "Android");	//设备类型
				JsonFirstLoginView.put("equipmentVersion", AnalyticsDataInterface.getInstance().getPhoneEquipment());	//设备版本
				JsonFirstLoginView.put("ip", AnalyticsDataInterface.getInstance().getUserIp());	//IP
				JsonFirstLoginView.put("isBreakPrisons", "0");	//是否越狱
				JsonFirstLoginView.put("isCrack", "0");	//是否破解
				JsonFirstLoginView.put("osVersion", AnalyticsDataInterface.getInstance().getPhoneSystem());	//操作系统版本
				JsonFirstLoginView.put("programId", "6003");	//项目ID
				// The empty string makes this text joining, height then width with no separator,
				// e.g. 1920 and 1080 give 19201080 rather than a numeric sum if both are numbers.
				JsonFirstLoginView.put("resolution", Constant.SCREEN_H + "" + Constant.SCREEN_W);	//分辨率
				JsonFirstLoginView.put("serviceProvider", AnalyticsDataInterface.getInstance().getNetType());	//服务提供商
				JsonFirstLoginView.put("softversion", "1.0.0");	//App版本号
				JsonFirstLoginView.put("viewDate", strTime);	//访问日期
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save the json data to database.
	 */
	public void saveData()
	{
		if(MixPlayerApplication.getInstance().bFirstLogin)
		{
			// The first-login record is stored as its own one-element row, before the main row.
			String allJsonData = "[" + JsonFirstLoginView + "]";
			Util.saveJsonToDB("spssoffline", allJsonData);
			// Clearing the flag after storing means later runs neither refill nor store the
			// first-login record.
			MixPlayerApplication.getInstance().bFirstLogin = false;
		}
		
		// The five other records are stored together as one five-element array in a single row.
		String allJsonData = "[" + JsonProgramView + "," + JsonPageView + "," + JsonElementView + "," 
				  + JsonMagazineDownload + "," + JsonMagazineView + "]";
		
		Util.saveJsonToDB("spssoffline", allJsonData);
	}

	/**
	 * Send the json data to cloud.
	 * @param json
	 * The json data which is to be send.
	 */
	public boolean sendJsonDataTest(String json)
	{		
		// The JSON travels in the query string, so it is URL-encoded as UTF-8 before being
		// appended after data=.
		String url = Constant.SPSS_OFFLINE_SERVER + "/clientinterface.ashx?action=spssoffline&data=";
        HttpResponse httpResponse=null;
        try{
        //定义HttpGet对象，对应GET请求
			json = URLEncoder.encode(json, "utf-8");
			url = url + json;
			HttpGet httpGet = new HttpGet(url);
	        //发送请求并等待响应
			DefaultHttpClient client = new DefaultHttpClient();
        	httpResponse = client.execute(httpGet);
	        //判断是否请求成功，成功则服务器会返回200
	        int nStatus = httpResponse.getStatusLine().getStatusCode();
	        if (nStatus == HttpStatus.SC_OK)  
	        {
                String retSrc = EntityUtils.toString(httpResponse.getEntity());
                // True needs both a 200 status and a body containing the text true anywhere; every
                // other outcome, including any exception, gives false.
                if(retSrc.contains("true")){
                	return true;
                }
                else{
                	return false;
                }
	        }
	        else{
	        	return false;
	        }
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Builds the records before storing them; this task does not send anything.
		setJsonObject();
		saveData();
		return null;
	}
}
