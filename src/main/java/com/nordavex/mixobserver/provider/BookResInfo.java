/*
 * Holds a book's download state in memory: the constructor counts the resources whose progress is
 * not 100 into curCount. Progress changes go through setToDownloadResProgress, which finds a
 * resource by its exact url. Progress changes do not update curCount; after construction only
 * setCurCount changes it. BookResInfoHelper writes the list to filePath.
 */
package com.nordavex.mixobserver.provider;

import java.util.List;

/**
 * The downloadable resources of a book: its id, the url root the resource urls are relative to,
 * the file in the book folder that keeps this state (BookResInfoHelper), the resources in page
 * order with their progress, and curCount, the number still to be done.
 */
public class BookResInfo {
	private final String bookID;
	private final String urlRoot;
	private final String filePath;
	private final List<ResInfo> toDownloadList;
	private int curCount;

	public BookResInfo(String bookID, String urlRoot, String filePath, List<ResInfo> toDownloadList) {
		this.bookID = bookID;
		this.urlRoot = urlRoot;
		this.filePath = filePath;
		this.toDownloadList = toDownloadList;
		// Example: progresses 100, 40 and 0 give curCount 2 out of a total of 3.
		for (ResInfo res : toDownloadList) {
			if (res.getProgress() != 100) {
				curCount++;
			}
		}
	}

	public String getBookID() {
		return bookID;
	}

	public String getUrlRoot() {
		return urlRoot;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getTotalCount() {
		return toDownloadList.size();
	}

	public int getCurCount() {
		return curCount;
	}

	public void setCurCount(int curCount) {
		this.curCount = curCount;
	}

	public List<ResInfo> getToDownloadList() {
		return toDownloadList;
	}

	private ResInfo find(String url) {
		for (ResInfo res : toDownloadList) {
			// Exact string match; when a url appears twice, the first entry wins.
			if (res.getUrl().equals(url)) {
				return res;
			}
		}
		return null;
	}

	public void setToDownloadResProgress(String url, int progress) {
		ResInfo res = find(url);
		// An unknown url is ignored, and the progress is stored without clamping.
		if (res != null) {
			res.setProgress(progress);
		}
	}

	/** The progress of url, 0 when the book has no such resource. */
	public int getToDownloadResProgress(String url) {
		ResInfo res = find(url);
		return res == null ? 0 : res.getProgress();
	}

	/** Whether every resource is unzipped. */
	public boolean isResComplete() {
		// An empty list counts as complete.
		for (ResInfo res : toDownloadList) {
			if (res.getProgress() != 100) {
				return false;
			}
		}
		return true;
	}

	/** Whether url is a resource of the book not unzipped yet. */
	public boolean isWaitToDownloadRes(String url) {
		ResInfo res = find(url);
		return res != null && res.getProgress() != 100;
	}
}
