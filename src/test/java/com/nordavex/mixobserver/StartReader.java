/*
 * Runs the reader activity under Robolectric with native graphics, as a command rather than a
 * check. It builds MagazineContentPageActivity from TestMagazine's intent for the given folder and
 * chapter, then lets the main looper run. It prints a summary of the book and chapter from Util's
 * static state, and walks the view tree to print each visible PageModule's children with their
 * sizes and positions. Finally it saves a screenshot taken with Util.takeScreenShot as a PNG. If
 * the reader finished itself during start, only the latest toast is printed.
 */
package com.nordavex.mixobserver;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.object.MixObject;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README), not part of the test run: starts the reader on the magazine folder
 * -Dbook=... (chapter -Dchapter=N, default 0) as a launcher's Intent does, prints what the screen
 * shows and writes it as a PNG (-Dpng=..., default target/reader.png).
 *
 *   mvn -q test -Dtest=StartReader -Dbook=/path/to/magazine
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartReader {
	@Test
	public void run() throws Exception {
		String book = System.getProperty("book");
		if (book == null) {
			// Without a folder the run stops at once with the usage line.
			throw new IllegalArgumentException("give the magazine folder: -Dbook=/path/to/magazine");
		}
		// Integer.getInteger gives the default 0 when the property is absent or not a number.
		int chapter = Integer.getInteger("chapter", 0);
		// setup takes the activity through create, start and resume until it is visible, so the
		// reader has loaded the book by the next line.
		MagazineContentPageActivity reader = Robolectric.buildActivity(MagazineContentPageActivity.class,
				TestMagazine.readerIntent(new File(book).getAbsoluteFile()).putExtra("current_chapter", chapter)).setup().get();
		// Advances the main looper's clock by two seconds and runs the tasks due in that time, so
		// delayed page setup happens before the state is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// A reader that closed itself during start usually shows a toast saying why; that text is
		// printed instead of the screen.
		if (reader.isFinishing()) {
			System.out.println("The reader closed: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		// The current chapter id is used directly as the content index. Chapter id 0 is printed as
		// "1/N".
		ContentEntity content = Util.getCurrentBook().contents.get(Util.getCurrentBookChapterId());
		System.out.println("Magazine \"" + Util.getCurrentBook().title + "\", chapter " + (Util.getCurrentBookChapterId() + 1) + "/"
				+ Util.getCurrentBookTotalContent() + " \"" + (content.meta == null ? "" : content.meta.contentTitle) + "\" ("
				+ content.id + "), " + content.layouts.size() + " page(s); screen " + Constant.SCREEN_W + "x" + Constant.SCREEN_H
				+ ", page area " + Constant.CONTENT_W + "x" + Constant.CONTENT_H);
		print(reader.getWindow().getDecorView());

		Bitmap screen = Util.takeScreenShot(reader);
		File png = new File(System.getProperty("png", "target/reader.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG ignores the quality value and is lossless.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	/** The pages on the screen and what each shows. */
	private static void print(View view) {
		// Only pages with some part on screen are printed. An off-screen PageModule falls through
		// to the recursion below, which finds no pages inside it.
		if (view instanceof PageModule && view.getGlobalVisibleRect(new Rect())) {
			PageModule page = (PageModule) view;
			System.out.println("  page " + page.getLayout().id + " " + page.getWidth() + "x" + page.getHeight()
					+ (page.getLayout().resource != null ? ", background " + page.getLayout().resource
							: ", colour " + page.getLayout().bgColor));
			int views = 0;
			for (int i = 0; i < page.getChildCount(); i++) {
				// Counts the page's own views by skipping MixObject children.
				views += page.getChildAt(i) instanceof MixObject ? 0 : 1;
			}
			// the page's own views: its background (when it has an image), then one per resource
			int background = views - page.getLayout().resources.size();
			// With 4 plain views and 3 resources, background is 1: child 0 is the page image, and
			// children 1 to 3 map to resources 0 to 2.
			for (int i = 0; i < page.getChildCount(); i++) {
				View child = page.getChildAt(i);
				String what;
				if (child instanceof MixObject) {
					what = ((MixObject) child).getObjectEntity().type + " object " + ((MixObject) child).getObjectEntity().id;
				} else if (i < background) {
					what = "background " + page.getLayout().resource;
				} else {
					what = page.getLayout().resources.get(i - background).type + " " + page.getLayout().resources.get(i - background).src;
				}
				// An ImageView with no drawable means its image file was not found.
				if (child instanceof ImageView && ((ImageView) child).getDrawable() == null) {
					what += " (not found)";
				}
				// The cast assumes the page lays out its children with AbsoluteLayout, so x and y
				// are the positions set on each child.
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child.getLayoutParams();
				System.out.println("    " + what + ": " + lp.width + "x" + lp.height + " at " + lp.x + "," + lp.y
						+ (child.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
			}
			// A page is printed whole; its children are not searched again for pages.
			return;
		}
		// Searches the tree depth-first in child order, so pages print in their order on screen.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
