/*
 * Tests the analytics senders and collectors under Robolectric. Every analytics server constant
 * points at a LocalServer started for each test, so each request can be read back from
 * server.requests(). Payloads that are not delivered should stay as rows in the MixSpssDbHelper
 * tables "mcispss", "view" and "download", and rows() reads those back. setWifi() fakes a
 * connected Wi-Fi network through the ConnectivityManager shadow; tests that skip it take the
 * offline path, where nothing is sent and the payload is stored. Some sends finish off the test
 * thread, so those tests poll with short sleeps until requests arrive and rows drain.
 */
package com.nordavex.mixobserver.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.R;
import com.nordavex.mixobserver.TestMagazine;
import com.nordavex.mixobserver.activity.MagazineColumnsPadActivity;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.db.MixSpssDbHelper;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;
import com.nordavex.stubserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocalServer server;
	private MixPlayerApplication app;

	@Before
	public void setUp() throws Exception {
		// The application singleton supplies the system services whose shadows the tests
		// configure.
		app = MixPlayerApplication.getInstance();
		server = LocalServer.start(0, null);
		// These constants are static and shared by every test, so each setUp points them at its
		// own server before any send reads them.
		Constant.MCI_SPSS_SERVER = server.url();
		Constant.VIEW_ANALYTICS_SERVER = server.url();
		Constant.DOWNLOAD_ANALYTICS_SERVER = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The shadow keeps this network for the rest of the test, which is why
	 * netTypeAndCarrierBranches checks its mobile cases before calling it.
	 */
	private void setWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Returns column 1 of every row of table, which in these tests holds the stored JSON text; an
	 * empty list means nothing is left to resend.
	 */
	private List<String> rows(String table) {
		List<String> out = new ArrayList<String>();
		// The cursor is closed after the loop, so the helper can be called repeatedly inside
		// polling loops.
		Cursor cur = new MixSpssDbHelper(app).select(table);
		while (cur.moveToNext()) {
			out.add(cur.getString(1));
		}
		cur.close();
		return out;
	}

	@Test
	public void shareLogWithWifiPostsItsRowAndTheStoredOneAsOneArrayAndDeletesThemOn200() throws Exception {
		setWifi();
		Util.saveJsonToDB("mcispss", "[{\"n\":1}]");
		Util.saveSharePageLog("saveScreen");
		// Polls up to 100 × 50 ms = 5 s, stopping only once a request has arrived and the mcispss
		// table is empty, because the send and the deletion both happen off the test thread.
		for (int i = 0; i < 100 && (server.requests().isEmpty() || !rows("mcispss").isEmpty()); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, server.requests().size());
		LocalServer.Request req = server.requests().get(0);
		// The stored row and the new share event travel in one POST rather than two.
		assertEquals("POST /Web/spss.ashx?action=android", req.method + " " + req.uri);
		JSONArray sent = new JSONArray(req.body);
		// The stored array's element comes first and the new event is appended after it, giving
		// two elements.
		assertEquals(2, sent.length());
		assertEquals(1, sent.getJSONObject(0).getInt("n"));
		assertEquals("saveScreen", sent.getJSONObject(1).getString("EventId"));
		assertEquals("UserDefinedEvent", sent.getJSONObject(1).getString("actionType"));
		// The default 200 answer makes the sender delete the stored row it just delivered.
		assertTrue(rows("mcispss").isEmpty());
	}

	@Test
	public void storedRowsStayWhenTheServerAnswers500() {
		setWifi();
		Util.saveJsonToDB("mcispss", "[{\"n\":1}]");
		Util.saveJsonToDB("mcispss", "[{\"n\":2}]");
		// Every later request gets a 500, so the send below fails.
		server.answer(500, "error");
		MCISpss.getInstance().sendJsonData("AllTable");
		// The request is read right after the call with no wait. The two stored one-element arrays
		// are joined in insertion order: [{"n":1}] and [{"n":2}] become [{"n":1},{"n":2}].
		assertEquals("[{\"n\":1},{\"n\":2}]", server.requests().get(0).body);
		// After the 500 neither row is deleted, so both stay for a later resend.
		assertEquals(2, rows("mcispss").size());
	}

	@Test
	public void downloadPayloadWithoutWifiIsStoredInDownloadForm() {
		// userName, device id, package size, action type and percent all feed the payload built by
		// setJsonObject, so they are set before it.
		MixPlayerApplication.userName = "reader";
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000");
		Util.setPackageSize(600);
		AnalyticsDataInterface.getInstance().setActionType(2);
		AnalyticsDataInterface.getInstance().setPercent("45");
		DownloadAnalytics.getInstance().setJsonObject();
		// No Wi-Fi was set, so the payload goes to the download table instead of the server.
		DownloadAnalytics.getInstance().sendJsonDataTest();
		List<String> stored = rows("download");
		assertEquals(1, stored.size());
		// In the expected text, userId, device id, appSize "600", type "2" and percent "45" come
		// from the setters above. The keys downLoadInfo and actionType are unquoted in the stored
		// text. actionTime is a per-run number and is replaced by T before comparing.
		assertEquals("{downLoadInfo:[{\"userId\":\"reader\",\"user_device_id\":\"860000\",\"appId\":\"itrends\","
				+ "\"appVersion\":\"1.0.0\",\"refer\":\"91\",\"appSize\":\"600\",\"IP\":\"" + Util.getLocalIpAddress()
				+ "\",actionType:[{\"type\":\"2\",\"actionTime\":\"T\",\"percent\":\"45\",\"feedback\":\"\"}]}]}",
				stored.get(0).replaceAll("\"actionTime\":\"\\d+\"", "\"actionTime\":\"T\""));
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void viewAndDownloadPayloadsWithWifiAreSentAndStoredWhenTheSendFails() throws Exception {
		setWifi();
		ViewAnalytics.getInstance().sendJsonDataTest();
		DownloadAnalytics.getInstance().sendJsonDataTest();
		// With Wi-Fi each send makes exactly one request, view first and then download, in call
		// order.
		assertEquals(2, server.requests().size());
		// The payload goes URL-encoded in the query string; %7B is the encoded opening brace.
		assertTrue(server.requests().get(0).uri.contains("cmd=downViewSave&appViewStr=%7BviewData"));
		assertTrue(server.requests().get(1).uri.contains("cmd=downLoadSave&appDownloadStr=%7BdownLoadInfo"));
		// With the server's default answer both sends count as delivered, so neither table keeps a
		// row.
		assertTrue(rows("view").isEmpty() && rows("download").isEmpty());
		// After this, each failed send stores its payload exactly once.
		server.answer(500, "error");
		ViewAnalytics.getInstance().sendJsonDataTest();
		DownloadAnalytics.getInstance().sendJsonDataTest();
		assertEquals(1, rows("view").size());
		assertEquals(1, rows("download").size());
	}

	@Test
	public void viewSendIsTrueOnlyForAOneReply() throws Exception {
		String json = "{viewData:[{\"userId\":\"reader\"}]}";
		// This is the server's default answer; the encoded payload goes into the appViewStr
		// parameter using utf-8.
		assertTrue(ViewAnalytics.getInstance().sendJsonDataTest(json));
		assertEquals("/app/publicationsController.do?cmd=downViewSave&appViewStr=" + URLEncoder.encode(json, "utf-8"),
				server.requests().get(0).uri);
		server.answer(200, "0");
		// A 200 whose body is "0" still returns false, so the HTTP status alone does not decide
		// the result.
		assertFalse(ViewAnalytics.getInstance().sendJsonDataTest(json));
	}

	@Test
	public void netTypeAndCarrierBranches() {
		MCIAnalyticsDataInterface data = MCIAnalyticsDataInterface.getInstance();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// UMTS maps to "3G", while LTE is not in the mapping and falls through to "UNKNOWN".
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals("3G", data.getNetType());
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("UNKNOWN", data.getNetType());
		// Once an active Wi-Fi network exists, it wins over the telephony network type.
		setWifi();
		assertEquals("WIFI", data.getNetType());
		// The carrier name is chosen from the subscriber id; a null id selects the text for a
		// missing SIM card.
		shadowOf(tm).setSubscriberId("460011234567890");
		assertEquals("中国联通", data.getProvidersName());
		shadowOf(tm).setSubscriberId(null);
		assertEquals("没插入SIM卡", data.getProvidersName());
	}

	@Test
	public void withoutGpsTheNetworkUpdatesAskedForEndAtTheFirstFix() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS disabled, each call registers another network-provider listener, which is why
		// two listeners are expected.
		MCIAnalyticsDataInterface.getInstance().getLocationInfo();
		MCIAnalyticsDataInterface.getInstance().getLocationInfo();
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf(lm).simulateLocation(fix);
		// Runs anything the fix posted to the main looper before the listeners are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The first fix removes every registered listener, not just one.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// Later calls return the fix as latitude and longitude joined by a comma with no space.
		assertEquals("31.2,121.5", MCIAnalyticsDataInterface.getInstance().getLocationInfo());
	}

	@Test
	public void appInfoHandsThePackageSizeToUtil() throws Exception {
		// The package is registered with these sizes so queryPackgeSize has stats to report.
		PackageInfo info = new PackageInfo();
		info.packageName = Constant.APP_PACKAGE_NAME;
		info.applicationInfo = app.getApplicationInfo();
		PackageStats stats = new PackageStats(Constant.APP_PACKAGE_NAME);
		stats.codeSize = 300;
		stats.dataSize = 200;
		stats.cacheSize = 100;
		shadowOf(app.getPackageManager()).addPackage(info, stats);
		AppInfo.getInstance().queryPackgeSize(Constant.APP_PACKAGE_NAME);
		// The stats result arrives on the main looper, so it must run before Util is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The three sizes are summed: 300 + 200 + 100 = 600, which Util keeps as the string "600".
		assertEquals("600", Util.getPackageSize());
	}

	/** Reader on two chapters: a page loses the focus, the catalogue is clicked twice, the reader closes. */
	@Test
	public void readerAndCatalogueEventsAreEachStoredOnceWithTheirValues() throws Exception {
		// Each chapter is flowing and has one layout, so chapter 0 has a single page. The string
		// closes its own content element.
		String chapter = "<metadata flowing='yes'/><layouts><layout id='a0' width='160' height='240' color='#336699'/></layouts></content>";
		File book = TestMagazine.write(tmp.getRoot(), "mag", "<publication id='p' title='T' width='160' height='240' orientation='portrait'>"
				+ "<content id='c0'>" + chapter + "<content id='c1'>" + chapter + "</publication>");
		ActivityController<MagazineContentPageActivity> reader = Robolectric.buildActivity(MagazineContentPageActivity.class,
				TestMagazine.readerIntent(book)).setup();
		// Lets the reader's setup work posted to the main looper run for up to one second.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		PageModule page = BigPageCache.getInstance().get(0)[0];
		// Gaining and then losing focus makes the page log one PageRead entry named "0|0". The 5
		// ms sleep puts a measurable time between the two.
		page.onFocusChanged(true);
		Thread.sleep(5);
		page.onFocusChanged(false);
		// The to_content button starts the catalogue for a result; its intent is then used to
		// build the catalogue activity directly.
		reader.get().findViewById(R.id.to_content).performClick();
		Intent catalogue = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
		GridView grid = Robolectric.buildActivity(MagazineColumnsPadActivity.class, catalogue).setup().get().findViewById(R.id.columns_gridview);
		ShadowLooper.idleMainLooper();
		// Clicking items 0 and 1 logs one catalogClick per click, carrying the clicked position.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Destroying the reader logs leaveBook with the activity's simple name, and a ContentRead
		// entry with empty event id and page name.
		reader.destroy();
		List<String> expected = Arrays.asList("PageRead 0|0", "UserDefinedEvent catalogClick|0", "UserDefinedEvent catalogClick|1",
				"UserDefinedEvent leaveBook|MagazineContentPageActivity", "ContentRead ");
		List<String> logged = new ArrayList<String>();
		// Polls up to 100 × 20 ms = 2 s, rebuilding the list on every pass so rows still being
		// written are picked up.
		for (int i = 0; i < 100 && !logged.containsAll(expected); i++) {
			Thread.sleep(20);
			logged.clear();
			for (String r : rows("mcispss")) {
				JSONObject o = new JSONArray(r).getJSONObject(0);
				// Each row is a one-element array. Its label is the actionType, a space, then
				// EventId followed by PageName; optString yields "" for whichever key is missing.
				logged.add(o.getString("actionType") + " " + o.optString("EventId") + o.optString("PageName"));
			}
		}
		for (String e : expected) {
			// Exactly one occurrence of each label is required, so a duplicated event fails as
			// surely as a missing one.
			assertEquals(e, 1, Collections.frequency(logged, e));
		}
	}
}
