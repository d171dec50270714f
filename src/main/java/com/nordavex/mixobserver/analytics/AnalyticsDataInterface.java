/*
 * Holds one shared set of analytics values and hands each out through a getter that returns a
 * stored value, fills in a default, or queries the device, Util or MixPlayerApplication. Device
 * id, app size, model and OS string are looked up on first use and then kept in the public fields.
 * Network type, IP and action time are worked out again on every call. DownloadAnalytics reads
 * these getters, so per-event values such as action type and percent must be set on the shared
 * instance before a report is built; they stay there until they are overwritten.
 */
package com.nordavex.mixobserver.analytics;

import android.telephony.TelephonyManager;

import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.util.Util;

public class AnalyticsDataInterface {

    public String userDeviceId = null;
    /**
     * Default values reported until setAppId or setRefer replace them.
     */
    public String appId = "itrends";
    public String refer = "91";
    public String appSize = null;
    public String actionType = null;
    public String percent = null;
    public String phoneEquipment = null;
    public String phoneSystem = null;
    public String netType = null;
    public String pageId = null;
    public String itemId = null;
    public String crashId = null;
    public String stackTrace = null;
    public String magazineId = null;

    /**
     * The public constructor overwrites this, so the most recently constructed object is the one
     * getInstance returns from then on.
     */
    private static AnalyticsDataInterface sInstance = null;

    public AnalyticsDataInterface() {
        sInstance = this;
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static AnalyticsDataInterface getInstance() {

        if (sInstance == null) {
            sInstance = new AnalyticsDataInterface();
        }

        return sInstance;
    }

    public String getUserId() {
        return MixPlayerApplication.userName;
    }
    /**
     * Queries the telephony service only while the field is null; if the lookup returns null, the
     * field stays null and the next call queries again.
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
     * Keeps the first non-null value from Util.getPackageSize. AppInfo passes its measured total
     * to Util.setPackageSize, but once a value is cached here, later changes are not picked up.
     */
    public String getAppSize() {
        if(appSize == null){
            appSize = Util.getPackageSize();
        }
        return appSize;
    }

    public String getUserIp() {
        return Util.getLocalIpAddress();
    }

    /**
     * Stores the code as text, so 3 becomes "3"; getActionType returns null until this has been
     * called.
     */
    public void setActionType(int actionType) {
        this.actionType = Integer.toString(actionType);
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Whole seconds since the epoch, truncated by integer division: 12345 ms gives "12".
     */
    public String getActionTime() {
        return new StringBuilder(String.valueOf(System.currentTimeMillis()/1000)).toString();
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    /**
     * A null percent is replaced by "0" and stored, so later calls keep returning "0" until
     * setPercent supplies a value.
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
     * Joins "Android" and the release string with no separator, so release "4.4" gives
     * "Android4.4".
     */
    public String getPhoneSystem() {
        if(phoneSystem == null){
            phoneSystem = new StringBuilder("Android").append(android.os.Build.VERSION.RELEASE).toString();
        }
        return phoneSystem;
    }

    /**
     * Wi-Fi wins: when Util reports Wi-Fi, the mobile network type is never read. Otherwise the
     * telephony code is mapped, so EDGE gives "2G" and HSDPA gives "3G". Any code not listed,
     * including NETWORK_TYPE_UNKNOWN, gives "UNKNOWN". The field is overwritten on each call.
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

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
    public void setPageId(int pageId) {
        this.pageId = Integer.toString(pageId);
    }
    /**
     * A null id is replaced by "" and stored; the item, crash, stack-trace and magazine getters
     * below follow the same pattern.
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
}
