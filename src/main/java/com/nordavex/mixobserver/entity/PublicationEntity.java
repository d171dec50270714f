/*
 * Plain data holder for a whole magazine: its identity, its page size and orientation as strings,
 * its turning options and its chapters in order.
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;

/** A magazine: the root element "publication" of the book's publication XML. */
public class PublicationEntity {
	public String book_id;
	public String id;
	public String version;
	public String lastModifiedTime;
	public String title;
	public String outline;
	public String orientation;
	public String width;
	public String height;
	public boolean textSeparated;
	public String subVersion;
	public String turning;
	public boolean isPageDown;
	/**
	 * Indexed with the result of Util.getChapterId in PlayerHelper.putCache.
	 */
	public ArrayList<ContentEntity> contents = new ArrayList<ContentEntity>();
	/** The magazine's folder when it was opened from a given root path, else null. */
	public String rootPath;
}
