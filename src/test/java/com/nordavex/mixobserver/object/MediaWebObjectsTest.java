/*
 * Builds a one-chapter book and opens it in MagazineContentPageActivity. Its first page holds a
 * video, an audio, a web browser object and buttons for play and gotoWeb actions; its second page
 * holds another audio and play button. ShadowMediaPlayer gets a 10 s duration for each sound file
 * and a create listener that appends every player shadow to players, so players.get(i) is the i-th
 * player created. tap() sends a down and an up to an object and runs the looper. Tests then read
 * video state, player state, loaded URLs or the next started activity.
 */
package com.nordavex.mixobserver.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.nordavex.mixobserver.TestMagazine;
import com.nordavex.mixobserver.activity.AppWebViewActivity;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.ui.PageModule;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Video, audio and web browser objects on a page of the reader (chapter 0 has two pages). */
@RunWith(RobolectricTestRunner.class)
public class MediaWebObjectsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<MagazineContentPageActivity> controller;
	private final ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** An object of the page: params "a=b,c=d", resources "id:type:src". */
	private static String object(String id, String type, String params, String... resources) {
		StringBuilder s = new StringBuilder("<object id='" + id + "' type='" + type
				+ "'><pRectangle x='0' y='0' width='40' height='40'/><parameters>");
		// Parameters are split on commas, so values cannot contain one. Name and value are split
		// at the first "=", so a value may contain more "=" signs.
		for (String p : params.split(",")) {
			s.append("<parameter name='").append(p.split("=")[0]).append("' value='").append(p.substring(p.indexOf('=') + 1)).append("'/>");
		}
		s.append("</parameters>");
		for (String r : resources) {
			// The limit of 3 splits lets the src keep any colons. For example, "m:video:m.mp4"
			// gives id m, type video, src m.mp4.
			String[] a = r.split(":", 3);
			s.append("<resource id='").append(a[0]).append("' type='").append(a[1]).append("' src='").append(a[2]).append("' width='40' height='40'/>");
		}
		return s.append("</object>").toString();
	}

	private static String button(String id, String params) {
		// Every button gets the same image resource, c.png.
		return object(id, "button", params, "n:image:c.png");
	}

	@Before
	public void open() throws Exception {
		String layout = "<layout width='160' height='240' color='#FFFFFF' id=";
		File book = TestMagazine.write(tmp.getRoot(), "mag", "<publication id='p' width='160' height='240' orientation='portrait'>"
				+ "<content id='c0'><metadata flowing='yes'/><layouts>" + layout + "'l0'>"
				+ object("v1", "video", "autoPlay=yes", "m:video:m.mp4", "c:image:c.png")
				+ object("a1", "audio", "autoPlay=no", "s1:audio:s1.mp3")
				+ button("p1", "actionType=play,targetId=a1,targetRes=s1")
				+ object("w1", "webBrowser", "x=y", "h:html:page.html")
				+ button("gw", "actionType=gotoWeb,openIn=window,targetId=w1,targetRes=http://example.org/w")
				+ button("ga", "actionType=gotoWeb,openIn=app,targetRes=http://example.org/a")
				+ button("gb", "actionType=gotoWeb,openIn=browser,targetRes=http://example.org/b")
				+ button("gm", "actionType=gotoWeb,openIn=app,targetRes=mailto:x@example.org")
				+ button("gc", "actionType=gotoWeb,openIn=app,reqNavConfirm=yes,targetRes=http://example.org/c")
				+ "</layout>" + layout + "'l1'>"
				+ object("a2", "audio", "x=y", "s2:audio:s2.mp3")
				+ button("p2", "actionType=play,targetId=a2,targetRes=s2")
				+ "</layout></layouts></content></publication>");
		// c.png serves the buttons and the video's cover image.
		TestMagazine.png(book, "c.png", 2, 2, 0xFF0000FF);
		for (String sound : new String[] {"s1.mp3", "s2.mp3"}) {
			// The info is keyed by each sound's absolute path, matching the data source the
			// players will open, with a 10000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(book, sound).getAbsolutePath()), new MediaInfo(10000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(MagazineContentPageActivity.class, TestMagazine.readerIntent(book)).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@After
	public void close() {
		controller.destroy();
	}


	private static PageModule page(int i) {
		return BigPageCache.getInstance().get(0)[i];
	}

	private static void tap(int page, String id) {
		View button = TestMagazine.findObject(page(page), id);
		// The down and up are 50 ms apart at the same point inside the 40×40 object, so the pair
		// counts as a tap.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Lets anything the tap posted run for up to 200 ms of looper time.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private static ShadowVideoView video() {
		// Child 0 of the video object's group is the VideoView; child 1 is its cover.
		return shadowOf((VideoView) ((ViewGroup) TestMagazine.findObject(page(0), "v1")).getChildAt(0));
	}

	private Intent started() {
		// Returns null when nothing was started, which the confirm case relies on.
		return shadowOf(controller.get().getApplication()).getNextStartedActivity();
	}

	@Test
	public void playButtonStartsAudioAndAnotherStartStopsItOnEveryPageOfTheChapter() {
		// The video has autoPlay=yes, so it is already playing after setup.
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		tap(0, "p1");
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// the audio took the channel from the playing video
		assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
		tap(1, "p2");
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// Starting audio on page 1 ends the player started on page 0, so only one sound plays
		// across the chapter.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void videoPausesWithTheWindowAndStopsOnlyWhenTheContentChanges() {
		View cover = ((ViewGroup) TestMagazine.findObject(page(0), "v1")).getChildAt(1);
		// The cover stays hidden while the video plays.
		assertEquals(View.INVISIBLE, cover.getVisibility());
		controller.pause();
		controller.get().onWindowFocusChanged(false);
		// Pausing the activity and losing window focus pauses the video without stopping it;
		// resuming and regaining focus restarts it.
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		controller.resume();
		controller.get().onWindowFocusChanged(true);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		page(0).onFocusChanged(false);
		// A page losing focus on its own leaves the video playing.
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		page(0).onFocusChanged(false, true);
		// The two-argument call with true stops the video and shows its cover again.
		assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
		assertEquals(View.VISIBLE, cover.getVisibility());
	}

	@Test
	public void gotoWebLoadsTheWindowObjectOrOpensTheInAppBrowser() {
		WebView web = (WebView) ((ViewGroup) TestMagazine.findObject(page(0), "w1")).getChildAt(0);
		// The webBrowser object loads its html resource at setup as a file URL under the book
		// folder.
		assertEquals("file://" + new File(tmp.getRoot(), "mag/page.html").getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
		tap(0, "gw");
		// openIn=window with a targetId loads the URL into that object's WebView instead of
		// starting an activity.
		assertEquals("http://example.org/w", shadowOf(web).getLastLoadedUrl());

		tap(0, "ga");
		Intent intent = started();
		assertEquals(AppWebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Building the started activity from its intent checks that the URL reaches its WebView.
		AppWebViewActivity browser = Robolectric.buildActivity(AppWebViewActivity.class, intent).setup().get();
		WebView view = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://example.org/a", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void gotoWebBrowserAndMailtoLeaveTheAppAndConfirmAsksFirst() {
		tap(0, "gb");
		Intent intent = started();
		// openIn=browser leaves the app with ACTION_VIEW on the URL.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.org/b", intent.getDataString());
		tap(0, "gm");
		intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// A mailto target also leaves the app with ACTION_VIEW, even with openIn=app.
		assertEquals("mailto:x@example.org", intent.getDataString());

		tap(0, "gc");
		// reqNavConfirm=yes shows a dialog first, and nothing starts until its positive button is
		// pressed.
		assertNull(started());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After confirming, the in-app browser is started with the URL in its "url" extra.
		assertEquals("http://example.org/c", started().getStringExtra("url"));
	}
}
