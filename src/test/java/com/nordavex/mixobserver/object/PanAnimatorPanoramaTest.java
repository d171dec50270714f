/*
 * Builds a two-page magazine in a temporary folder whose first page holds two picture pans, three
 * animators, a slide show and a panorama, opens it in the reader activity under Robolectric with
 * native graphics, and checks each object through touches, pixels read from drawn bitmaps, window
 * positions and started intents. The setup writes the layout XML and every PNG it names, starts
 * the activity, runs the main looper for a second so the page is built and one-shot animations
 * finish, then takes the first page from BigPageCache. Every test works on that page, and the
 * controller is destroyed after each test.
 */
package com.nordavex.mixobserver.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordavex.mixobserver.TestMagazine;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.activity.PanoramaActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.ui.CustomViewPager;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.ui.PanImageLayout;
import com.nordavex.mixobserver.util.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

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
public class PanAnimatorPanoramaTest {
	/**
	 * A fresh folder per test holds the written magazine, so files from one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<MagazineContentPageActivity> controller;
	private PageModule page;

	/** rect "x,y,w,h"; params "name=value,..."; each state "id:w:h" shows id.png. */
	private static String object(String id, String type, String rect, String params, String... states) {
		// Each list is split on commas and each parameter on '=', so no value may contain either;
		// params must not be empty, because "" splits to one empty entry whose p.split("=")[1]
		// throws ArrayIndexOutOfBoundsException. Example: the state "img:100:20" becomes resource
		// id img, src img.png, width 100, height 20.
		String[] r = rect.split(",");
		String s = String.format("<object id='%s' type='%s'><pRectangle x='%s' y='%s' width='%s' height='%s'/><parameters>",
				id, type, r[0], r[1], r[2], r[3]);
		for (String p : params.split(",")) {
			s += String.format("<parameter name='%s' value='%s'/>", p.split("=")[0], p.split("=")[1]);
		}
		s += "</parameters>";
		for (String state : states) {
			String[] f = state.split(":");
			s += String.format("<resource id='%s' type='image' src='%s.png' width='%s' height='%s'/>", f[0], f[0], f[1], f[2]);
		}
		return s + "</object>";
	}

	@Before
	public void open() throws Exception {
		// Object rectangles are in the publication's 160 by 240 units, and the tests compare view
		// positions with Util.scaleX/scaleY of those units; c1 is an empty second page so the
		// pager has a page to drag towards.
		File book = TestMagazine.write(tmp.getRoot(), "mag", "<publication id='p' width='160' height='240' orientation='portrait'>"
				+ "<content id='c0'><metadata flowing='yes'/><layouts><layout id='l0' width='160' height='240' color='#FFFFFF'>"
				+ object("ip", "imagePan", "60,100,40,20", "scrollerView=zoom,src=img", "img:100:20")
				+ object("lv", "imagePan", "0,60,40,40", "largerView=yes,src=img", "img:40:40")
				+ object("an", "animator", "100,0,20,20", "toX=60,toY=10,duration=500", "a:20:20")
				+ object("s1", "slideShow", "20,120,100,60", "autoPlay=no", "sa:100:60", "sb:100:60")
				+ object("ba", "animator", "60,130,10,10", "boundTargetId=s1,boundTargetRes=sa,containerMask=yes,toX=40,duration=100", "a:10:10")
				+ object("pt", "animator", "100,200,20,20", "trigger=page,toY=100", "a:20:20")
				+ object("pn", "panorama", "100,60,40,40", "coverRes=cover", "cover:40:40", "f:8:8", "r:8:8", "b:8:8", "l:8:8", "u:8:8", "d:8:8")
				+ "</layout></layouts></content>"
				+ "<content id='c1'><metadata/><layouts><layout id='l1' width='160' height='240' color='#000000'/></layouts></content>"
				+ "</publication>");
		// Every listed resource image is a solid 4 by 4 PNG, so only img.png, written below, has
		// content a test can tell apart by pixel.
		for (String png : "a,sa,sb,cover,f,r,b,l,u,d".split(",")) {
			TestMagazine.png(book, png + ".png", 4, 4, 0xFF0000FF);
		}
		BufferedImage img = new BufferedImage(100, 4, BufferedImage.TYPE_INT_ARGB);
		// 400 pixels cover the 100 by 4 image row by row: i % 100 is the column, i / 100 the row,
		// and columns 0 to 49 are red, 50 to 99 blue; e.g. i = 149 is column 49, row 1, red.
		for (int i = 0; i < 400; i++) {
			img.setRGB(i % 100, i / 100, i % 100 < 50 ? 0xFFFF0000 : 0xFF0000FF);
		}
		ImageIO.write(img, "png", new File(book, "img.png"));
		controller = Robolectric.buildActivity(MagazineContentPageActivity.class, TestMagazine.readerIntent(book)).setup();
		// Runs a second of posted work, so the page is laid out and the 500 ms animator has ended
		// before the tests read positions.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		page = BigPageCache.getInstance().get(0)[0];
	}

