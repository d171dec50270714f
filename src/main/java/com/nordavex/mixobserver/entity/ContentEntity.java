/*
 * Plain data holder for one chapter: strings and lists in public fields, filled in elsewhere and
 * read by the reader.
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;

/** A chapter of the book: its metadata, page layouts, overlay layouts and catalog images. */
public class ContentEntity {
	public String id;
	public String lastModifiedTime;
	public String adDesc;
	public MetaEntity meta;
	public ArrayList<LayoutEntity> layouts = new ArrayList<LayoutEntity>();
	public ArrayList<LayoutEntity> overlays = new ArrayList<LayoutEntity>();
	public ArrayList<CatalogEntity> catalogs = new ArrayList<CatalogEntity>();
	/** True while the chapter holds overlay layouts only. */
	public boolean isOverLay = true;
	/**
	 * Page count as stored; PlayerHelper builds the pages from layouts.size() instead.
	 */
	public int pageSum;
}
