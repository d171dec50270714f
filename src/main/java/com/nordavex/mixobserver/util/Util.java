package com.nordavex.mixobserver.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.analytics.AppInfo;
import com.nordavex.mixobserver.analytics.MCIAnalyticsDataInterface;
import com.nordavex.mixobserver.analytics.MCISpss;
import com.nordavex.mixobserver.db.MixSpssDbHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class Util {

	// ---- Analytics (issue 13): device and network values, the offline store, the reader's logs ----

	/** The app's size in bytes as text, as AppInfo reports it; null until then. */
	private static String sPackageSize;

	/** Keeps one payload in the table ("view", "download", "spssoffline", "mcispss") until it is sent. */
	public static void saveAddressToDB(String table, String json) {
		new MixSpssDbHelper(MixPlayerApplication.getInstance()).insert(table, json);
	}

	/** Whether the active network is a connected Wi-Fi. */
	public static boolean hasWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MixPlayerApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) MixPlayerApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The first IPv4 address of this device that is not a loopback one; "" when there is none. */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements();) {
				for (Enumeration<InetAddress> ads = nis.nextElement().getInetAddresses(); ads.hasMoreElements();) {
					InetAddress address = ads.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The first call starts AppInfo's size query; its answer comes back through setPackageSize. */
	public static String getPackageSize() {
		if (sPackageSize == null) {
			AppInfo.getInstance();
		}
		return sPackageSize;
	}

	public static void setPackageSize(long size) {
		sPackageSize = Long.toString(size);
	}

	/** Local date and time, e.g. "2014-05-06 13:04:05". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** The book opens: the start of its ContentRead record. */
	public static void enterBookLog() {
		MixPlayerApplication.getInstance().contentReadUserStartTime = MCIAnalyticsDataInterface.getInstance().getActionTime();
	}

	/** A chapter opens: event "enterChapter". */
	public static void enterChapterLog() {
		eventLog("enterChapter");
	}

	/** Another page becomes the current one: event "enterPage". */
	public static void saveEnterPageLog() {
		eventLog("enterPage");
	}

	/** A page lost the focus after being shown for some seconds: its PageRead record, named "chapter|page". */
	public static void showPageTimeLog(int chapter, int page, long seconds) {
		MCIAnalyticsDataInterface data = MCIAnalyticsDataInterface.getInstance();
		MixPlayerApplication.getInstance().pageReadUserStartTime = Long.toString(Long.parseLong(data.getActionTime()) - seconds);
		data.setPageId(chapter + "|" + page);
		mciLog("PageReadUserTable");
	}

	/** The reader closes; start is when it was shown (0: never): the book's ContentRead record. */
	public static void showBookTimeLog(long start) {
		if (start > 0) {
			mciLog("ContentReadUserTable");
		}
	}

	/** The screen of the given class leaves the book: event "leaveBook|ClassName". */
	public static void saveLeaveBookLog(Class<?> screen) {
		eventLog("leaveBook|" + screen.getSimpleName());
	}

	/** The page is saved ("saveScreen") or shared ("clickShareInBook"): that event. */
	public static void saveSharePageLog(String event) {
		eventLog(event);
	}

	/** A chapter is chosen in the catalogue: event "catalogClick|chapter". */
	public static void catalogClickLog(int chapter) {
		eventLog("catalogClick|" + chapter);
	}

	/** A screen shows: the first one of this run starts the session and sends the FirstLogin record. */
	public static void AMAgentOnResume(Activity activity) {
		MCIAnalyticsDataInterface data = MCIAnalyticsDataInterface.getInstance();
		if (data.startTime == null) {
			data.setStartTime(data.getActionTime());
			mciLog("FirstLoginUserTable");
		}
	}

	/** A screen hides: the session's end time, and stored records go out while Wi-Fi is there. */
	public static void AMAgentOnPause(Activity activity) {
		MCIAnalyticsDataInterface.getInstance().setEndTime(MCIAnalyticsDataInterface.getInstance().getActionTime());
		new Thread(new Runnable() {
			@Override
			public void run() {
				MCISpss.getInstance().sendJsonData();
			}
		}).start();
	}

	private static void eventLog(String eventId) {
		MCIAnalyticsDataInterface.getInstance().setEventId(eventId);
		mciLog("UserDefinedEventUserTable");
	}

	/** Hands the table to MCISpss (stored, and sent with Wi-Fi); its actionType is the table's name without "UserTable". */
	private static void mciLog(String table) {
		MCIAnalyticsDataInterface.getInstance().setActionType(table.replace("UserTable", ""));
		MCISpss.getInstance().setJsonObject(table);
	}
	// ---- end of analytics ----
}