	@After
	public void close() {
		controller.destroy();
	}


	/**
	 * The event goes straight to the view, so x and y are in the view's own coordinates; down
	 * time, event time and meta state are all 0.
	 */
	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Where the view is drawn, relative to the page (its translation included). */
	private int[] onPage(View v) {
		int[] a = new int[2], p = new int[2];
		v.getLocationInWindow(a);
		page.getLocationInWindow(p);
		// Both locations are window coordinates, so offsets shared by the view and the page cancel
		// and only the view's place within the page, translations included, remains.
		return new int[] { a[0] - p[0], a[1] - p[1] };
	}

	@Test
	public void zoomPanMovesWithTheDragInsideItsBoxAndStopsAtItsEdge() {
		// the picture (red left half, blue right half) is 100 wide in a box of 40: drag it 20 left
		View pan = TestMagazine.findObject(page, "ip");
		// x is the box's left edge, y is 10 units below its top (the middle of its 20-unit
		// height), and d is 10 units in pixels; the down at 3d and moves to 2d, then d, drag the
		// picture 2d, i.e. 20 units, left.
		int x = pan.getLeft(), y = pan.getTop() + Util.scaleH(10), d = Util.scaleW(10);
		touch(pan, MotionEvent.ACTION_DOWN, 3 * d, 10);
		touch(pan, MotionEvent.ACTION_MOVE, 2 * d, 10);
		touch(pan, MotionEvent.ACTION_MOVE, d, 10);
		Bitmap shown = draw(page);
		// With the picture starting flush at the box's left, a 20-unit drag shows picture columns
		// 20 to 60, so its red/blue border at column 50 falls 30 units into the box: 2.5d reads
		// red and 3.5d blue.
		assertEquals(0xFFFF0000, shown.getPixel(x + d * 5 / 2, y));
		assertEquals(0xFF0000FF, shown.getPixel(x + d * 7 / 2, y));
		// to its edge and no further (nor up or down: it fits the box's height); its right end
		// fills the box and nothing is drawn left of the box
		touch(pan, MotionEvent.ACTION_MOVE, -500, 10);
		touch(pan, MotionEvent.ACTION_MOVE, -500, 60);
		shown = draw(page);
		assertEquals(0xFF0000FF, shown.getPixel(x + 1, y));
		assertEquals(0xFFFFFFFF, shown.getPixel(x - d * 3, y));
		assertEquals(0xFF0000FF, shown.getPixel(x + d * 3, pan.getTop() + 1));
	}

