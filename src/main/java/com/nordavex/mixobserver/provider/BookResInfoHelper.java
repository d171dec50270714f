/*
 * Process-wide singleton that saves and reads a book's download progress as JSON. Both methods are
 * synchronized on the one instance, so a save and a load never overlap. saveBookResInfo writes
 * bookId, urlRoot and a res array of url and progress pairs. loadProgress reads back only that
 * array, as a map.
 */
package com.nordavex.mixobserver.provider;

import com.nordavex.mixobserver.util.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps a book's BookResInfo in its file (getFilePath(), in the book folder) as JSON, so that a
 * new start resumes where the last one stopped.
 */
public class BookResInfoHelper {
	private static final BookResInfoHelper sInstance = new BookResInfoHelper();

	public static BookResInfoHelper getInstance() {
		return sInstance;
	}

	public synchronized void saveBookResInfo(BookResInfo info) {
		if (info == null) {
			return;
		}
		try {
			JSONArray res = new JSONArray();
			for (ResInfo r : info.getToDownloadList()) {
				// Only url and progress are written; curCount is not, since BookResInfo's
				// constructor recounts it from the progresses.
				res.put(new JSONObject().put("url", r.getUrl()).put("progress", r.getProgress()));
			}
			JSONObject json = new JSONObject().put("bookId", info.getBookID()).put("urlRoot", info.getUrlRoot()).put("res", res);
			// Files.write replaces the whole file each time; any JSON or IO failure is only
			// logged.
			Files.write(new File(info.getFilePath()).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/** The saved progress of each resource url in filePath; empty when nothing was saved there. */
	public synchronized Map<String, Integer> loadProgress(String filePath) {
		Map<String, Integer> progress = new HashMap<String, Integer>();
		File file = new File(filePath);
		if (!file.isFile()) {
			return progress;
		}
		try {
			JSONArray res = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("res");
			for (int i = 0; i < res.length(); i++) {
				// A later duplicate url overwrites an earlier one; a malformed entry ends the
				// loop, and the entries read so far are returned.
				progress.put(res.getJSONObject(i).getString("url"), res.getJSONObject(i).getInt("progress"));
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
		return progress;
	}
}
