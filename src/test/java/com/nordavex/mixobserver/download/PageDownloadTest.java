/*
 * Checks the reader's on-demand page download. Each layout names a zip on LocalServer that holds
 * its picture, so a page first shows only its catalog thumbnail and a download button. Tapping the
 * button fetches that page's zip, unzips it into the book folder and rebuilds the page with its
 * picture object; the other page's zip follows in the queue. until() pumps the main looper while
 * polling, because download callbacks arrive there. close() destroys the activity and cancels the
 * download so nothing runs into the next test.
 */
package com.nordavex.mixobserver.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nordavex.mixobserver.TestMagazine;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.object.PictureObject;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.stubserver.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.shadows.ShadowToast;

/** The reader started with url_root: pages whose zips are on LocalServer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageDownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocalServer server;
	private ActivityController<MagazineContentPageActivity> controller;
	private MagazineContentPageActivity reader;
	private File book;

	/**
	 * Page N's picture object points at pages/iN.png, a file that exists in the book only after
	 * pN.zip is unzipped.
	 */
	private static String layout(String n) {
		return "<layout id='l" + n + "' width='160' height='240' color='#FFFFFF' url='p" + n + ".zip'><object id='o" + n
				+ "' type='picture'><pRectangle x='10' y='10' width='40' height='40'/><parameters/>"
				+ "<resource id='s' type='image' src='pages/i" + n + ".png' width='40' height='40'/></object></layout>";
	}

	/** served/pN.zip holds pages/iN.png, the image of page N's object. */
	private void zip(File served, String n) throws Exception {
		// The png is first written into the served folder and then copied into the zip as
		// pages/iN.png.
		TestMagazine.png(served, "i" + n + ".png", 4, 4, 0xFF0000FF);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(new File(served, "p" + n + ".zip").toPath()))) {
			out.putNextEntry(new ZipEntry("pages/i" + n + ".png"));
			out.write(Files.readAllBytes(new File(served, "i" + n + ".png").toPath()));
			out.closeEntry();
		}
	}

	@Before
	public void open() throws Exception {
		File served = tmp.newFolder("server");
		zip(served, "1");
		zip(served, "2");
		server = LocalServer.start(0, served);
		book = TestMagazine.write(tmp.getRoot(), "mag", "<publication id='p' width='160' height='240' orientation='portrait'>"
				+ "<content id='c0'><metadata contentTitle='Inside' flowing='yes'/>"
				+ "<catalog id='t1' resource='t1.png'/><catalog id='t2' resource='t2.png'/>"
				+ "<layouts>" + layout("1") + layout("2") + "</layouts></content></publication>");
		// These are the catalog thumbnails each page shows until its zip has arrived.
		TestMagazine.png(book, "t1.png", 8, 12, 0xFF00FF00);
		TestMagazine.png(book, "t2.png", 8, 12, 0xFF00FF00);
	}

	private void start() {
		controller = Robolectric.buildActivity(MagazineContentPageActivity.class,
				TestMagazine.readerIntent(book).putExtra("url_root", server.url() + "/")).setup();
		reader = controller.get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@After
	public void close() {
		if (controller != null) {
			controller.destroy();
		}
		DownloadManager.getInstance().cancleCurBookResDownload(true, true);
		server.stop();
	}

	/** Runs the main looper (where the client's callbacks arrive) until done, 15 s at most. */
	private static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	private PageModule page(int i) {
		return BigPageCache.getInstance().get(0)[i];
	}

	@Test
	public void thePageShowsItsThumbnailAndTheButtonFetchesAndUnzipsItsZip() throws Exception {
		start();
		PageModule page = page(0);
		// Before the download the page has no objects. Child 0 is the thumbnail image and child 1
		// is also shown.
		assertTrue(page.isObjectsEmpty());
		assertTrue(((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap().getWidth() > 0);
		assertEquals(View.VISIBLE, page.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, reader.mProgressBarRL.getVisibility());
		assertEquals(View.VISIBLE, reader.mBtnDownloadPage.getVisibility());
		assertEquals("Inside", reader.mTvContentTitle.getText().toString());

		reader.mBtnDownloadPage.performClick();
		// The button hides on the first tap, and the progress view stays until the page is built.
		assertEquals(View.GONE, reader.mBtnDownloadPage.getVisibility());
		// a second tap while the zip is on its way sends no second request
		reader.mBtnDownloadPage.performClick();
		// The page is rebuilt with the picture object as child 0 once the zip is unzipped, and the
		// zip itself is removed.
		until(() -> !page.isObjectsEmpty());
		assertTrue(page.getChildAt(0) instanceof PictureObject);
		assertTrue(new File(book, "pages/i1.png").isFile());
		assertFalse(new File(book, "p1.zip").exists());
		assertEquals(View.GONE, reader.mProgressBarRL.getVisibility());
		// the rest of the book follows in the queue
		until(() -> !page(1).isObjectsEmpty());
		// Two requests, one per zip, show that the second tap added nothing.
		assertEquals(2, server.requests().size());
	}

	@Test
	public void aFailedDownloadToastsAndOffersTheButtonAgain() throws Exception {
		// Every request fails, so the retries run out.
		server.answer(404, "no");
		start();
		reader.mBtnDownloadPage.performClick();
		until(() -> "下载暂停，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		// the first try and 5 retries; only the page of that zip speaks
		assertEquals(6, server.requests().size());
		// One toast for the whole failure, not one per retry.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, reader.mBtnDownloadPage.getVisibility());
		// The button comes back and the page stays empty, ready for another try.
		assertTrue(page(0).isObjectsEmpty());

		// the button offered again works once the server serves the zip
		server.answer(0, null);
		reader.mBtnDownloadPage.performClick();
		until(() -> !page(0).isObjectsEmpty());
	}
}
