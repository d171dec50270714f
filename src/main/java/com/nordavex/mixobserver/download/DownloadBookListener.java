/*
 * Callback interface through which DownloadManager reports a whole book's download, keyed by book
 * id; the page-progress call adds the byte counts of the resource in flight to the resource
 * counts.
 */
package com.nordavex.mixobserver.download;

/**
 * Told by DownloadManager about a whole book's download, as a shelf app shows it: started,
 * resources done (curCount of totalCount), bytes of the current resource, complete, cancelled and
 * failed (DownloadManager.DOWNLOAD_FAILED_*).
 */
public interface DownloadBookListener {
	void onDownloadBookStart(String bookId);

	void onDownloadBookProgress(String bookId, int curCount, int totalCount);

	void onDownloadBookPageProgress(String bookId, int bytesWritten, int totalSize, int curCount, int totalCount);

	void onDownloadBookComplete(String bookId);

	void onDownloadBookCancle(String bookId, boolean isForceCancle);

	void onDownloadBookFailure(String bookId, int statusCode);
}
