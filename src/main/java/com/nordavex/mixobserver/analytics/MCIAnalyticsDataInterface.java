/*
 * Follows the same shared-field pattern as AnalyticsDataInterface and adds start and end times,
 * element and event ids, old and new versions, time zone, device serial, carrier name and
 * location. Each getter returns a stored value, substitutes a default, or queries the platform.
 * Device id, app size, model, serial and OS string are cached after the first non-null lookup,
 * while network type, carrier and location are read again on every call. Per-event values must be
 * set before a report reads them, and they persist on the shared instance until overwritten.
 */
package com.nordavex.mixobserver.analytics;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.util.MyLogger;
import com.nordavex.mixobserver.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TimeZone;

public class MCIAnalyticsDataInterface {
	
	/**
	 * Used only by the network location listener, which logs each fix it receives.
	 */
	private final MyLogger logger = MyLogger.getLogger("MCIAnalyticsDataInterface");

    public String userDeviceId = null;
    public String appId = "itrends";
    /**
     * Unset until setNewVersion is called; getNewVersion reports "" meanwhile.
     */
    public String newVersion = null;
    public String refer = "91";
    public String appSize = null;
    public String actionType = null;
    public String startTime = null;
    public String endTime= null;
    public String percent = null;
    public String phoneEquipment = null;
    public String phoneEquipmentVersion = null;
    public String phoneSystem = null;
    public String netType = null;
    public String pageId = null;
    public String itemId = null;
    public String crashId = null;
    public String stackTrace = null;
    public String magazineId = null;
    public String elementId;
    public String eventId;

    /**
     * The public constructor overwrites this, so the most recently constructed object becomes the
     * shared one.
     */
    private static MCIAnalyticsDataInterface sInstance = null;

    public MCIAnalyticsDataInterface() {
        sInstance = this;
    }

    public static MCIAnalyticsDataInterface getInstance() {

        if (sInstance == null) {
            sInstance = new MCIAnalyticsDataInterface();
        }

        return sInstance;
    }

