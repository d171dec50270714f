/*
 * Static helpers shared by the reader screens, kept as process-wide state. One group parses a
 * magazine's publication.xml and keeps the parsed book, along with the current chapter and page
 * ids, in static fields. The analytics group sets fields on the MCIAnalyticsDataInterface
 * singleton and then hands a table name to MCISpss, which stores the record and sends it over
 * Wi-Fi. Element records read the current chapter and page ids, so those should be updated before
 * a click is logged. The download list is built from a parsed book and then kept as the current
 * one.
 */
package com.nordavex.mixobserver.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.analytics.AnalyticsDataInterface;
import com.nordavex.mixobserver.analytics.AppInfo;
import com.nordavex.mixobserver.analytics.MCIAnalyticsDataInterface;
import com.nordavex.mixobserver.analytics.MCISpss;
import com.nordavex.mixobserver.db.MixSpssDbHelper;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.LayoutEntity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.provider.BookResInfo;
import com.nordavex.mixobserver.provider.BookResInfoHelper;
import com.nordavex.mixobserver.provider.ResInfo;
import com.nordavex.mixobserver.xml.NewXMLHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every member is static; nothing here is per instance.
 */
public class Util {

	// ---- Book model: the current book, its ids, resources by name, scaling ----

	private static PublicationEntity currentBook;
	private static String currentBookId;
	private static int currentBookItemId;
	private static int currentBookMagazineId;
	private static String currentBookStyle;
	private static String currentBookTitle;
	private static String currentBookContentInfo;
	private static int currentBookChapterId;
	/**
	 * Starts at -1. A click logged before any page is set therefore records a page id such as
	 * "0|-1".
	 */
	private static int currentBookPageId = -1;

	public static int getResourceValueByName(Context ctx, String name, String type) {
		// getIdentifier returns 0 when this package has no resource with that name and type.
		// Callers must treat 0 as "not found" before using it as an id.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getResourceByName(Context ctx, String name, String type) {
		return getResourceValueByName(ctx, name, type);
	}

