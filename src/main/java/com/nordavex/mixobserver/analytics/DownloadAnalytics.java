/*
 * Builds a download report from the AnalyticsDataInterface getters and either sends it to the
 * analytics server or stores it locally. When executed, doInBackground first fills two shared
 * static JSON objects, one for the event and one for the user. It then nests them into one string
 * and sends that over HTTP GET if Wi-Fi is available. Without Wi-Fi, or when the server does not
 * confirm, the string is saved through Util.saveJsonToDB under "download".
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

public class DownloadAnalytics extends AsyncTask<Void, Void, Void> {
    /**
     * Static and shared across instances; put overwrites an existing key, so each report carries
     * the latest values.
     */
    public static  JSONObject JsonDownloadInfo;
    public static  JSONObject JsonUserInfo;
    private static DownloadAnalytics sInstance = null;

    public DownloadAnalytics() {
    	sInstance = this;	
    	    if(JsonDownloadInfo==null){
    	    	JsonDownloadInfo = new JSONObject();
    	    }
    	    if(JsonUserInfo==null){
    	    	 JsonUserInfo = new JSONObject();
    	    }   
    }

    /**
     * Only on first creation are both JSON objects replaced with fresh empty ones, after the
     * constructor has already made them if they were null.
     */
    public static DownloadAnalytics getInstance() {
        if (sInstance == null) {
        	 sInstance = new DownloadAnalytics();
        	 JsonDownloadInfo = new JSONObject();
        	 JsonUserInfo = new JSONObject();
        }
 
        return sInstance;
    }
    /**
     * Must run before sendJsonDataTest(), which reads these objects. A JSONException stops filling
     * at the failing key and is printed.
     */
    public void setJsonObject(){ 
    	
    	try {
			JsonDownloadInfo.put("type",AnalyticsDataInterface.getInstance().getActionType());
			JsonDownloadInfo.put("actionTime",AnalyticsDataInterface.getInstance().getActionTime());
			JsonDownloadInfo.put("percent",AnalyticsDataInterface.getInstance().getPercent());
			JsonDownloadInfo.put("feedback",AnalyticsDataInterface.getInstance().getFeedback());
			JsonUserInfo.put("userId", AnalyticsDataInterface.getInstance().getUserId());
			JsonUserInfo.put("user_device_id", AnalyticsDataInterface.getInstance().getUserDeviceId());
			JsonUserInfo.put("appId", AnalyticsDataInterface.getInstance().getAppId());
			JsonUserInfo.put("appVersion", AnalyticsDataInterface.getInstance().getAppVersion());
			JsonUserInfo.put("refer", AnalyticsDataInterface.getInstance().getRefer());
			JsonUserInfo.put("appSize", AnalyticsDataInterface.getInstance().getAppSize());
			JsonUserInfo.put("IP", AnalyticsDataInterface.getInstance().getUserIp());
  	
		} catch (JSONException e) {
			e.printStackTrace();
		} 
    }
    
    public void sendJsonDataTest(){

        String jsonData = null;
        
        StringBuilder builder = new StringBuilder();
        // Drops the user object's closing brace and nests the event object inside it: user
        // {"userId":"u"} and event {"type":"3"} give
        // {downLoadInfo:[{"userId":"u",actionType:[{"type":"3"}]}]}.
        builder.append("{downLoadInfo:[");
        builder.append(JsonUserInfo.toString().substring(0,JsonUserInfo.toString().length()-1));
	      builder.append(",actionType:");
	      builder.append("[");
	      builder.append(JsonDownloadInfo);
        builder.append("]}]}");
        jsonData =  builder.toString();

        // With Wi-Fi the record is sent; it is stored in the database when Wi-Fi is absent or the
        // send fails.
        if(!Util.hasWifiNetwork() || !sendJsonDataTest(jsonData)){
            Util.saveJsonToDB("download", jsonData);
        }

    }
    /**
     * The whole string is URL-encoded and appended as a query parameter. Success needs status 200
     * and a response body that contains "1" anywhere; any exception, from encoding or the network,
     * makes this return false.
     */
    public  boolean sendJsonDataTest(String jsonData){

        boolean sendSuccess = false;
        String url = Constant.DOWNLOAD_ANALYTICS_SERVER + "/app/publicationsController.do?cmd=downLoadSave&appDownloadStr=";
        HttpResponse resp = null;
        try{
            jsonData = URLEncoder.encode(jsonData,"utf-8");
            url+=jsonData;
            HttpGet httpget = new HttpGet(url);
            DefaultHttpClient httpclient = new DefaultHttpClient();
            resp = httpclient.execute(httpget);
            int statusCode = resp.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                String retSrc = EntityUtils.toString(resp.getEntity());
                if(retSrc.contains("1")){
                    sendSuccess = true;
                }
            }
            httpclient.getConnectionManager().shutdown();

        }catch (Exception e){
            e.printStackTrace();
        }

        return sendSuccess;
    }


	/**
	 * Runs on a background thread, so the network call stays off the main thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		setJsonObject();
		sendJsonDataTest();
		return null;
	}
	
}
