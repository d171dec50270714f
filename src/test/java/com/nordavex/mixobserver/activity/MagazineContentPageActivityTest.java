/*
 * Starts the magazine reader on a three-chapter publication and checks what it builds. The tests
 * cover the scaled views of a flowing chapter's page, a swipe to the next chapter, vertical paging
 * in a non-flowing chapter, and the failure path for a folder without publication.xml. open writes
 * the folder with TestMagazine, starts the reader through an ActivityController and idles the main
 * looper. Pages are then read back from BigPageCache, whose get takes a chapter index.
 * GraphicsMode NATIVE makes bitmaps and canvas drawing real, so pixel colours can be checked.
 */
package com.nordavex.mixobserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.joanzapata.pdfview.PDFView;
import com.nordavex.mixobserver.TestMagazine;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.ui.CustomScrollView;
import com.nordavex.mixobserver.ui.CustomViewPager;
import com.nordavex.mixobserver.ui.DirectionalPagerAdapter;
import com.nordavex.mixobserver.ui.DirectionalViewPager;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineContentPageActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept as a field so close can destroy whichever reader the test started, including the one on
	 * the damaged folder.
	 */
	private ActivityController<MagazineContentPageActivity> controller;

	/** The reader's onDestroy lets the page cache go, as when the reader closes. */
	@After
	public void close() {
		controller.destroy();
	}

	/**
	 * Makes n plain-colour 160x240 layouts with ids id0, id1 and so on; layouts("b", 3) gives b0,
	 * b1 and b2, which the paging test looks up.
	 */
	private static String layouts(String id, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append("<layout id='").append(id).append(i).append("' width='160' height='240' color='#336699'/>");
		}
		return s.toString();
	}

	/** Chapter 0: one flowing page (background, image); 1: three non-flowing pages; 2: two pages. */
	private MagazineContentPageActivity open() throws Exception {
		return open(0);
	}

	private MagazineContentPageActivity open(int chapter) throws Exception {
		File book = TestMagazine.write(tmp.getRoot(), "mag", "<publication id='p' title='T' width='160' height='240' orientation='portrait'>"
				+ "<content id='c0'><metadata contentTitle='One' flowing='yes'/><layouts>"
				+ "<layout id='a0' width='160' height='240' resource='bg.png'>"
				+ "<resource id='r1' type='image' src='img.png' x='10' y='20' width='40' height='30'/>"
				+ "<resource id='r2' type='image' src='doc.pdf' x='0' y='100' width='80' height='60'/></layout></layouts></content>"
				+ "<content id='c1'><metadata contentTitle='Two'/><layouts>" + layouts("b", 3) + "</layouts></content>"
				+ "<content id='c2'><metadata contentTitle='Three'/><layouts>" + layouts("c", 2) + "</layouts></content>"
				+ "</publication>");
		// The background image is 16x24 but its layout is 160x240, so the view sizes asserted
		// below come from the layout, not from the image.
		TestMagazine.png(book, "bg.png", 16, 24, 0xFF00FF00);
		TestMagazine.png(book, "img.png", 4, 3, 0xFFFF0000);
		// doc.pdf holds the bytes of a one-pixel white PNG. The assertions only check that a
		// PDFView is placed at y 100 and that its box draws white.
		TestMagazine.png(book, "doc.pdf", 1, 1, 0xFFFFFFFF);
		controller = Robolectric.buildActivity(MagazineContentPageActivity.class,
				TestMagazine.readerIntent(book).putExtra("current_chapter", chapter)).setup();
		// Gives posted work up to a second of looper time before the cache and the Util position
		// are read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		MagazineContentPageActivity reader = controller.get();
		return reader;
	}

	private static void assertImage(View view, int w, int h, int x, int y) {
		// Pages are AbsoluteLayouts, so a child's place is lp.x and lp.y. The expected values pass
		// through Util's scale functions rather than being the raw publication numbers.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		assertEquals(w, lp.width);
		assertEquals(h, lp.height);
		assertEquals(x, lp.x);
		assertEquals(y, lp.y);
		// A BitmapDrawable with a non-null bitmap shows the file was decoded, not only that the
		// view was placed.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		assertNotNull(bitmap);
	}

	@Test
	public void opensMagazineAndShowsFirstChapterScaled() throws Exception {
		MagazineContentPageActivity reader = open();
		// get(0) is chapter 0's page array; that chapter has one layout, so [0] is its only page.
		PageModule page = BigPageCache.getInstance().get(0)[0];
		assertTrue(page.isAttachedToWindow());
		// The page's grandparent is a CustomScrollView, so a flowing chapter scrolls vertically
		// inside the chapter pager.
		assertTrue(page.getParent().getParent() instanceof CustomScrollView);
		// Children follow the publication's order: the layout's background first, then r1 and then
		// r2.
		assertImage(page.getChildAt(0), Util.scaleX(160), Util.scaleY(240), 0, 0);
		assertImage(page.getChildAt(1), Util.scaleW(40), Util.scaleH(30), Util.scaleX(10), Util.scaleY(20));
		Bitmap img = ((BitmapDrawable) ((ImageView) page.getChildAt(1)).getDrawable()).getBitmap();
		// Pixel (0, 0) is red, the colour of img.png, so the child shows that file and not the
		// green background.
		assertEquals(0xFFFF0000, img.getPixel(0, 0));
		assertTrue(page.getChildAt(2) instanceof PDFView);
		assertEquals(Util.scaleY(100), ((AbsoluteLayout.LayoutParams) page.getChildAt(2).getLayoutParams()).y);
		// the PDF draws its blank page in its own box only: the background stays around it
		Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(drawn));
		// One pixel below the PDF's top and inside its 80-wide box the page is white, while (1, 1)
		// above it keeps the background green.
		assertEquals(0xFFFFFFFF, drawn.getPixel(1, Util.scaleY(100) + 1));
		assertEquals(0xFF00FF00, drawn.getPixel(1, 1));
		// Opening on chapter 0 leaves Util's current position at chapter 0, page 0.
		assertEquals(0, Util.getCurrentBookChapterId());
		assertEquals(0, Util.getCurrentBookPageId());
		assertTrue(!reader.isFinishing());
	}

	@Test
	public void swipeToNextChapterSelectsItAndMovesPageFocus() throws Exception {
		MagazineContentPageActivity reader = open();
		CustomViewPager pager = reader.getContentViewPager();
		// beginFakeDrag, an idle, a drag of the full width to the left and endFakeDrag make one
		// swipe forward; the last idle lets the pager settle on item 1.
		pager.beginFakeDrag();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, Util.getCurrentBookChapterId());
		// getLastPage follows the swipe to 1 as well as the pager and Util.
		assertEquals(1, reader.getLastPage());
		// loadPage reset the page id to -1; the page given the focus in chapter 1 sets it to its index
		assertEquals(0, Util.getCurrentBookPageId());
	}

	@Test
	public void nonFlowingChapterOfThreeLayoutsPagesVertically() throws Exception {
		// Chapter 1 is not flowing, so its layouts go into a DirectionalViewPager nested in the
		// chapter pager, which find digs out.
		MagazineContentPageActivity reader = open(1);
		// opened on this chapter, its first page has the focus
		assertEquals(0, Util.getCurrentBookPageId());
		DirectionalViewPager pager = TestMagazine.find(reader.getContentViewPager(), DirectionalViewPager.class);
		assertNotNull(pager);
		DirectionalPagerAdapter adapter = (DirectionalPagerAdapter) pager.getAdapter();
		// There is one adapter page per layout, in document order, so page 0 is b0 and page 2 is
		// b2.
		assertEquals(3, adapter.getCount());
		assertEquals("b0", adapter.getPage(0).getLayout().id);
		// With smooth scrolling off, the adapter's position is 2 at once, with no idle in between.
		pager.setCurrentItem(2, false);
		assertEquals(2, adapter.getCurrentPosition());
		assertEquals("b2", adapter.getPage(2).getLayout().id);
	}

	@Test
	public void folderWithoutPublicationToastsAndFinishes() throws Exception {
		// A null xml gives a folder without publication.xml.
		File book = TestMagazine.write(tmp.getRoot(), "empty", null);
		controller = Robolectric.buildActivity(MagazineContentPageActivity.class, TestMagazine.readerIntent(book)).setup();
		MagazineContentPageActivity reader = controller.get();
		// The looper is idled before checking, so posted work has shown the toast and finished the
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast text is compared exactly, so any change to the activity's message breaks this
		// test.
		assertEquals("杂志文件已损坏!", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}
}
