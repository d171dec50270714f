/*
 * Callback interface that DownloadManager calls for each resource zip of a book, identified by
 * book id and zip name, through start, progress, success, cancel or failure, and finish.
 * Implementers also name themselves for the log and say whether DownloadManager should queue them.
 */
package com.nordavex.mixobserver.download;

/**
 * Told by DownloadManager about one resource zip of a book (resUrl: the zip's file name, the
 * layout's url): started, progress, unzipped, cancelled, failed (DownloadManager.DOWNLOAD_FAILED_*)
 * and finished. A page of the reader (PageModule) listens for its own url.
 */
public interface DownloadUnzipListener {
	void onDownloadUnzipStart(String bookId, String resUrl);

	void onDownloadUnzipSuccess(String bookId, String resUrl);

	void onDownloadUnzipCancel(String bookId, String resUrl);

	void onDownloadUnzipFailure(String bookId, String resUrl, int statusCode);

	/** curCount of totalCount resources are done; bytesWritten of totalSize of this one. */
	void onDownloadUnzipProgress(String bookId, String resUrl, int bytesWritten, int totalSize, int curCount, int totalCount);

	void onDownloadUnzipFinish(String bookId, String resUrl);

	/** Names the listener in the log. */
	String getDes();

	/** Only an enabled listener is added by DownloadManager.addListenerQueue. */
	boolean isEnableListener();
}
