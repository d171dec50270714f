/*
 * Measures the app's cache, data and code sizes through the package manager and hands their total
 * to Util. Building the singleton sets the package name and starts the query. The result arrives
 * later in PkgSizeObserver, which writes the size fields of the AppInfo that created it. Until
 * that callback has run, the getters return 0.
 */
package com.nordavex.mixobserver.analytics;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;
import android.util.Log;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.util.Util;

import java.lang.reflect.Method;

public class AppInfo {
    /**
     * The constructor assigns this, so creating an AppInfo directly also replaces the shared
     * instance.
     */
    private static AppInfo mAppInfo = null;
    private String pkgName;
    private long cachesize;
    private long datasize;
    private long codesize;
    private long totalsize;

    public long getCachesize() {
        return cachesize;
    }

    public void setCachesize(long cachesize) {
        this.cachesize = cachesize;
    }

    public long getDatasize() {
        return datasize;
    }

    public void setDatasize(long datasize) {
        this.datasize = datasize;
    }

    public long getCodesieze() {
        return codesize;
    }

    public void setCodesieze(long codesieze) {
        this.codesize = codesieze;
    }

    /**
     * Registers itself as the shared instance before querying. Any exception from the query is
     * printed and swallowed, which leaves every size at 0.
     */
    public AppInfo() {
        mAppInfo = this;
        mAppInfo.setPkgName(Constant.APP_PACKAGE_NAME);
        try {
            mAppInfo.queryPackgeSize(Constant.APP_PACKAGE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static AppInfo getInstance() {

        if (mAppInfo == null) {
            mAppInfo = new AppInfo();
        }

        return mAppInfo;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * A null package name does nothing. The method is looked up on the runtime PackageManager
     * class by name and parameter types; a failure to find or invoke it is logged and rethrown to
     * the caller.
     */
    public void queryPackgeSize(String pkgName)
            throws Exception {
        if (pkgName != null) {
            PackageManager pManager = MixPlayerApplication.getInstance()
                    .getApplicationContext().getPackageManager();
            // getPackageSizeInfo is hidden, so it is called through reflection
            try {
                Method getPackageSizeInfoMethod = pManager
                        .getClass().getMethod("getPackageSizeInfo",
                                String.class, IPackageStatsObserver.class);

                getPackageSizeInfoMethod.invoke(pManager, pkgName,
                        new PkgSizeObserver());
            } catch (Exception ex) {
                Log.e("AppInfo","NoSuchMethodException");
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * A non-static inner class, so each observer writes the fields of the AppInfo whose query
     * created it.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {

        /**
         * Sums the three sizes before passing them on: cache 2, data 3 and code 5 give a total of
         * 10.
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeed)
                throws RemoteException {

            cachesize = pStats.cacheSize;
            datasize = pStats.dataSize;
            codesize = pStats.codeSize;
            totalsize = cachesize + datasize + codesize;
            Util.setPackageSize(totalsize);
        }
    }

}