	public static int getResourceId(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "id");
	}

	public static int getResourceLayout(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "layout");
	}

	public static int getResourceAnimation(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "anim");
	}

	public static int getResourceMenu(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "menu");
	}

	public static int getResourceDimen(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "dimen");
	}

	public static int getResourceString(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "string");
	}

	/** Parses Constant.ROOT_PATH's publication XML and keeps it as the current book; null when missing or broken. */
	public static PublicationEntity getBookEntity(String bookId) {
		return getBookEntity(bookId, Constant.ROOT_PATH);
	}

	/**
	 * Parses the publication XML of the magazine folder rootPath (the file "publication.xml", after
	 * its root element) and keeps it as the current book, recording rootPath in it; null when the
	 * file is missing or broken.
	 */
	public static PublicationEntity getBookEntity(String bookId, String rootPath) {
		// The file name is fixed. bookId is used only by the handler, not to find the file.
		File file = new File(rootPath, "publication.xml");
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespace awareness on, the parser reports namespace URIs and local names to
			// the handler.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			NewXMLHandler handler = new NewXMLHandler(bookId);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(in));
			PublicationEntity book = handler.getBook();
			// If the handler produced no book, this assignment throws, and the catch below turns
			// that into null as well.
			book.rootPath = rootPath;
			// The current book is replaced only when parsing succeeds. A failed parse leaves the
			// previous book current.
			currentBook = book;
			return book;
		} catch (Exception e) {
			printExceptionInfo(e);
			return null;
		}
	}

	public static PublicationEntity getCurrentBook() {
		return currentBook;
	}

	public static int getCurrentBookTotalContent() {
		// 0 when no book has been parsed yet.
		return currentBook == null ? 0 : currentBook.contents.size();
	}

	/**
	 * The content index shown at a chapter pager position. The pager shows the contents in their
	 * order (overlay-only contents too), so the current chapter id, a pager position, is also read
	 * as a content index; out-of-range positions stay out of range for the callers' checks.
	 */
	public static int getChapterId(int position) {
		return position;
	}

	/** The chapter pager position of a content index (PageModule's location). */
	public static int getChapter(int location) {
		return location;
	}

	public static void updateCurrentBookId(String bookId) {
		currentBookId = bookId;
	}

	public static void updateCurrentBookItemId(int itemId) {
		currentBookItemId = itemId;
		// The id goes to both analytics singletons as text, so every record built afterwards
		// carries it.
		AnalyticsDataInterface.getInstance().setItemId(String.valueOf(itemId));
		MCIAnalyticsDataInterface.getInstance().setItemId(String.valueOf(itemId));
	}

	public static void updateCurrentBookMagazineId(int magazineId) {
		currentBookMagazineId = magazineId;
		// Set the same way as the item id, so both ids are in place before the records that
		// follow.
		AnalyticsDataInterface.getInstance().setMagazineId(String.valueOf(magazineId));
		MCIAnalyticsDataInterface.getInstance().setMagazineId(String.valueOf(magazineId));
	}

	public static void updateCurrentBookStyle(String style) {
		currentBookStyle = style;
	}

	public static void setCurrentBookTitle(String title) {
		currentBookTitle = title;
	}

	public static void setCurrentBookContentInfo(String contentInfo) {
		currentBookContentInfo = contentInfo;
	}

	public static void updateCurrentBookChapterId(int chapterId) {
		// elementLog reads this id to build the page id of click records.
		currentBookChapterId = chapterId;
	}

	public static int getCurrentBookChapterId() {
		return currentBookChapterId;
	}

	public static void updateCurrentBookPageId(int pageId) {
		currentBookPageId = pageId;
	}

	public static int getCurrentBookPageId() {
		return currentBookPageId;
	}

	/** A path of the publication XML: %XX escapes (UTF-8) decoded; null stays null. */
	public static String decodePath(String path) {
		// Uri.decode turns "a%20b.png" into "a b.png".
		return path == null ? null : Uri.decode(path);
	}

	/** Whether a publication's subVersion marks the Samsung edition, whose resources' src are Base64. */
	public static boolean validateSamsumgValidString(String subVersion) {
		// The value is trimmed and lower-cased before the prefix test, so surrounding spaces or
		// capital letters still match. A null subVersion gives false.
		return subVersion != null && subVersion.trim().toLowerCase().startsWith("samsung");
	}

	public static int scaleX(float x) {
		// The cast truncates toward zero. With a rate of 0.5, x = 101 gives 50.5, which becomes
		// 50, so fractional pixels are dropped.
		return (int) (x * Constant.SCREEN_X_SCALE_RATE);
	}

	public static int scaleY(float y) {
		return (int) (y * Constant.SCREEN_Y_SCALE_RATE);
	}

	public static int scaleW(float w) {
		return (int) (w * Constant.SCREEN_X_SCALE_RATE);
	}

	public static int scaleH(float h) {
		return (int) (h * Constant.SCREEN_Y_SCALE_RATE);
	}

	/** A number of the XML as an int ("12.5" gives 12); 0 when missing or not a number. */
	public static int getInt(String value) {
		try {
			// Truncates toward zero: "-3.9" gives -3. A null value throws inside the try and, like
			// "abc", returns 0.
			return (int) Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void printExceptionInfo(Exception e) {
		Log.e("Util", "exception", e);
	}

	public static void printExceptionInfo(ObjectEntity object, Exception e) {
		// The message names the object's id and type, so the log shows which page object failed; a
		// null object falls back to the plain text.
		Log.e("Util", object == null ? "exception" : "object " + object.id + " (" + object.type + ")", e);
	}

	// ---- end of the book model block ----


	// ---- Analytics: device and network values, the offline store, the reader's logs ----

	/** The app's size in bytes as text, as AppInfo reports it; null until then. */
	private static String sPackageSize;

	/** Keeps one payload in the table ("view", "download", "spssoffline", "mcispss") until it is sent. */
	public static void saveJsonToDB(String table, String json) {
		// A new database helper is created on the application context for every call; insert does
		// the storing.
		new MixSpssDbHelper(MixPlayerApplication.getInstance()).insert(table, json);
	}

	/** Whether the active network is a connected Wi-Fi. */
	public static boolean hasWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MixPlayerApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which gives false. A connected
		// mobile network also gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) MixPlayerApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The first IPv4 address of this device that is not a loopback one; "" when there is none. */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are checked in the order the system lists them. IPv6
			// addresses are skipped even when they are the only ones.
			for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements();) {
				for (Enumeration<InetAddress> ads = nis.nextElement().getInetAddresses(); ads.hasMoreElements();) {
					InetAddress address = ads.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure while listing the interfaces falls through to "".
			e.printStackTrace();
		}
		return "";
	}

	/** The first call starts AppInfo's size query; its answer comes back through setPackageSize. */
	public static String getPackageSize() {
		// Until setPackageSize has run, every call returns null and calls AppInfo.getInstance
		// again.
		if (sPackageSize == null) {
			AppInfo.getInstance();
		}
		return sPackageSize;
	}

	public static void setPackageSize(long size) {
		// A size of 1048576 is stored as the text "1048576".
		sPackageSize = Long.toString(size);
	}

	/** Local date and time, e.g. "2014-05-06 13:04:05". */
	public static String getCurrentTime() {
		// Locale.US keeps the digits and format fixed whatever the device's locale; the time is in
		// the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** The book opens: the start of its ContentRead record. */
	public static void enterBookLog() {
		// Only the start is recorded here. showBookTimeLog sends the ContentRead record when the
		// reader closes.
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
		// getActionTime must parse as a long, or this throws NumberFormatException. The start is
		// that value minus seconds: an action time of 1000 and 30 seconds gives "970".
		MixPlayerApplication.getInstance().pageReadUserStartTime = Long.toString(Long.parseLong(data.getActionTime()) - seconds);
		// Set before mciLog so the PageRead record carries this page. It overwrites the page id
		// that elementLog sets.
		data.setPageId(chapter + "|" + page);
		mciLog("PageReadUserTable");
	}

	/** The reader closes; start is when it was shown (0: never): the book's ContentRead record. */
	public static void showBookTimeLog(long start) {
		// A start of 0 or less sends no record.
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
		// startTime is null only until the first resume of this process. Later resumes do not send
		// FirstLogin again.
		if (data.startTime == null) {
			data.setStartTime(data.getActionTime());
			mciLog("FirstLoginUserTable");
		}
	}

	/** A screen hides: the session's end time, and stored records go out while Wi-Fi is there. */
	public static void AMAgentOnPause(Activity activity) {
		// Updated on every pause, so the last pause before the process ends gives the session's
		// end time.
		MCIAnalyticsDataInterface.getInstance().setEndTime(MCIAnalyticsDataInterface.getInstance().getActionTime());
		// The send runs on a new thread, one per pause, so the database and network work stays off
		// the thread that pauses the screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MCISpss.getInstance().sendJsonData();
			}
		}).start();
	}

	/** A link object is followed: the ElementRead record of the object, named "id|url". */
	public static void clickLinkLog(ObjectEntity object, String url) {
		elementLog(object.id + "|" + url);
	}

	/** An object of the given class is clicked: the ElementRead record of the object, named "Class|id". */
	public static void saveClickBookLog(Class<?> kind, ObjectEntity object) {
		elementLog(kind.getSimpleName() + "|" + object.id);
	}

	private static void elementLog(String element) {
		MCIAnalyticsDataInterface data = MCIAnalyticsDataInterface.getInstance();
		// Built from the static current ids: chapter 2, page 5 gives "2|5".
		data.setPageId(currentBookChapterId + "|" + currentBookPageId);
		data.setElementId(element);
		mciLog("ElementReadUserTable");
	}

	private static void eventLog(String eventId) {
		MCIAnalyticsDataInterface.getInstance().setEventId(eventId);
		mciLog("UserDefinedEventUserTable");
	}

	/** Hands the table to MCISpss (stored, and sent with Wi-Fi); its actionType is the table's name without "UserTable". */
	private static void mciLog(String table) {
		// "ElementReadUserTable" gives the actionType "ElementRead". The actionType is set before
		// MCISpss is handed the table.
		MCIAnalyticsDataInterface.getInstance().setActionType(table.replace("UserTable", ""));
		MCISpss.getInstance().setJsonObject(table);
	}
	// ---- end of analytics ----

	// ---- Screen, bitmaps, files and messages (the reader, the catalogue and the page objects) ----

	/** The folder below BASE_PATH where the page to write on with the S-Pen is saved. */
	public static final String SPEN_TEMP_DIR = "spen";

	/**
	 * True, and the activity finishes, when the process lost its start state (the Application's
	 * start never ran, so no screen size is known).
	 */
	public static boolean checkAppDead(Activity activity) {
		// A missing Application instance, or an unset width or height, finishes the activity.
		// Callers are meant to stop their own setup when this returns true.
		if (MixPlayerApplication.getInstance() == null || Constant.SCREEN_W <= 0 || Constant.SCREEN_H <= 0) {
			activity.finish();
			return true;
		}
		return false;
	}

	/** The magazine's layouts are in pixels: the user's font scale is set back to the default. */
	public static void useDefaultSystemSetting(Activity activity) {
		Resources res = activity.getResources();
		Configuration config = res.getConfiguration();
		// The configuration is only updated when the font scale differs, so a default setting
		// costs nothing. The change applies to this activity's resources.
		if (config.fontScale != 1.0f) {
			config.fontScale = 1.0f;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	/** The image file as it is; null when it is missing or not an image. */
	public static Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The image file decoded for a box of w x h: sampled down by powers of two while it stays at least that big. */
	public static Bitmap decodeScaledBitmap(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels. A file
		// that is not an image leaves them non-positive, which returns null.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Example: a 4000x3000 image for a 900x600 box tries 2 (2000x1500), then 4 (1000x750), and
		// stops before 8 (500x375 is too small), so it decodes at 1000x750. A w or h of 0 or less
		// keeps the full size.
		while (w > 0 && h > 0 && options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Skips null and already recycled bitmaps, so it can be called more than once on the same
		// bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** The activity's window as it shows now; null when it has no size yet. */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Before layout the decor view is 0x0, and Bitmap.createBitmap rejects a zero size.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The bitmap is a new copy drawn from the view tree as it is now; the caller owns it and
		// is the one to recycle it.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves the bitmap as a JPEG; false when there is none or it cannot be written. */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// Quality 90 is passed to compress, and compress's result is returned. The finally
				// block closes the stream even when compress throws. A failure to open or close
				// the file gives false.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			printExceptionInfo(e);
			return false;
		}
	}

	/** Bytes free where the path is (or, when it does not exist yet, in its nearest existing parent). */
	public static long getFreeSpace(String path) {
		File file = new File(path);
		// Walks up to the nearest existing folder. For "/sdcard/book/new/x.zip" with only
		// "/sdcard" existing, the space is measured at "/sdcard". A path with no existing parent
		// gives 0.
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file == null ? 0 : file.getUsableSpace();
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static void toastMessage(String message) {
		// Uses the application context, so no activity is needed, but it must be called on a
		// thread that has a Looper.
		Toast.makeText(MixPlayerApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
	}

	public static void toastLongMessage(String message) {
		Toast.makeText(MixPlayerApplication.getInstance(), message, Toast.LENGTH_LONG).show();
	}

	// ---- end of screen, bitmaps, files and messages ----

	// ---- Page download: the current book's downloadable resources ----

	/** The file in a book folder that keeps its download state (BookResInfoHelper). */
	public static final String BOOK_RES_INFO_FILE = "resinfo.json";

	/**
	 * Set only by the three-argument getBookResInfo, and replaced on every call of it.
	 */
	private static BookResInfo currentBookResInfo;

	/** The current book's resources, as the last getBookResInfo(book, ...) made them; null before. */
	public static BookResInfo getBookResInfo() {
		return currentBookResInfo;
	}

	/** getBookResInfo(book, urlRoot, rootPath) in the book's folder (book.rootPath, else Constant.ROOT_PATH). */
	public static BookResInfo getBookResInfo(PublicationEntity book, String urlRoot) {
		// The book's own folder wins. Constant.ROOT_PATH is used only for a book parsed without a
		// rootPath.
		return getBookResInfo(book, urlRoot, book.rootPath != null ? book.rootPath : Constant.ROOT_PATH);
	}

	/**
	 * The book's downloadable resources, kept as the current ones: each distinct layout url in page
	 * order (relative to urlRoot), with the progress saved in rootPath's BOOK_RES_INFO_FILE (0 for a
	 * url not saved there, so a new book starts with all of them to do).
	 */
	public static BookResInfo getBookResInfo(PublicationEntity book, String urlRoot, String rootPath) {
		String filePath = new File(rootPath, BOOK_RES_INFO_FILE).getPath();
		// Progress saved earlier for this book, keyed by layout url; urls that are no longer in
		// the book are simply not looked up.
		Map<String, Integer> saved = BookResInfoHelper.getInstance().loadProgress(filePath);
		List<ResInfo> list = new ArrayList<ResInfo>();
		Set<String> seen = new HashSet<String>();
		for (ContentEntity content : book.contents) {
			for (LayoutEntity layout : content.layouts) {
				// seen.add is false for a repeated url, so each url is listed once at its first
				// place, and null or empty urls are skipped. Layout urls "a.zip", "b.zip", "a.zip"
				// give the list a.zip, b.zip.
				if (layout.url != null && layout.url.length() > 0 && seen.add(layout.url)) {
					Integer progress = saved.get(layout.url);
					list.add(new ResInfo(layout.url, progress == null ? 0 : progress));
				}
			}
		}
		// A null urlRoot is stored as "", so BookResInfo never receives null.
		currentBookResInfo = new BookResInfo(book.book_id, urlRoot == null ? "" : urlRoot, filePath, list);
		return currentBookResInfo;
	}

	// ---- end of page download ----
}
