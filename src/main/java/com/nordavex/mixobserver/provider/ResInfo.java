/*
 * Value holder for one resource; the url is fixed, and progress can be changed only from this
 * package, as BookResInfo does by url.
 */
package com.nordavex.mixobserver.provider;

/** One downloadable resource of a book: a layout's url (a zip name below the url root) and its progress, 0..100 (100: unzipped). */
public class ResInfo {
	private final String url;
	private int progress;

	public ResInfo(String url, int progress) {
		this.url = url;
		this.progress = progress;
	}

	public String getUrl() {
		return url;
	}

	public int getProgress() {
		return progress;
	}

	void setProgress(int progress) {
		this.progress = progress;
	}
}
