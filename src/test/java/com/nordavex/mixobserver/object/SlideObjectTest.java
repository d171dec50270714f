/*
 * Puts slide shows on the reader's first page and checks their state changes from button taps, the
 * looper clock, drags sent through the window, and direct onEvent, stop and play calls, reading
 * back getCurrentStateId or the scroll offset of a show's first child. Each test first calls open
 * with the objects it needs, which writes the magazine, starts the activity, idles a second and
 * takes page 0 from BigPageCache; close destroys the controller open set, so open must come first.
 * As Robolectric draws no frames, frames() draws the page every 16 ms of clock so scroll effects
 * advance, and states() and drawnStates() sample states every 500 ms into strings matched against
 * expected sequences.
 */
package com.nordavex.mixobserver.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.nordavex.mixobserver.TestMagazine;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.animation.Rotate3dAnimation;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.ui.PageModule;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Slide shows on a page of the reader, driven by buttons, the clock, touches and their sync group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideObjectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<MagazineContentPageActivity> controller;
	private PageModule page;

	/** A 60x40 object at (x, y); params "k=v,..."; one image resource per state. */
	private static String obj(String id, String type, int x, int y, String params, String... states) {
		// Every object is 60 by 40 and all its state resources load p.png, so states differ only
		// by id; params must be non-empty name=value pairs or the split on '=' throws.
		StringBuilder s = new StringBuilder("<object id='" + id + "' type='" + type + "'><pRectangle x='" + x + "' y='" + y
				+ "' width='60' height='40'/><parameters>");
		for (String p : params.split(",")) {
			s.append("<parameter name='").append(p.split("=")[0]).append("' value='").append(p.split("=")[1]).append("'/>");
		}
		s.append("</parameters>");
		for (String state : states) {
			s.append("<resource id='").append(state).append("' type='image' src='p.png' width='60' height='40'/>");
		}
		return s.append("</object>").toString();
	}

	private static String button(String id, int x, String params) {
		// Buttons share y 200 and differ by x; each has an "n" and an "on" state.
		return obj(id, "button", x, 200, params, "n", "on");
	}

	private void open(String objects) throws Exception {
		String layout = "<layouts><layout id='l' width='160' height='240'>";
		// The objects go on the first page, and c1 gets an empty layout so a drag past a show's
		// end has a page for the pager to move to.
		File book = TestMagazine.write(tmp.getRoot(), "mag", "<publication id='p' width='160' height='240'><content id='c0'>"
				+ "<metadata flowing='yes'/>" + layout + objects + "</layout></layouts></content><content id='c1'><metadata/>"
				+ layout + "</layout></layouts></content></publication>");
		TestMagazine.png(book, "p.png", 2, 2, 0xFF0000FF);
		controller = Robolectric.buildActivity(MagazineContentPageActivity.class, TestMagazine.readerIntent(book)).setup();
		// One second of clock lets autoplay delays start counting and loading finish before any
		// test looks at the page.
		idle(1000);
		page = BigPageCache.getInstance().get(0)[0];
	}

	@After
	public void close() {
		controller.destroy();
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs the tasks that fall due within it.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}


	private String state(String id) {
		return ((SlideObject) TestMagazine.findObject(page, id)).getCurrentStateId();
	}

	/** A tap, or a horizontal drag of dx pixels in eight moves, sent to the reader's window at the object. */
	private void touch(String id, float dx) {
		int[] at = new int[2];
		TestMagazine.findObject(page, id).getLocationInWindow(at);
		View root = controller.get().getWindow().getDecorView();
		// The touch point is 50 and 20 pixels in from the object's window position; events go to
		// the decor view, so they reach the object through the pager and page as a real touch
		// would.
		float x = at[0] + 50, y = at[1] + 20;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dx 0 the loop is skipped and the down and up make a tap; dx -100 moves in steps of
		// -12.5 every 10 ms, ending at -100 when the up arrives at 90 ms.
		for (int i = 1; dx != 0 && i <= 8; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 8, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x + dx, y, 0));
		// 400 ms lets the change the touch caused run before the caller reads the state.
		idle(400);
	}

	/** Robolectric draws no frames: drawing the page lets scroll views compute their scrolling. */
	private void frames(int ms) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
		// One draw per 16 ms of clock, about one frame at 60 frames a second; frames(800) draws 50
		// times and frames(32) twice.
		for (int t = 0; t < ms; t += 16) {
			idle(16);
			page.draw(canvas);
		}
	}

	@Test
	public void gotoStateShowsTheStateAndItsBoundChildOnlyThere() throws Exception {
		open(obj("s", "slideShow", 20, 20, "crossEffectType=fade,crossEffectTime=100", "a", "b", "c")
				+ obj("k", "picture", 30, 30, "boundTargetId=s,boundTargetRes=b", "n")
				+ button("gb", 0, "actionType=gotoState,targetId=s,targetRes=b") + button("gc", 50, "actionType=gotoState,targetId=s,targetRes=c"));
		assertEquals("a", state("s"));
		// k belongs to state b, so while a is shown it may be absent from the page or attached but
		// hidden; both pass.
		assertTrue(TestMagazine.findObject(page, "k") == null || !TestMagazine.findObject(page, "k").isShown());
		touch("gb", 0);
		assertEquals("b", state("s"));
		assertTrue(TestMagazine.findObject(page, "k").isShown());
		touch("gc", 0);
		assertEquals("c", state("s"));
		assertFalse(TestMagazine.findObject(page, "k").isShown());
	}

	@Test
	public void autoPlayStepsAfterDelayAndIntervalAndStopsAfterItsLoops() throws Exception {
		// The trailing comma lets each show append its own loop parameter.
		String play = "autoPlay=yes,autoPlayDelay=2000,autoPlayInterval=1800,crossEffectTime=200,crossEffectType=fade,";
		open(obj("once", "slideShow", 0, 0, play + "loopTime=1", "a", "b", "c") + obj("loop", "slideShow", 80, 0, play + "loop=yes", "a", "b", "c"));
		assertEquals("a", state("once"));
		// Counting from open, which already idled one second: the first step comes at 2000 ms (b,
		// seen at 2500), the next at 3800 (still b at 3500, c at 4500); "once" then stays on c at
		// 6500, while "loop" has gone on to a at 5600.
		idle(1500);
		assertEquals("b", state("once"));
		idle(1000);
		assertEquals("b", state("once"));
		idle(1000);
		assertEquals("c", state("once"));
		idle(2000);
		assertEquals("c", state("once"));
		assertEquals("a", state("loop"));
	}

	@Test
	public void flingMovesOneStateAndAtTheEndTheChapterPagerTakesIt() throws Exception {
		open(obj("s", "slideShow", 20, 20, "slideSupport=yes,crossEffectType=flip,crossEffectTime=200", "a", "b", "c")
				+ obj("f", "slideShow", 20, 80, "slideSupport=yes,crossEffectType=fall,crossEffectTime=200", "a", "b", "c"));
		// A drag left moves forward one state and a drag right back one; "f" at its last state no
		// longer takes the drag, and the pager moves to page 1.
		touch("s", -100);
		assertEquals("b", state("s"));
		touch("s", 100);
		assertEquals("a", state("s"));
		touch("f", -100);
		touch("f", -100);
		assertEquals("c", state("f"));
		touch("f", -100);
		assertEquals("c", state("f"));
		assertEquals(1, controller.get().getContentViewPager().getCurrentItem());
	}

	@Test
	public void syncedSlidesFollowEachOther() throws Exception {
		open(obj("m", "slideShow", 0, 0, "clickSupport=yes,crossEffectType=fly,crossEffectTime=100", "a", "b", "c")
				+ obj("f", "slideShow", 80, 0, "clickSupport=yes,syncTargetId=m", "a", "b", "c")
				+ obj("h", "slideShow", 0, 60, "slideSupport=yes,crossEffectType=scroll", "a", "b", "c")
				+ obj("v", "slideShow", 80, 60, "syncTargetId=h,crossEffectType=slide", "a", "b", "c")
				+ button("g", 0, "actionType=gotoState,targetId=h,targetRes=c"));
		// f follows m and m is synced by f: a tap on either steps both shows.
		touch("f", 0);
		assertEquals("b b", state("m") + " " + state("f"));
		touch("m", 0);
		assertEquals("c c", state("m") + " " + state("f"));
		touch("g", 0);
		// The scroll effect only moves as frames are drawn, so 800 ms of frames let both scroll
		// views settle before their offsets are compared.
		frames(800);
		assertEquals("c c", state("h") + " " + state("v"));
		assertEquals(TestMagazine.findObject(page, "h").getChildAt(0).getScrollX(), TestMagazine.findObject(page, "v").getChildAt(0).getScrollX());
	}

	@Test
	public void reversedScrollShowReportsAndBindsTheShownStateAndGoesBackFromItsEnd() throws Exception {
		// slideDirection=right reverses the scroll, yet the reported state and the bound picture
		// must follow the state shown.
		open(obj("s", "slideShow", 20, 20, "crossEffectType=scroll,slideDirection=right", "a", "b", "c")
				+ obj("k", "picture", 30, 30, "boundTargetId=s,boundTargetRes=c", "n")
				+ button("gc", 0, "actionType=gotoState,targetId=s,targetRes=c") + button("gp", 50, "actionType=gotoState,targetId=s,targetRes=previous"));
		assertEquals("a", state("s"));
		touch("gc", 0);
		// the state's bound picture comes with the change, before the scroll has moved
		assertTrue(TestMagazine.findObject(page, "k").isShown());
		frames(800);
		assertEquals("c", state("s"));
		assertTrue(TestMagazine.findObject(page, "k").isShown());
		// "previous" from the end state c steps back to b, which hides k, bound to c.
		touch("gp", 0);
		frames(800);
		assertEquals("b", state("s"));
		assertFalse(TestMagazine.findObject(page, "k").isShown());
	}

	/** The show's state every half second for ms milliseconds, e.g. "bccd". */
	private String states(String id, int ms) {
		// One letter per 500 ms sample, each taken after the clock moves, so ms 8000 gives 16
		// letters.
		StringBuilder seen = new StringBuilder();
		for (int t = 0; t < ms; t += 500) {
			idle(500);
			seen.append(state(id));
		}
		return seen.toString();
	}

	@Test
	public void loopingFlipShowGoesOnAfterItsFirstRound() throws Exception {
		open(obj("s", "slideShow", 0, 0, "autoPlay=yes,autoPlayInterval=1000,crossEffectTime=200,crossEffectType=flip,loop=yes", "a", "b", "c"));
		// A one-second interval gives each state about two samples; after any leading c's the
		// pattern needs two full rounds and then a, so the show must go past its first round.
		assertTrue(states("s", 8000).matches("c*a+b+c+a+b+c+a.*"));
	}

	@Test
	public void flipOfAViewOutsideAnyPageRunsToItsEnd() throws Exception {
		open("");
		View owner = controller.get().findViewById(android.R.id.content);
		// A flip built and driven by hand, with no page between the owner and the animation.
		Rotate3dAnimation flip = new Rotate3dAnimation(owner, 0, 90, 0, 0, 30, 20, 310, false);
		flip.setDuration(100);
		flip.initialize(60, 40, 160, 240);
		// An array lets the listener lambda record the flag passed to it.
		boolean[] ended = new boolean[1];
		flip.setAnimationEndedListener(done -> ended[0] = done);
		Transformation t = new Transformation();
		flip.getTransformation(0, t);
		// Time 100 equals the duration, so the second call reaches the animation's end and must
		// call the listener with true.
		flip.getTransformation(100, t);
		assertTrue(ended[0]);
	}

	@Test
	public void playSentToARunningShowIsIgnoredAndAnEndedShowRunsOnceMore() throws Exception {
		open(obj("s", "slideShow", 0, 0, "autoPlay=yes,autoPlayDelay=500,autoPlayInterval=1000,crossEffectType=none,loopTime=1", "a", "b", "c", "d")
				+ button("p", 0, "actionType=play,targetId=s,targetRes=x"));
		// The 500 ms delay already ran during open's one-second idle, so the show has stepped
		// once; the play tap must leave the running schedule as it is.
		assertEquals("b", state("s"));
		touch("p", 0);
		assertEquals("ccddd", states("s", 2500));
		touch("p", 0);
		// With loopTime=1 the show ended on d; a play then restarts the run from a, stepping once
		// a second to d again.
		assertEquals("aabbccdddd", states("s", 5000));
	}

	@Test
	public void aShowStoppedAndStartedAgainPlays() throws Exception {
		open(obj("s", "slideShow", 0, 0, "autoPlay=yes,autoPlayInterval=1000,crossEffectType=none,loop=yes", "a", "b", "c"));
		SlideObject s = (SlideObject) TestMagazine.findObject(page, "s");
		// a stop and then a start through the object's own stop() and play()
		s.stop();
		s.play();
		// stop() then play() must leave the show stepping through all three states within three
		// seconds.
		assertTrue(states("s", 3000).matches(".*a.*b.*c.*"));
	}

	/** The states of the shows every half second for ms milliseconds, drawing the page as the clock moves. */
	private String drawnStates(int ms, String... ids) {
		StringBuilder seen = new StringBuilder();
		for (int t = 0; t < ms; t += 500) {
			frames(500);
			for (String id : ids) {
				seen.append(state(id));
			}
		}
		return seen.toString();
	}

	@Test
	public void aTappedScrollShowKeepsItsIntervalAndPlaysAgainAfterItsEnd() throws Exception {
		// The string ends at "autoPlayDelay=" so each show appends its own delay: 500 for h and
		// 900, plus slideDirection=top, for v.
		String play = "autoPlay=yes,autoPlayInterval=1000,clickSupport=yes,crossEffectType=scroll,loopTime=1,autoPlayDelay=";
		open(obj("h", "slideShow", 0, 0, play + "500", "a", "b", "c", "d", "e") + obj("v", "slideShow", 80, 0, play + "900,slideDirection=top", "a", "b", "c", "d", "e"));
		// each tap comes half a second before the show's next step
		touch("h", 0);
		touch("v", 0);
		// A tap steps at once and the run goes on a step a second from it, to its end.
		assertEquals("ccdcddeeeeeeeeeeee", drawnStates(4500, "h", "v"));
		// the ended runs play again
		for (String id : new String[] {"h", "v"}) {
			((SlideObject) TestMagazine.findObject(page, id)).onEvent("gotoState", "a");
			((SlideObject) TestMagazine.findObject(page, id)).onEvent("play", "x");
		}
		// Pairs again: both on a, then h steps to b a half second before v.
		assertEquals("aaaababb", drawnStates(2000, "h", "v"));
	}

	@Test
	public void aVerticalScrollShowSteppedWhileItScrollsStopsOnTheNearPage() throws Exception {
		open(obj("f", "slideShow", 0, 0, "crossEffectType=scroll,slideDirection=top", "a", "b", "c", "d")
				+ obj("r", "slideShow", 80, 0, "crossEffectType=scroll,slideDirection=bottom", "a", "b", "c", "d"));
		SlideObject f = (SlideObject) TestMagazine.findObject(page, "f"), r = (SlideObject) TestMagazine.findObject(page, "r");
		// Reaches the last state and draws 800 ms of frames so the scroll settles before the
		// stepping starts.
		f.onEvent("gotoState", "d");
		frames(800);
		// the second step comes between two pages, before the first one has settled
		for (int ms : new int[] {32, 800}) {
			// First pass: each show is stepped and only 32 ms (two frames) drawn, so the second
			// step arrives mid-scroll; the second pass steps again and lets 800 ms of frames
			// settle.
			f.onEvent("gotoState", "previous");
			r.onEvent("gotoState", "next");
			frames(ms);
		}
		int h = f.getChildAt(0).getHeight();
		// Both offsets are whole multiples of the child's height, so each show must end on a page
		// boundary, not between two pages.
		assertEquals(2 * h, f.getChildAt(0).getScrollY());
		assertEquals(h, r.getChildAt(0).getScrollY());
	}

	@Test
	public void playStopAndHideButtons() throws Exception {
		open(obj("s", "slideShow", 0, 0, "autoPlayInterval=1000,crossEffectType=none,loopTime=1", "a", "b", "c")
				+ button("p", 0, "actionType=play,targetId=s,targetRes=x") + button("q", 50, "actionType=stop,targetId=s,targetRes=x")
				+ button("h", 100, "actionType=hide,targetId=s,targetRes=x"));
		// This show has no autoPlay: the play tap steps it from a to b at once, and three idle
		// seconds after the stop change nothing.
		touch("p", 0);
		assertEquals("b", state("s"));
		touch("q", 0);
		idle(3000);
		assertEquals("b", state("s"));
		// a stopped slide plays again
		touch("p", 0);
		assertEquals("c", state("s"));
		touch("h", 0);
		assertEquals(View.INVISIBLE, TestMagazine.findObject(page, "s").getVisibility());
	}
}
