/*
 * Drives the chapter catalogue activity under Robolectric. open writes a six-chapter publication
 * into a temporary folder, points Constant.ROOT_PATH at it and starts the activity on chapter 0.
 * The tests then read the grid cells, click a cell, move the seek bar and press save, checking the
 * result the activity finishes with. ROOT_PATH is a shared static, so it is set before each
 * buildActivity; the empty-book test replaces it with a fresh folder.
 */
package com.nordavex.mixobserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MagazineColumnsPadActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MagazineColumnsPadActivity activity;
	private GridView grid;

	/**
	 * Builds one content element whose id and title are both title, with one 768x1024 layout using
	 * title.jpg. meta goes raw into the metadata tag, so "" gives a plain chapter.
	 */
	private static String chapter(String title, String meta) {
		return "<content id='" + title + "'><metadata contentTitle='" + title + "' " + meta + "/>"
				+ "<layouts><layout id='l" + title + "' width='768' height='1024' resource='" + title + ".jpg'/></layouts></content>";
	}

	/** Six chapters, the second one left out of the catalogue; the catalogue opened on the first. */
	@Before
	public void open() throws Exception {
		// Hidden carries inCatalog='yes', and the tests expect it absent from the grid: six
		// chapters give five cells.
		String xml = "<publication id='p' title='Mag' width='768' height='1024' orientation='portrait'>"
				+ chapter("One", "coverPicture='c1.jpg'") + chapter("Hidden", "inCatalog='yes'") + chapter("Three", "")
				+ chapter("Four", "") + chapter("Five", "") + chapter("Six", "") + "</publication>";
		File dir = tmp.newFolder();
		Files.write(new File(dir, "publication.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// Set before buildActivity, because the grid is already filled once setup and one looper
		// idle have run.
		Constant.ROOT_PATH = dir.getPath() + "/";

		Intent intent = new Intent().putExtra("current_book_id", "b1").putExtra("current_chapter", 0);
		activity = Robolectric.buildActivity(MagazineColumnsPadActivity.class, intent).setup().get();
		// Idling the main looper runs posted work, so the GridView's cells exist before getChildAt
		// is used.
		shadowOf(Looper.getMainLooper()).idle();
		grid = activity.findViewById(R.id.columns_gridview);
	}

	private String text(int cell, int id) {
		return ((TextView) grid.getChildAt(cell).findViewById(id)).getText().toString();
	}

	@Test
	public void listsCatalogueChaptersAndReturnsTheClickedOne() {
		// Cell numbers count catalogue chapters only: Three is publication chapter 2 but is
		// labelled 2/5.
		assertEquals(5, grid.getChildCount());
		assertEquals("1/5", text(0, R.id.content_page));
		assertEquals("One", text(0, R.id.content_title));
		assertEquals("2/5", text(1, R.id.content_page));
		assertEquals("Three", text(1, R.id.content_title));

		// Clicking grid position 1 (Three) returns current_chapter 2. The result holds the
		// publication index, not the grid position; the skipped Hidden chapter makes up the
		// difference.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(2, shadow.getResultIntent().getIntExtra("current_chapter", -1));
	}

	@Test
	public void bookIdWithoutBookStillShowsTheCatalogue() throws Exception {
		// A fresh empty folder has no publication.xml, and the activity must still start with zero
		// cells.
		Constant.ROOT_PATH = tmp.newFolder().getPath() + "/";
		Intent intent = new Intent().putExtra("current_book_id", "none");
		MagazineColumnsPadActivity empty = Robolectric.buildActivity(MagazineColumnsPadActivity.class, intent).setup().get();
		assertEquals(0, ((GridView) empty.findViewById(R.id.columns_gridview)).getChildCount());
	}

	/** Presses the seek bar at this fraction of its track and lets go. */
	private void seek(SeekBar bar, float fraction) {
		// x is measured inside the track between the paddings. With width 300 and paddings of 20,
		// fraction 0.3 gives 20 + 0.3 * 260 = 98.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share one position, so the bar jumps to that point rather than being
		// dragged.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void seekBarRunsOverTheCoversToTheLast() {
		SeekBar bar = activity.findViewById(R.id.mySeek);
		HorizontalScrollView row = activity.findViewById(R.id.columns_scrollview);
		int cell = grid.getChildAt(0).getWidth();
		// Five cells give progress 0 to 4. At 0.3 of the track the progress is 1 (1.2 rounded
		// down), and the row scrolls by one cell width.
		seek(bar, 0.3f);
		assertEquals(1, bar.getProgress());
		assertEquals(cell, row.getScrollX());
		// At the end of the track the progress is 4, and the row is scrolled as far as it goes:
		// grid width minus row width.
		seek(bar, 1);
		assertEquals(4, bar.getProgress());
		assertEquals(grid.getWidth() - row.getWidth(), row.getScrollX());
	}

	@Test
	public void saveButtonReturnsTheShareResult() {
		// Save needs no cell click; the result carries share=true and ACTION_SAVE_SCREENSHOTS as
		// its action for the opener to read.
		activity.findViewById(R.id.btn_save).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(shadow.getResultIntent().getBooleanExtra("share", false));
		assertEquals(MagazineColumnsPadActivity.ACTION_SAVE_SCREENSHOTS, shadow.getResultIntent().getIntExtra("action", -1));
	}
}