	private static Bitmap draw(View v) {
		// The bitmap has the view's size and draw(Canvas) paints at the view's origin, so pixel
		// coordinates are view-relative; native graphics mode makes the pixels real.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void largerViewTapOpensPanImageLayoutAndTapsCloseAndReopenIt() {
		// The lv object is a group; its first child is the image that is drawn and tapped.
		View image = ((ViewGroup) TestMagazine.findObject(page, "lv")).getChildAt(0);
		Bitmap drawn = draw(image);
		touch(image, MotionEvent.ACTION_DOWN, 5, 5);
		touch(image, MotionEvent.ACTION_UP, 5, 5);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The larger view is expected as the page's last child, i.e. added on top of everything
		// else once the tap's posted work has run.
		PanImageLayout larger = (PanImageLayout) page.getChildAt(page.getChildCount() - 1);
		// the larger view is the picture at the object's size: red left half, blue right half
		Bitmap shown = ((BitmapDrawable) ((ImageView) larger.getChildAt(0)).getDrawable()).getBitmap();
		// A width/8 column lies in the red left half and the bottom-right pixel in the blue right
		// half.
		assertEquals(0xFFFF0000, shown.getPixel(shown.getWidth() / 8, 2));
		assertEquals(0xFF0000FF, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
		// and the pan itself still draws as before
		assertTrue(drawn.sameAs(draw(image)));
		assertEquals(View.VISIBLE, larger.getVisibility());
		// A tap on the larger view hides it as GONE, and tapping the image again makes this same
		// instance visible.
		touch(larger, MotionEvent.ACTION_DOWN, 50, 50);
		touch(larger, MotionEvent.ACTION_UP, 50, 50);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, larger.getVisibility());
		touch(image, MotionEvent.ACTION_DOWN, 5, 5);
		touch(image, MotionEvent.ACTION_UP, 5, 5);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, larger.getVisibility());
	}

	@Test
	public void animatorPlaysToItsPlaceOnThePageInsideItsSlideAndByThePagerDrag() {
		View animator = TestMagazine.findObject(page, "an");
		// The animator starts at (100, 0) and must be found at toX 60, toY 10 after setup's
		// one-second idle, which outlasts its 500 ms duration.
		assertEquals(Util.scaleX(60), onPage(animator)[0]);
		assertEquals(Util.scaleY(10), onPage(animator)[1]);
		// bound to the slide: toX is still a place on the page, and the slide clips it as asked
		SlideObject slide = (SlideObject) TestMagazine.findObject(page, "s1");
		View bound = TestMagazine.findObject(slide, "ba");
		// ba's rectangle starts at x 60, yet toX 40 is read back as a place on the page although
		// the view sits inside the slide.
		assertEquals(Util.scaleX(40), onPage(bound)[0]);
		assertTrue(slide.getClipChildren());
		// trigger=page: at rest while its page is shown, half way to toY when half the page is dragged away
		View paged = TestMagazine.findObject(page, "pt");
		assertEquals(Util.scaleY(200), onPage(paged)[1]);
		CustomViewPager pager = controller.get().getContentViewPager();
		pager.beginFakeDrag();
		// Drags the pager left by half its width; the page-triggered animator must then be halfway
		// between y 200 and toY 100, within one pixel (150 units before scaling).
		pager.fakeDragBy(-pager.getWidth() / 2f);
		assertEquals((Util.scaleY(200) + Util.scaleY(100)) / 2f, onPage(paged)[1], 1f);
		pager.endFakeDrag();
	}

	@Test
	public void tappingPanoramaStartsPanoramaActivityWithItsSixFaces() {
		View panorama = TestMagazine.findObject(page, "pn");
		touch(panorama, MotionEvent.ACTION_DOWN, 5, 5);
		touch(panorama, MotionEvent.ACTION_UP, 5, 5);
		// With no duration, only tasks already due run; that is enough for the tap to start an
		// activity.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(PanoramaActivity.class.getName(), started.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<ResourceEntity> faces = (ArrayList<ResourceEntity>) started.getSerializableExtra("resources");
		String ids = "";
		for (ResourceEntity face : faces) {
			ids += face.id;
		}
		// The six face ids in their declaration order, the cover resource excluded.
		assertEquals("frblud", ids);
	}
}
