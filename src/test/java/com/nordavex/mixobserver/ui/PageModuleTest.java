/*
 * Opens a magazine whose first page holds a plain picture, a slide show, two gotoState buttons
 * aimed at it, a gotoPage button, a sharePicture button, and two objects bound to the slide's
 * states a and b, then checks which buttons are active, what the gotoPage listener and share
 * button produce, and where bound objects end up in the view tree. Setup writes the XML and p.png,
 * builds the activity, idles one second and takes page 0 from BigPageCache; tap() sends a down and
 * an up straight to a button and idles 200 ms so the actions it posts run. The controller is
 * destroyed after each test.
 */
package com.nordavex.mixobserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import com.nordavex.mixobserver.TestMagazine;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.entity.GotoPageListener;
import com.nordavex.mixobserver.object.ButtonObject;
import com.nordavex.mixobserver.object.MixObject;
import com.nordavex.mixobserver.object.SlideObject;
import com.nordavex.mixobserver.util.Util;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageModuleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<MagazineContentPageActivity> controller;
	private MagazineContentPageActivity reader;
	private PageModule page;

	private static String object(String id, String type, String rect, String params, String... states) {
		// The rectangle is passed as raw attribute text, and empty parameter entries are skipped,
		// so params "" gives an empty parameters element instead of failing.
		StringBuilder s = new StringBuilder("<object id='" + id + "' type='" + type + "'><pRectangle " + rect + "/><parameters>");
		for (String p : params.split(",")) {
			if (!p.isEmpty()) {
				s.append("<parameter name='").append(p.split("=")[0]).append("' value='").append(p.split("=")[1]).append("'/>");
			}
		}
		s.append("</parameters>");
		for (String state : states) {
			s.append("<resource id='").append(state).append("' type='image' src='p.png' width='10' height='10'/>");
		}
		return s.append("</object>").toString();
	}

	@Before
	public void openPage() throws Exception {
		// All buttons share one rectangle; since touches go straight to each button's view, their
		// overlap does not matter.
		String button = "x='0' y='200' width='20' height='20'";
		File book = TestMagazine.write(tmp.getRoot(), "mag", "<publication id='p' width='160' height='240' orientation='portrait'>"
				+ "<content id='c0'><metadata flowing='yes'/><layouts><layout id='l0' width='160' height='240'>"
				// a plain picture without <parameters>, listed before the objects a gotoState reaches
				+ "<object id='pic' type='picture'><pRectangle x='0' y='0' width='10' height='10'/>"
				+ "<resource id='n' type='image' src='p.png' width='10' height='10'/></object>"
				+ object("s1", "slideShow", "x='20' y='20' width='100' height='60'", "", "a", "b", "c")
				+ object("b1", "button", button, "actionType=gotoState,targetId=s1,targetRes=b", "n", "on")
				+ object("b2", "button", button, "actionType=gotoState,targetId=s1,targetRes=c", "n", "on")
				+ object("g1", "button", button, "actionType=gotoPage,targetRes=c1#2", "n")
				+ object("sp", "button", button, "actionType=sharePicture", "n")
				+ object("k1", "button", "x='60' y='30' width='10' height='10'", "boundTargetId=s1,boundTargetRes=a", "n")
				+ object("k2", "picture", "x='60' y='30' width='10' height='10'", "boundTargetId=s1,boundTargetRes=b", "n")
				+ "</layout></layouts></content>"
				+ "<content id='c1'><metadata/><layouts><layout id='l1' width='160' height='240' color='#FFFFFF'/></layouts></content>"
				+ "</publication>");
		TestMagazine.png(book, "p.png", 2, 2, 0xFF0000FF);
		controller = Robolectric.buildActivity(MagazineContentPageActivity.class, TestMagazine.readerIntent(book)).setup();
		reader = controller.get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		page = BigPageCache.getInstance().get(0)[0];
	}

	@After
	public void close() {
		controller.destroy();
	}


	private ButtonObject tap(String id) {
		ButtonObject button = (ButtonObject) TestMagazine.findObject(page, id);
		// Down at time 0 and up at 50 ms, both at (1, 1) in the button's own coordinates.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return button;
	}

	@Test
	public void gotoStateButtonSetsTargetStateAndOnlyMatchingButtonsActive() {
		SlideObject slide = (SlideObject) TestMagazine.findObject(page, "s1");
		assertEquals("a", slide.getCurrentStateId());
		// A gotoState button counts as active only while the slide shows the state it targets, so
		// b1 and b2 swap as the state moves from b to c.
		ButtonObject b1 = tap("b1");
		ButtonObject b2 = (ButtonObject) TestMagazine.findObject(page, "b2");
		assertEquals("b", slide.getCurrentStateId());
		assertTrue(b1.isActive());
		assertFalse(b2.isActive());
		tap("b2");
		assertEquals("c", slide.getCurrentStateId());
		assertFalse(b1.isActive());
		assertTrue(b2.isActive());
		// tapping the active button takes the click back: the slide returns to its default state
		tap("b2");
		assertEquals("a", slide.getCurrentStateId());
		assertFalse(b2.isActive());
	}

	@Test
	public void gotoPageButtonCallsListenerAndSharePictureOffersScreenshot() {
		final ArrayList<String> refs = new ArrayList<String>();
		// The listener only records the page references it gets; its pager is the reader's own.
		page.setGotoPageListener(new GotoPageListener() {
			@Override
			public void onGotoPage(String ref) {
				refs.add(ref);
			}

			@Override
			public CustomViewPager getContentViewPager() {
				return reader.getContentViewPager();
			}
		});
		tap("g1");
		assertEquals("[c1#2]", refs.toString());

		tap("sp");
		// The share button starts a chooser; the wrapped send intent must carry an image type and
		// a stream pointing to a non-empty file.
		Intent chooser = shadowOf(reader.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertTrue(new File(send.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);
	}

	@Test
	public void boundChildIsMovedUnderItsParentOnlyForItsState() {
		SlideObject slide = (SlideObject) TestMagazine.findObject(page, "s1");
		MixObject k1 = TestMagazine.findObject(page, "k1");
		boolean underSlide = false;
		// Walks every ancestor, as k1 may sit in a container inside the slide and not directly
		// under it.
		for (ViewParent p = k1.getParent(); p != null; p = p.getParent()) {
			underSlide |= p == slide;
		}
		assertTrue(underSlide);
		assertTrue(k1.getParent() != page);
		assertEquals(View.VISIBLE, k1.getVisibility());
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) k1.getLayoutParams();
		// k1's place is page position minus slide position, each scaled on its own: x 60 minus 20,
		// y 30 minus 20.
		assertEquals(Util.scaleX(60) - Util.scaleX(20), lp.x);
		assertEquals(Util.scaleY(30) - Util.scaleY(20), lp.y);
		// k2 belongs to state b, which the slide does not show: it stays detached and hidden
		assertNull(TestMagazine.findObject(page, "k2"));
		assertSame(page, TestMagazine.findObject(page, "b1").getParent());
	}
}
