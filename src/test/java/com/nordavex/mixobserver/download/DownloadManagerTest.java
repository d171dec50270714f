/*
 * Drives DownloadManager's book resource download end to end against LocalServer. setUp serves two
 * zips from a temporary folder, writes a publication.xml for book "b1" whose two layouts name
 * those zips, and points the static Constant.BASE_PATH at the temporary root. The anonymous
 * listener records each callback as a short string in events. await() pumps the main looper until
 * a given string appears, since the callbacks arrive there. tearDown cancels any running download
 * and restores BASE_PATH, so neither the transfer nor the path carries into another test.
 */
package com.nordavex.mixobserver.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.stubserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocalServer server;
	private File bookDir;
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final String basePath = Constant.BASE_PATH;
	private final List<String> events = new ArrayList<String>();

	private final DownloadBookListener recorder = new DownloadBookListener() {
		public void onDownloadBookStart(String bookId) {
			events.add("start " + bookId);
		}

		public void onDownloadBookProgress(String bookId, int curCount, int totalCount) {
			events.add("progress " + curCount + "/" + totalCount);
		}

		// Byte-level progress is not recorded, so the second-to-last event after completion is the
		// final book progress entry.
		public void onDownloadBookPageProgress(String bookId, int bytesWritten, int totalSize, int curCount, int totalCount) {
		}

		public void onDownloadBookComplete(String bookId) {
			events.add("complete " + bookId);
		}

		public void onDownloadBookCancle(String bookId, boolean isForceCancle) {
			events.add("cancel " + bookId);
		}

		public void onDownloadBookFailure(String bookId, int statusCode) {
			events.add("failure " + bookId + " " + statusCode);
		}
	};

	/**
	 * Writes a zip with one entry under pages/, so unzipping it into the book folder yields
	 * pages/<name>.
	 */
	private static void zip(File file, String name, String text) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("pages/" + name));
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
	}

	@Before
	public void setUp() throws Exception {
		File served = tmp.newFolder("server");
		// p1.zip is well over 40 bytes, so cutNext(40) in the resume test stops it partway.
		zip(new File(served, "p1.zip"), "one.txt", "page one text, long enough to be cut short in the middle");
		zip(new File(served, "p2.zip"), "two.txt", "page two");
		// The book folder b1 is created directly under this path, which is where
		// getPublicationEntity("b1", ...) finds its publication.xml.
		Constant.BASE_PATH = tmp.getRoot().getPath() + "/";
		bookDir = tmp.newFolder("b1");
		String layout = "<layout id='%s' width='768' height='1024' url='%s'/>";
		String xml = "<publication id='p' title='Mag' width='768' height='1024'><content id='c1'><metadata contentTitle='One'/><layouts>"
				+ String.format(layout, "l1", "p1.zip") + String.format(layout, "l2", "p2.zip")
				+ "</layouts></content></publication>";
		Files.write(new File(bookDir, "publication.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		server = LocalServer.start(0, served);
		// The listener queue belongs to the shared singleton, so it is cleared first and only this
		// test's recorder hears events.
		DownloadManager.getInstance().resetBookListenerQueue();
		DownloadManager.getInstance().addBookListenerQueue(recorder);
	}

	@After
	public void tearDown() {
		// Stops any download still running so it cannot call a listener during the next test.
		DownloadManager.getInstance().cancleCurBookResDownload(true, true);
		DownloadManager.getInstance().resetBookListenerQueue();
		server.stop();
		Constant.BASE_PATH = basePath;
	}

	private PublicationEntity book() {
		return DownloadManager.getPublicationEntity("b1", null, null);
	}

	/** Runs the main looper (where the client's callbacks arrive) until event is seen, 10 s at most. */
	private void await(String event) throws Exception {
		for (int i = 0; i < 400 && !events.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// On timeout, the message prints every event seen so far.
		assertTrue(events.toString(), events.contains(event));
	}

	@Test
	public void startBookResDownloadFetchesAndUnzipsEveryPageAndANewStartSeesTheBookDone() throws Exception {
		// Before downloading, progress is {pages done, pages total} = {0, 2}; after completion the
		// same call gives {2, 2}.
		assertArrayEquals(new int[] { 0, 2 }, DownloadManager.getBookResInfoProgress(ctx, book(), server.url() + "/"));
		DownloadManager.startBookResDownload(ctx, book(), server.url() + "/");
		await("complete b1");
		assertEquals("start b1", events.get(0));
		assertTrue(events.toString(), events.contains("progress 1/2"));
		// The last event is the completion, so the one before it must be the final progress step.
		assertEquals("progress 2/2", events.get(events.size() - 2));
		assertEquals("page two", new String(Files.readAllBytes(new File(bookDir, "pages/two.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(bookDir, "pages/one.txt").isFile());
		// Each zip is deleted after it is unzipped.
		assertFalse(new File(bookDir, "p1.zip").exists());
		// One request per page zip, with no retries on the happy path.
		assertEquals(2, server.requests().size());
		assertArrayEquals(new int[] { 2, 2 }, DownloadManager.getBookResInfoProgress(ctx, book(), server.url() + "/"));
	}

	@Test
	public void aTransferCutShortIsResumedWithARangeRequest() throws Exception {
		// The first transfer of p1.zip stops after 40 bytes, so the retry must ask for the rest
		// from byte 40.
		server.cutNext(40);
		DownloadManager.startBookResDownload(ctx, book(), server.url() + "/");
		await("complete b1");
		List<LocalServer.Request> p1 = new ArrayList<LocalServer.Request>();
		for (LocalServer.Request r : server.requests()) {
			if (r.uri.equals("/p1.zip")) {
				p1.add(r);
			}
		}
		assertNull(p1.get(0).headers.get("Range"));
		assertEquals(Arrays.asList("bytes=40-"), p1.get(p1.size() - 1).headers.get("Range"));
		// The resumed file unzips whole, with the text running to its last words.
		assertTrue(new String(Files.readAllBytes(new File(bookDir, "pages/one.txt").toPath()), StandardCharsets.UTF_8).endsWith("in the middle"));
	}

	@Test
	public void aResumeAnsweredWithTheWholeFileOfAnotherLengthStartsTheFileOver() throws Exception {
		// A 40-byte partial p1.zip already on disk makes the very first request a resume from byte
		// 40.
		Files.write(new File(bookDir, "p1.zip").toPath(), new byte[40]);
		server.ignoreRange(false);
		DownloadManager.startBookResDownload(ctx, book(), server.url() + "/");
		await("complete b1");
		assertEquals(Arrays.asList("bytes=40-"), server.requests().get(0).headers.get("Range"));
		// The whole-file answer has a length that does not fit the resume, so the partial file is
		// dropped and fetched again with no Range header.
		assertNull(server.requests().get(1).headers.get("Range"));
		assertTrue(new File(bookDir, "pages/one.txt").isFile());
	}

	@Test
	public void aReplyWithoutALengthIsReadToItsEnd() throws Exception {
		server.ignoreRange(true);
		DownloadManager.startBookResDownload(ctx, book(), server.url() + "/");
		await("complete b1");
		// In this server mode each zip still takes a single request and unzips completely.
		assertEquals(2, server.requests().size());
		assertEquals("page two", new String(Files.readAllBytes(new File(bookDir, "pages/two.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aMissingZipEndsInFailureAfterTheRetries() throws Exception {
		// Every zip request is answered 404.
		server.answer(404, "no");
		DownloadManager.startBookResDownload(ctx, book(), server.url() + "/");
		// Failure is reported with the DOWNLOAD_FAILED_COMMON status only after the retries run
		// out.
		await("failure b1 " + DownloadManager.DOWNLOAD_FAILED_COMMON);
		// the first try and MAXRETRIES (5) retries
		assertEquals(6, server.requests().size());
		// A failed book never also reports completion.
		assertFalse(events.contains("complete b1"));
	}
}
