/*
 * Exercises what the reader does beyond drawing pages. The tests cover the menu and the catalogue
 * it starts, the results that come back from the catalogue (jump, save, share, pen), the
 * sample-edition offer, gotoPage and next/previous buttons, overlays that follow the page naming
 * them, sound state and back. magazine and pagedMagazine write the publications; start builds the
 * reader and idles; catalogueResult clicks the content button and feeds a result back into the
 * reader. close restores Constant.APK_TYPE and the application's hasCustomActionBar, which some
 * tests change, then destroys the reader.
 */
package com.nordavex.mixobserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.R;
import com.nordavex.mixobserver.TestMagazine;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.ui.CustomScrollView;
import com.nordavex.mixobserver.ui.CustomViewPager;
import com.nordavex.mixobserver.ui.DirectionalPagerAdapter;
import com.nordavex.mixobserver.ui.DirectionalViewPager;
import com.nordavex.mixobserver.ui.Overlay;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.SPenUtils;
import com.nordavex.mixobserver.util.Util;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The reader's actions: menu, catalogue results, sample edition, goto page, overlays, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<MagazineContentPageActivity> controller;
	private MagazineContentPageActivity reader;
	/**
	 * Saved when the test instance is made, before any test sets APK_TYPE, so close can restore
	 * it.
	 */
	private final String apkType = Constant.APK_TYPE;

	@After
	public void close() {
		Constant.APK_TYPE = apkType;
		// Reset after every test, because the tap test sets it false to make the long-press open
		// the catalogue.
		MixPlayerApplication.getInstance().hasCustomActionBar = true;
		controller.destroy();
	}

	/**
	 * idleFor moves the looper clock on by that many seconds, so delayed posts run as well as
	 * ready ones.
	 */
	private static void idle(int seconds) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** c0: a page with a gotoPage button to c2#1; c1: a page naming its overlay layout "ov"; c2: two flowing pages, the second naming "ov". */
	private Intent magazine() throws Exception {
		// The layout tag is left open, so each use appends its id, an optional overlay attribute,
		// and either '/>' or '>' with children.
		String page = "<layout width='160' height='240' color='#336699' ";
		// The overlay layout ov is declared inside c1, yet c2's second page names it too. The jump
		// and overlay tests rely on the reader finding it from there.
		File book = TestMagazine.write(tmp.getRoot(), "mag", "<publication id='p' width='160' height='240' orientation='portrait'>"
				+ "<content id='c0'><metadata contentTitle='One'/><layouts>" + page + "id='a0'><object id='go' type='button'>"
				+ "<pRectangle x='0' y='0' width='40' height='20'/><parameters><parameter name='actionType' value='gotoPage'/>"
				+ "<parameter name='targetRes' value='c2#1'/></parameters><resource id='n' type='image' src='dot.png'/></object></layout>"
				+ "</layouts></content><content id='c1'><metadata/><layouts>" + page + "id='b0' overlay='ov'/>"
				+ "<layout id='ov' type='overlay' width='160' height='240'><resource id='o' type='image' src='dot.png' x='9' y='9' width='9' height='9'/>"
				+ "</layout></layouts></content><content id='c2'><metadata flowing='yes'/><layouts>" + page + "id='c0p'/>" + page + "id='c1p' overlay='ov'/>"
				+ "</layouts></content></publication>");
		// dot.png is the image of both the gotoPage button and the overlay's 9x9 resource.
		TestMagazine.png(book, "dot.png", 4, 2, 0xFFFF0000);
		return TestMagazine.readerIntent(book);
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(MagazineContentPageActivity.class, intent).setup();
		idle(1);
		reader = controller.get();
	}

	/** The catalogue the menu's content button starts, answered RESULT_OK with these extras. */
	private void catalogueResult(Intent extras) {
		// getNextStartedActivityForResult takes the request off the shadow's queue, so later calls
		// see only newer starts.
		reader.findViewById(R.id.to_content).performClick();
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(MagazineColumnsPadActivity.class.getName(), started.intent.getComponent().getClassName());
		// The result goes to the activity that was started for it, as if the catalogue had
		// finished. Two seconds of idling let the jump or screenshot work it triggers complete.
		shadowOf(reader).receiveResult(started.intent, Activity.RESULT_OK, extras);
		idle(2);
	}

	private static Intent share(int action) {
		// action chooses what happens to the screenshot. The tests use 0 to save it, 2 for the
		// request on WXAPIFactory.lastReq, and 3 for a share chooser.
		return new Intent().putExtra("share", true).putExtra("action", action);
	}

	@Test
	public void tapOnPageTogglesContentMenuOrOpensCatalogue() throws Exception {
		start(magazine());
		PageModule page = BigPageCache.getInstance().get(0)[0];
		// Each pass taps at (100, 200), outside the 40x20 button, with down and up 50 ms apart.
		// The first tap shows the content menu and the second hides it.
		for (int visibility : new int[] { View.VISIBLE, View.GONE }) {
			long t = SystemClock.uptimeMillis();
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
			idle(1);
			assertEquals(visibility, reader.getContentMenu().getVisibility());
		}
		// With hasCustomActionBar false, the page's long event starts the catalogue instead, on
		// the chapter shown.
		MixPlayerApplication.getInstance().hasCustomActionBar = false;
		MixPlayerApplication.getInstance().startPageLongEvent();
		idle(1);
		// The catalogue is asked for chapter 0, the chapter the reader opened on.
		assertEquals(0, shadowOf(reader).getNextStartedActivityForResult().intent.getIntExtra("current_chapter", -1));
	}

	@Test
	public void catalogueChapterResultJumpsToIt() throws Exception {
		start(magazine());
		catalogueResult(new Intent().putExtra("current_chapter", 2));
		assertEquals(2, reader.getContentViewPager().getCurrentItem());
		assertEquals(2, Util.getCurrentBookChapterId());
	}

	@Test
	public void saveWritesJpegForGalleryAndChooserShareCarriesFile() throws Exception {
		start(magazine());
		catalogueResult(share(0));
		// Screenshots go to BASE_PATH/screenshots, and the first file listed is taken as the new
		// one.
		File[] shots = new File(Constant.BASE_PATH, "screenshots").listFiles();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the header, which is enough for outMimeType without
		// decoding the pixels.
		BitmapFactory.decodeFile(shots[0].getPath(), o);
		assertEquals("image/jpeg", o.outMimeType);
		// The file name starts with the chapter title One and an underscore.
		assertTrue(shots[0].getName().startsWith("One_"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("截图已保存到 "));
		// The same shot is also inserted into MediaStore's external images. The first row is read
		// back by its _id so its stream can be opened.
		Cursor gallery = reader.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertTrue(gallery.moveToFirst());
		Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getLong(gallery.getColumnIndex("_id")));
		BitmapFactory.decodeStream(reader.getContentResolver().openInputStream(saved), null, o);
		assertEquals("image/jpeg", o.outMimeType);
		// The gallery's display name equals the file name in the screenshots folder.
		assertEquals(shots[0].getName(), gallery.getString(gallery.getColumnIndex("_display_name")));

		// Action 3 starts a chooser. The intent it wraps carries the shot as EXTRA_STREAM: a
		// non-empty file under ROOT_PATH.
		catalogueResult(share(3));
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.getPath().startsWith(Constant.ROOT_PATH) && new File(stream.getPath()).length() > 0);
	}

	@Test
	public void weChatShareSendsThumbnailToTimeline() throws Exception {
		start(magazine());
		// Cleared first, so a request left by an earlier test cannot satisfy this one.
		WXAPIFactory.lastReq = null;
		catalogueResult(share(2));
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		// The recorded request must have scene 1, and its thumbData must decode to a 90x90 bitmap.
		assertEquals(1, req.scene);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(90, thumb.getWidth());
		assertEquals(90, thumb.getHeight());
	}

	@Test
	public void spenResultShowsScreenshotToWriteOnWhereDeviceHasPen() throws Exception {
		// The pen feature is declared before start, so SPenUtils reports the pen as enabled for
		// this reader.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(SPenUtils.PEN_FEATURE, true);
		start(magazine());
		assertTrue(SPenUtils.isSPenEnable());
		catalogueResult(new Intent().putExtra("spen", true));
		Intent pen = shadowOf(reader).getNextStartedActivity();
		assertEquals(SPenLauncherActivity.class.getName(), pen.getComponent().getClassName());
		// The background image handed to the pen activity lies under Util.SPEN_TEMP_DIR inside
		// BASE_PATH.
		assertTrue(pen.getStringExtra("current_spen_background").startsWith(new File(Constant.BASE_PATH, Util.SPEN_TEMP_DIR).getPath()));
		// The pen activity is built from the very intent the reader sent, so the width extra can
		// be compared with the bitmap it shows.
		Activity penPage = Robolectric.buildActivity(SPenLauncherActivity.class, pen).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, penPage.getRequestedOrientation());
		ImageView shown = (ImageView) ((ViewGroup) penPage.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(pen.getIntExtra("current_spen_width", 0), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void sampleEditionOffersFullBookAtLastChapter() throws Exception {
		// The Sample style, the book extras and APK_TYPE BOOKSHELF together make reaching the last
		// chapter raise a dialog.
		Intent intent = magazine().putExtra("current_book_id", "mag").putExtra("current_book_path", tmp.getRoot().getPath() + "/")
				.putExtra("current_book_style", "Sample").putExtra("current_book_title", "T");
		Constant.APK_TYPE = "BOOKSHELF";
		start(intent);
		// Chapter 2 is the last of three, and moving there without smooth scrolling is enough to
		// ask for the dialog.
		reader.getContentViewPager().setCurrentItem(2, false);
		// Robolectric's showDialog asks onCreateDialog(int) (Android: onCreateDialog(int, Bundle)): the dialog asked for is made here
		int id = shadowOf(reader).getLastShownDialogId();
		AlertDialog dialog = (AlertDialog) reader.onCreateDialog(id, null);
		dialog.show();
		// The positive button finishes the reader with RESULT_OK, handing back the book's style
		// and title.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		Intent result = shadowOf(reader).getResultIntent();
		assertEquals("Sample", result.getStringExtra("current_book_style"));
		assertEquals("T", result.getStringExtra("current_book_title"));
	}

	@Test
	public void gotoPageButtonOpensChapterAtPage() throws Exception {
		start(magazine());
		// Child 0 of c0's page is the gotoPage button; its target c2#1 means chapter 2, page index
		// 1.
		BigPageCache.getInstance().get(0)[0].getChildAt(0).performClick();
		idle(1);
		assertEquals(2, reader.getContentViewPager().getCurrentItem());
		CustomScrollView scroll = (CustomScrollView) BigPageCache.getInstance().get(2)[1].getParent().getParent();
		// Page 1 of a flowing chapter starts one content height down, so scrollY is CONTENT_H.
		assertEquals(Constant.CONTENT_H, scroll.getScrollY());
		assertEquals(1, Util.getCurrentBookPageId());
		// the target page's overlay came with the jump, and moves while the chapter scrolls
		ViewGroup container = reader.findViewById(R.id.overlay_container);
		assertEquals("ov", ((Overlay) container.getChildAt(0)).getOverlayId());
		// Scrolled to a quarter, page c1p's top lies CONTENT_H - CONTENT_H/4 below the screen top,
		// and the overlay is shifted by the same amount.
		scroll.scrollTo(0, Constant.CONTENT_H / 4);
		assertEquals(Constant.CONTENT_H - Constant.CONTENT_H / 4, container.getChildAt(0).getTranslationY(), 0);
		// At scroll 0 only c0p shows, which names no overlay, so the container hides.
		scroll.scrollTo(0, 0);
		assertEquals(View.GONE, container.getVisibility());
		// a page number past the chapter's pages opens no page and stops nothing
		reader.onGotoPage("c2#5");
		idle(1);
		// The reader stays on chapter 2 after the bad target.
		assertEquals(2, reader.getContentViewPager().getCurrentItem());
	}

	@Test
	public void overlayMovesInWithThePageNamingIt() throws Exception {
		start(magazine());
		ViewGroup container = reader.findViewById(R.id.overlay_container);
		CustomViewPager pager = reader.getContentViewPager();
		pager.beginFakeDrag();
		// Halfway through the drag from c0 to c1, the overlay named by c1's page slides in with
		// it.
		pager.fakeDragBy(-pager.getWidth() / 2);
		assertEquals(View.VISIBLE, container.getVisibility());
		Overlay overlay = (Overlay) container.getChildAt(0);
		assertEquals("ov", overlay.getOverlayId());
		// The overlay holds exactly one child, the 9x9 image of layout ov.
		assertTrue(overlay.isAttachedToWindow() && overlay.getChildCount() == 1);
		// translationX is CONTENT_W minus the half width already dragged, within one pixel.
		assertEquals(Constant.CONTENT_W - pager.getWidth() / 2, overlay.getTranslationX(), 1);
		pager.fakeDragBy(-(pager.getWidth() - pager.getWidth() / 2));
		pager.endFakeDrag();
		idle(1);
		assertEquals(1, pager.getCurrentItem());
		// After the pager settles, the same Overlay instance is kept rather than rebuilt, and its
		// offset is back to 0.
		assertTrue(container.getChildCount() == 1 && container.getChildAt(0) == overlay);
		assertEquals(0, overlay.getTranslationX(), 0);
	}

	/** A tap, or a drag of (dx, dy) pixels in eight moves and a pause, sent to the reader's window at the pager's (x, y). */
	private void touch(float x, float y, float dx, float dy) {
		// Coordinates are given relative to the pager and shifted by its window position, because
		// the events enter at the decor view.
		int[] at = new int[2];
		reader.getContentViewPager().getLocationInWindow(at);
		x += at[0];
		y += at[1];
		View root = reader.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The loop is skipped when dx and dy are both 0, giving a tap. Otherwise eight MOVEs, 20
		// ms apart, cover the distance in eighths.
		for (int i = 1; (dx != 0 || dy != 0) && i <= 8; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8, 0));
		}
		// A last MOVE at the end point at 380 ms, then UP at 400 ms, holds the finger still before
		// release.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 380, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Robolectric draws no frames: drawing the window lets the pager settle
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty 16 ms steps, about a second, each followed by drawing the whole window.
		for (int i = 0; i < 60; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	@Test
	public void overlayShowsAtOpenInEachReaderAndLetsASwipeThrough() throws Exception {
		// Two readers are opened in turn, the first destroyed before the second is built, and each
		// must show ov on opening.
		for (int open = 0; open < 2; open++) {
			if (controller != null) {
				controller.destroy();
			}
			start(magazine().putExtra("current_chapter", 1));
			ViewGroup container = reader.findViewById(R.id.overlay_container);
			assertEquals(View.VISIBLE, container.getVisibility());
			assertEquals("ov", ((Overlay) container.getChildAt(0)).getOverlayId());
		}
		// A 280-pixel drag to the left from (300, 200) goes through the overlay to the pager and
		// turns to chapter 2.
		touch(300, 200, -280, 0);
		assertEquals(2, reader.getContentViewPager().getCurrentItem());
		// the page shown names no overlay
		assertEquals(View.GONE, reader.findViewById(R.id.overlay_container).getVisibility());
	}

	@Test
	public void backSavesReadChapterAndFinishes() throws Exception {
		start(magazine().putExtra("current_chapter", 1));
		// Back is sent as a down and an up key event. The reader finishes and stores chapter 1
		// under key mag in the read_chapter preferences.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());
		assertEquals(1, reader.getSharedPreferences("read_chapter", 0).getInt("mag", -1));
	}

	/** c0: three pages paged vertically, each with an autoPlay sound s0..s2, the second naming overlay "ov"; c1: three flowing pages, the first two naming "ov"; each page and "ov" have next and previous buttons. */
	private Intent pagedMagazine() throws Exception {
		// Each button's x is ten times its target's length: next at 40 and previous at 80, both
		// 40x20 at the top of the page.
		String buttons = "";
		for (String target : new String[] { "next", "previous" }) {
			buttons += "<object id='" + target + "' type='button'><pRectangle x='" + target.length() * 10 + "' y='0' width='40' height='20'/><parameters>"
					+ "<parameter name='actionType' value='gotoPage'/><parameter name='targetRes' value='" + target + "'/></parameters>"
					+ "<resource id='n' type='image' src='dot.png'/></object>";
		}
		String c0 = "", c1 = "";
		for (int i = 0; i < 3; i++) {
			String page = "<layout width='160' height='240' color='#336699' id='";
			// The id and overlay attribute close the open layout tag: in c0 only i == 1 gets
			// overlay='ov', while in c1 the check is i < 2.
			c0 += page + "a" + i + (i == 1 ? "' overlay='ov'>" : "'>") + buttons + "<object id='s' type='audio'><pRectangle x='0' y='100' width='40' height='40'/><parameters>"
					+ "<parameter name='autoPlay' value='yes'/></parameters><resource id='r' type='audio' src='s" + i + ".mp3'/></object></layout>";
			c1 += page + "b" + i + (i < 2 ? "' overlay='ov'>" : "'>") + buttons + "</layout>";
		}
		File book = TestMagazine.write(tmp.getRoot(), "paged", "<publication id='p' width='160' height='240' orientation='portrait'>"
				+ "<content id='c0'><metadata/><layouts>" + c0 + "<layout id='ov' type='overlay' width='160' height='240'>" + buttons + "</layout></layouts></content>"
				+ "<content id='c1'><metadata flowing='yes'/><layouts>" + c1 + "</layouts></content></publication>");
		TestMagazine.png(book, "dot.png", 4, 2, 0xFFFF0000);
		// players is emptied for each magazine, and the create listener adds the shadow of every
		// player made from then on.
		players.clear();
		for (int i = 0; i < 3; i++) {
			// Each sound is registered with ShadowMediaPlayer with a 10 second duration, under the
			// same absolute path the reader will use as its data source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(book, "s" + i + ".mp3").getAbsolutePath()), new MediaInfo(10000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Opens on chapter 1, the flowing one.
		return TestMagazine.readerIntent(book).putExtra("current_chapter", 1);
	}

	/**
	 * Filled by the create listener that pagedMagazine sets.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** The state of the sound's newest player. */
	private ShadowMediaPlayer.State sound(String name) {
		ShadowMediaPlayer.State state = null;
		// Later players overwrite earlier matches, so the newest player of that file decides the
		// state; the result is null if no player used it.
		for (ShadowMediaPlayer player : players) {
			if (player.getDataSource().equals(DataSource.toDataSource(Constant.ROOT_PATH + name))) {
				state = player.getState();
			}
		}
		return state;
	}

	private Overlay overlay() {
		return (Overlay) ((ViewGroup) reader.findViewById(R.id.overlay_container)).getChildAt(0);
	}

	private static void tap(PageModule page, String id) {
		View button = TestMagazine.findObject(page, id);
		// Down and up at (1, 1) in the button's own coordinates, 50 ms apart, then one second of
		// idling.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(1);
	}

	@Test
	public void nextAndPreviousButtonsTurnPagesAcrossChaptersButNotPastTheBook() throws Exception {
		start(pagedMagazine());
		PageModule[] flowing = BigPageCache.getInstance().get(1);
		CustomScrollView scroll = (CustomScrollView) flowing[0].getParent().getParent();
		// next on the last page of the last chapter does nothing: the chapter stays 1 and the
		// scroll stays 0.
		tap(flowing[2], "next");
		assertEquals(1, reader.getContentViewPager().getCurrentItem());
		assertEquals(0, scroll.getScrollY());
		// next on page 0 scrolls one content height down and focuses page 1.
		tap(flowing[0], "next");
		assertEquals(Constant.CONTENT_H, scroll.getScrollY());
		assertEquals(1, Util.getCurrentBookPageId());
		// the overlay's buttons count from the page shown under it
		tap(overlay(), "previous");
		assertEquals(0, scroll.getScrollY());
		tap(overlay(), "next");
		tap(overlay(), "next");
		assertEquals(1, reader.getContentViewPager().getCurrentItem());
		assertEquals(2 * Constant.CONTENT_H, scroll.getScrollY());
		// previous on page 0 of chapter 1 crosses back into chapter 0.
		tap(flowing[0], "previous");
		// the last page of the previous chapter, paged vertically, is shown and has the focus
		assertEquals(0, reader.getContentViewPager().getCurrentItem());
		DirectionalPagerAdapter adapter = (DirectionalPagerAdapter) TestMagazine.find(reader.getContentViewPager(), DirectionalViewPager.class).getAdapter();
		assertEquals(2, adapter.getCurrentPosition());
		// The focus and Util's page id move to index 2 together.
		assertEquals(2, Util.getCurrentBookPageId());
		// Focusing page a2 starts its autoPlay sound s2.mp3.
		assertEquals(ShadowMediaPlayer.State.STARTED, sound("s2.mp3"));
		tap(adapter.getPage(2), "previous");
		assertEquals(1, adapter.getCurrentPosition());
		// Page a1 names ov, so the overlay comes back with it.
		assertEquals("ov", overlay().getOverlayId());
		// Page 0's previous points before the book's first page, so the position stays 1 and the
		// chapter stays 0.
		tap(adapter.getPage(0), "previous");
		assertEquals(1, adapter.getCurrentPosition());
		assertEquals(0, Util.getCurrentBookChapterId());
	}

	@Test
	public void dragInFlowingChapterFocusesThePageItEndsOn() throws Exception {
		start(pagedMagazine());
		CustomScrollView scroll = (CustomScrollView) BigPageCache.getInstance().get(1)[0].getParent().getParent();
		// Drags up by 7/6 of a content height at x 80. The scroll ends past CONTENT_H, page 1
		// takes the focus, and the overlay moves up with b1.
		touch(80, 200, 0, -Constant.CONTENT_H * 7 / 6);
		assertTrue(scroll.getScrollY() > Constant.CONTENT_H);
		assertEquals(1, Util.getCurrentBookPageId());
		assertTrue(overlay().getTranslationY() < 0);
		// both pages on screen name the overlay: it stands at rest over the screen
		scroll.scrollTo(0, Constant.CONTENT_H / 3);
		assertEquals(0, overlay().getTranslationY(), 0);
	}

	@Test
	public void jumpToPagedChapterFocusesItsPageWhoseSoundPausesWithTheWindow() throws Exception {
		start(pagedMagazine());
		// Jumping through the catalogue to chapter 0 focuses its page 0 and starts s0.mp3.
		catalogueResult(new Intent().putExtra("current_chapter", 0));
		assertEquals(0, Util.getCurrentBookPageId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound("s0.mp3"));
		// Each change sends both the lifecycle call and the window focus change. Losing focus
		// pauses s0.mp3, and regaining it starts the sound again.
		controller.pause();
		reader.onWindowFocusChanged(false);
		assertEquals(ShadowMediaPlayer.State.PAUSED, sound("s0.mp3"));
		controller.resume();
		reader.onWindowFocusChanged(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, sound("s0.mp3"));
	}
}