    public String getUserId() {
        return MixPlayerApplication.userName;
    }
    /**
     * Queries the telephony service only while the field is null; a null result leaves it null, so
     * the next call queries again.
     */
    public void setUserDeviceId() {
        if(userDeviceId==null){

            userDeviceId = Util.getTelephonyManager().getDeviceId();

        }
    }
    public String getUserDeviceId() {
        setUserDeviceId();
        return userDeviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return "1.0.0";
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getRefer() {
        return refer;
    }

    /**
     * Keeps the first non-null value from Util.getPackageSize and never refreshes it afterwards.
     */
    public String getAppSize() {
        if(appSize == null){
            appSize = Util.getPackageSize();
        }
        return appSize;
    }

    /**
     * Always returns an empty string here, unlike AnalyticsDataInterface, which asks Util for the
     * local address.
     */
    public String getUserIp() {
        return "";
    }

    /**
     * Takes the action type as text, unlike the int overload in AnalyticsDataInterface.
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionType() {
        return actionType;
    }
    
    /**
     * Whole seconds since the epoch, truncated: 12345 ms gives "12".
     */
    public String getActionTime() {
        return new StringBuilder(String.valueOf(System.currentTimeMillis()/1000)).toString();   
    }
    
    public void setStartTime(String time) {
    	startTime = time;
	}
    /**
     * Returns "" for a null time without storing it, so the field stays null; getEndTime,
     * getElementId, getEventId and getNewVersion follow the same pattern.
     */
    public String getStartTime() {
    	if(startTime == null){
           return "";
        }
       return startTime;
    }
    public void setEndTime(String time) {
    	endTime = time;
	}
    public String getEndTime() {
    	if(endTime == null){
           return "";
        }
       return endTime;
    }
    /**
     * The long display name of the current default time zone in the default locale, read on every
     * call, so it follows device changes.
     */
    public String getTimeZone() {
    	return TimeZone.getDefault().getDisplayName();    			
	}

    public void setPercent(String percent) {
        this.percent = percent;
    }

    /**
     * A null percent is replaced by "0" and stored until setPercent changes it.
     */
    public String getPercent() {
        if(percent == null){
            percent = "0";
        }
        return percent;
    }

    public String getFeedback() {
        return "";
    }

    public String getPhoneEquipment() {
        if(phoneEquipment == null){
            phoneEquipment = android.os.Build.MODEL;
        }
        return phoneEquipment;
    }
    /**
     * Caches the serial on the first call; if the lookup returned null, the field stays null and
     * the next call repeats it.
     */
    public String getPhoneEquipmentVersion() {
        if(phoneEquipmentVersion == null){
	    phoneEquipmentVersion = getDeviceSerial();
        }
        return phoneEquipmentVersion;
    }
	/**
	 * 获得设备系列号
	 *
	 * @return
	 */
	public static String getDeviceSerial() {
		// Falls back to "unknown" when the reflective call fails with any of the four caught
		// exceptions.
		String serial = "unknown";

		try {
			Class buildClass = Class.forName("android.os.Build");
			Class[] paramTypes = new Class[1];
			paramTypes[0] = Class.forName("java.lang.String");
			// getDeclaredMethod also finds non-public methods, and the method is made accessible
			// before it is invoked with the system property key "ro.serialno".
			Method getString = buildClass.getDeclaredMethod("getString", paramTypes);
			if (!getString.isAccessible()) {
				getString.setAccessible(true);
			}

			Object[] args = new Object[1];
			args[0] = "ro.serialno";
			Build build = new Build();
			serial = (String) getString.invoke(build, args);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return serial;
	}


    /**
     * Joins "Android" and the release with no separator, so "4.4" gives "Android4.4"; the result
     * is cached after the first call.
     */
    public String getPhoneSystem() {
        if(phoneSystem == null){
            phoneSystem = new StringBuilder("Android").append(android.os.Build.VERSION.RELEASE).toString();

        }
                        

        return phoneSystem;
    }
    

    /**
     * Wi-Fi wins over the mobile type. Otherwise EDGE, GPRS and CDMA give "2G", the other listed
     * codes give "3G", and anything else gives "UNKNOWN". The field is rewritten on each call.
     */
    public String getNetType() {
        if(Util.hasWifiNetwork()){
            netType = "WIFI";
        }else{

            switch (Util.getTelephonyManager().getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    netType = "UNKNOWN";
                    break;
                default:
                    netType = "UNKNOWN";
            }
        }

        return netType;
    }
    /**
     * Appending "" turns a null subscriber id into the text "null", which the last branch catches.
     * An id that matches none of the listed prefixes makes this return null.
     */
    public String getProvidersName() {
            String ProvidersName = null;
        // 返回唯一的用户ID;就是这张卡的编号神马的
            String IMSI = Util.getTelephonyManager().getSubscriberId() + "";
        //IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }else if(IMSI.startsWith("null")) {
                ProvidersName = "没插入SIM卡";
            }
        return ProvidersName;
    }
    
    /**
     * Returns "latitude,longitude", so 31.2 and 121.5 give "31.2,121.5"; with no last known fix it
     * returns "0.0,0.0". When GPS is enabled, only the cached GPS fix is read and no updates are
     * requested.
     */
    public String getLocationInfo() { 
       
     double latitude = 0.0;
     double longitude = 0.0;
     // Get the location manager
     LocationManager locationManager = (LocationManager) MixPlayerApplication.getInstance()
             .getSystemService(Context.LOCATION_SERVICE);
     //use GPS or Network	
     if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
    	 Location location = locationManager
                 .getLastKnownLocation(LocationManager.GPS_PROVIDER);
         if (location != null) {   
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
     }else{
    	 // Define a listener that responds to location updates
    	 	
    	 LocationListener locationListener = new LocationListener() {  
    	     	
             public void onLocationChanged(Location location) {  
                 // Called when a new location is found by the network location provider. One
                 // fix is all that is asked for: it becomes the last known location read below.
                 locationManager.removeUpdates(this);
                 if (location != null) {   
                	 logger.e("Map","Location changed : Lat: "  
                         + location.getLatitude() + " Lng: "  
                         + location.getLongitude());  
                	}
               }  
             
             public void onStatusChanged(String provider, int status, Bundle extras) {} 
             		
             public void onProviderEnabled(String provider) {}  
             
             public void onProviderDisabled(String provider) {}  
           };  
     
     	// Asks for network updates every 1000 ms with no minimum distance, until the first fix.
     	// Without a Looper argument, the calling thread must have a Looper. The listener only
     	// logs, and the returned value comes from the last known fix read below.
     	locationManager.requestLocationUpdates(  
     											LocationManager.NETWORK_PROVIDER, 
     											1000, 
     											(float) 0.0,
     											locationListener);
	    //always use the last Know Location
	     Location location = locationManager
	             .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	     // The update request above does not block, so this read may return a fix older than the
	     // one the listener later receives, or null.
	     if (location != null) {
	    	latitude = location.getLatitude();
	        longitude = location.getLongitude();
	     }	


     }

     return Double.toString(latitude)+","+Double.toString(longitude);
   
	 }
    
    
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
    public void setPageId(int pageId) {
        this.pageId = Integer.toString(pageId);
    }
    /**
     * A null id is replaced by "" and stored; getItemId, getCrashId, getStackTrace and
     * getMagazineId do the same.
     */
    public String getPageId() {
        if(pageId == null){
            pageId = "";
        }
        return pageId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public String getItemId() {
        if(itemId == null){
            itemId = "";
        }
        return itemId;
    }
    
    public void setElementId(String element) {
        this.elementId = element;
    }
    public String getElementId() {
    	if(elementId == null){
    		return "";
    	}
        return elementId;
    }
    
    public void setEventId(String event) {
        this.eventId = event;
    }
    public String getEventId() {
    	if(eventId == null){
    		return "";
    	}
        return eventId;
    }
    public void setCrashId(String crashId) {
        this.crashId = crashId;
    }
    public String getCrashId() {
        if(crashId == null){
            crashId = "";
        }
        return crashId;
    }
    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
    public String getStackTrace() {
        if(stackTrace == null){
            stackTrace = "";
        }
        return stackTrace;
    }
    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }
    public String getMagazineId() {
        if(magazineId == null){
            magazineId = "";
        }
        return magazineId;
    }
    /**
     * Fixed at "1.0.0", the same value as getAppVersion.
     */
    public String getOldVersion() {
       return "1.0.0";
    }
    public void setNewVersion(String version) {
        this.newVersion = version;
    }
    public String  getNewVersion() {
        if(newVersion == null){
            return "";
        }
        return newVersion;
    }
}
