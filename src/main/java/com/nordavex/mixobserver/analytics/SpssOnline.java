/*
 * Gathers analytics events into shared static JSON objects and sends them in one HTTP GET from a
 * background task. doInBackground first calls setJsonObject, which fills the five event objects
 * and, while the application's first-login flag is set, the first-login object. It then calls
 * sendJsonDataTest, which picks the payload by the same flag, clears the flag and sends the JSON
 * array URL-encoded as the data query parameter. The JSON objects are static, so every instance
 * and caller shares them, and keys written by one run stay until they are replaced.
 */
package com.nordavex.mixobserver.analytics;

import android.os.AsyncTask;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SpssOnline extends AsyncTask<Void, Void, Void>
{
	/**
	 * Holds the most recently constructed instance; both the constructor and getInstance write it.
	 */
	private static SpssOnline sInstance = null;
	
	public static JSONObject JsonProgramView;
	public static JSONObject JsonPageView;
	public static JSONObject JsonElementView;
	public static JSONObject JsonMagazineDownload;
	public static JSONObject JsonMagazineView;
	public static JSONObject JsonFirstLoginView;
	
	/**
	 * Creates a shared JSON object only where none exists yet, so objects filled by an earlier
	 * instance keep their keys.
	 */
	public SpssOnline()
	{
		sInstance = this;
		if (JsonProgramView == null)
		{
			JsonProgramView = new JSONObject();
		}
		if (JsonPageView == null)
		{
			JsonPageView = new JSONObject();
		}
		if (JsonElementView == null)
		{
			JsonElementView = new JSONObject();
		}
		if (JsonMagazineDownload == null)
		{
			JsonMagazineDownload = new JSONObject();
		}
		if (JsonMagazineView == null)
		{
			JsonMagazineView = new JSONObject();
		}
		if (JsonFirstLoginView == null)
		{
			JsonFirstLoginView = new JSONObject();
		}
	}
	
	/**
	 * Builds an instance only when none exists and then swaps all six shared objects for empty
	 * ones; once an instance exists, the current one is returned and the objects are left as they
	 * are.
	 */
	public static SpssOnline getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SpssOnline();
			JsonProgramView = new JSONObject();
			JsonPageView = new JSONObject();
			JsonElementView = new JSONObject();
			JsonMagazineDownload = new JSONObject();
			JsonMagazineView = new JSONObject();
			JsonFirstLoginView = new JSONObject();
		}
		return sInstance;
	}
	
	public void setJsonObject()
	{
		try
		{
			JsonProgramView.put("type", "ProgramView");
			JsonProgramView.put("programId", "6003");
			JsonProgramView.put("clientId", "2000");
			
			JsonPageView.put("type", "PageView");
			JsonPageView.put("programId", "6003");
			JsonPageView.put("clientId", "2000");
			JsonPageView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			JsonPageView.put("pageName", "第一章|1");
			JsonPageView.put("interval", "60");
			
			JsonElementView.put("type", "ElementView");
			JsonElementView.put("programId", "6003");
			JsonElementView.put("clientId", "2000");
			JsonElementView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			JsonElementView.put("pageName", "第一章|1");
			JsonElementView.put("elementName", "第一章|1|mtv.mp4");
			JsonElementView.put("interval", "30");
			
			JsonMagazineDownload.put("type", "MagazineDownload");
			JsonMagazineDownload.put("programId", "6003");
			JsonMagazineDownload.put("clientId", "2000");
			JsonMagazineDownload.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			
			JsonMagazineView.put("type", "MagazineView");
			JsonMagazineView.put("programId", "6003");
			JsonMagazineView.put("clientId", "2000");
			JsonMagazineView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			
			// The flag is read here before sendJsonDataTest clears it, so within doInBackground
			// the first-login object is filled before it is sent.
			if (MixPlayerApplication.getInstance().bFirstLogin)
			{
				JsonFirstLoginView.put("channelId", "102");
				JsonFirstLoginView.put("clientId", AnalyticsDataInterface.getInstance().getUserDeviceId());
				JsonFirstLoginView.put("equipmentType", "Android");
				JsonFirstLoginView.put("equipmentVersion", AnalyticsDataInterface.getInstance().getPhoneEquipment());
				JsonFirstLoginView.put("ip", AnalyticsDataInterface.getInstance().getUserIp());
				JsonFirstLoginView.put("isBreakPrisons", "0");
				JsonFirstLoginView.put("isCrack", "0");
				JsonFirstLoginView.put("osVersion", AnalyticsDataInterface.getInstance().getPhoneSystem());
				JsonFirstLoginView.put("programId", "6003");
				// Height and width are joined with no separator, so 1920 and 1080 give "19201080".
				JsonFirstLoginView.put("resolution", Constant.SCREEN_H + "" + Constant.SCREEN_W);
				JsonFirstLoginView.put("serviceProvider", AnalyticsDataInterface.getInstance().getNetType());
				JsonFirstLoginView.put("softversion", "1.0.0");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendJsonDataTest() {  
		String url=Constant.SPSS_ONLINE_SERVER + "/clientinterface.ashx?action=spssonline&data=";
	
		HttpResponse httpResponse = null;
		String jsondata = "";
		// The first-login payload goes out alone; clearing the flag sends later calls to the
		// five-event array unless the flag is set again.
		if(MixPlayerApplication.getInstance().bFirstLogin)
		{
			jsondata = "[" + JsonFirstLoginView + "]";
			MixPlayerApplication.getInstance().bFirstLogin = false;
		}
		else
		{
			jsondata = "[" + JsonProgramView + "," + JsonPageView + "," + JsonElementView + ","
				+ JsonMagazineDownload + "," + JsonMagazineView + "]";
		}
		try {
			// The whole array is URL-encoded so that quotes, commas, brackets and non-ASCII text
			// travel as a single query-parameter value.
			jsondata = URLEncoder.encode(jsondata, "utf-8");
			url = url + jsondata;
			HttpGet httpGet = new HttpGet(url);	
			
            DefaultHttpClient client =new DefaultHttpClient();
            
            httpResponse = client.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // The body is read only on a 200 status; any exception is printed and not rethrown,
            // and the flag cleared above stays cleared.
            if(statusCode == HttpStatus.SC_OK){
            	String retSrc = EntityUtils.toString(httpResponse.getEntity());
            	if(retSrc.contains("true")){
            	}
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Runs on the worker thread; AsyncTask lets each instance execute only once, so each send
	 * needs a new SpssOnline.
	 */
	@Override
	protected Void doInBackground(Void... params)
	{
		setJsonObject();
		sendJsonDataTest();
		return null;
	}

}
