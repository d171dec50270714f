// Stand-in for the reader's remote servers: a small HTTP server on loopback (127.0.0.1 only) that
// takes the place of the statistics servers named in Constant (MCI_SPSS_SERVER, SPSS_OFFLINE_SERVER,
// SPSS_ONLINE_SERVER, VIEW_ANALYTICS_SERVER, DOWNLOAD_ANALYTICS_SERVER) and, given a folder, of the
// server of the page-download zips. It records every request (method, path and query, headers,
// body) and answers as the reader expects: "1" on the view/download endpoints
// (/app/publicationsController.do), "true" on the spss ones (*.ashx); answer(status, body) sets one
// reply for every request instead. In file mode a GET for /name serves folder/name, and
// "Range: bytes=N-" gives 206 with Content-Range; cutNext(n) breaks the next file reply off after
// n bytes of its body (a dropped connection); ignoreRange(chunked) makes file replies ignore Range
// (200, the whole file), with chunked true also without a length. Run alone: java ... LocalServer [port=8001] [folder]
package com.nordavex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {
	/** One request as received. */
	public static class Request {
		public final String method;
		/** Path and query, as sent (still URL-encoded). */
		public final String uri;
		/** Header names in any case. */
		public final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
		public final String body;

		Request(String method, String uri, Map<String, List<String>> headers, String body) {
			this.method = method;
			this.uri = uri;
			this.headers.putAll(headers);
			this.body = body;
		}
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private final HttpServer server;
	private final File folder;
	private final List<Request> requests = new ArrayList<Request>();
	private int fixedStatus;
	private String fixedBody;
	private int cutAfter = -1;
	private volatile boolean ignoreRange;
	private volatile boolean chunked;

	/** Starts on 127.0.0.1:port (0: any free port); folder (may be null) holds the files to serve. */
	public static LocalServer start(int port, File folder) throws IOException {
		return new LocalServer(port, folder);
	}

	private LocalServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** "http://127.0.0.1:port": the value for the server settings in Constant. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** Every later request gets this status and body; status 0 goes back to the usual answers. */
	public synchronized void answer(int status, String body) {
		fixedStatus = status;
		fixedBody = body;
	}

	/** The next file reply announces its full length but sends only n bytes of it, then the connection closes. */
	public synchronized void cutNext(int n) {
		cutAfter = n;
	}

	/** Later file replies ignore Range (200, the whole file); with chunked they carry no length (chunked transfer). */
	public void ignoreRange(boolean chunked) {
		this.chunked = chunked;
		ignoreRange = true;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().toString();
		String path = ex.getRequestURI().getPath();
		byte[] in;
		try (InputStream s = ex.getRequestBody()) {
			in = s.readAllBytes();
		}
		int status;
		String body;
		synchronized (this) {
			requests.add(new Request(ex.getRequestMethod(), uri, ex.getRequestHeaders(), new String(in, StandardCharsets.UTF_8)));
			status = fixedStatus;
			body = fixedBody;
		}
		if (status == 0) {
			if (path.endsWith("/publicationsController.do")) {
				status = 200;
				body = "1";
			} else if (path.endsWith(".ashx")) {
				status = 200;
				body = "true";
			} else if (folder != null) {
				serveFile(ex, new File(folder, path));
				return;
			} else {
				status = 404;
				body = "not found";
			}
		}
		send(ex, status, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long length = file.length();
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		boolean ranged = m.matches() && !ignoreRange;
		if (ranged) {
			from = Long.parseLong(m.group(1));
			if (from >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		byte[] data = new byte[(int) (length - from)];
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.seek(from);
			raf.readFully(data);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int cut;
		synchronized (this) {
			cut = cutAfter;
			cutAfter = -1;
		}
		if (cut >= 0 && cut < data.length) {
			ex.sendResponseHeaders(ranged ? 206 : 200, data.length);
			ex.getResponseBody().write(data, 0, cut);
			ex.getResponseBody().flush();
			ex.close();
			return;
		}
		if (chunked) {
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
			return;
		}
		send(ex, ranged ? 206 : 200, data);
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8001, args.length > 1 ? new File(args[1]) : null);
		System.out.println("LocalServer listening on " + s.url());
	}
}
