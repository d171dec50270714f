/*
 * Plain data holder for a chapter's metadata; flags such as flowing and inCatalog stay strings as
 * parsed.
 */
package com.nordavex.mixobserver.entity;

/** A chapter's metadata. */
public class MetaEntity {
	public String contentTitle;
	public String outline;
	public String author;
	public String publisher;
	public String flowing;
	public String inCatalog;
	public String indexPicture;
	public String coverPicture;
	public RectEntity rect;
}
