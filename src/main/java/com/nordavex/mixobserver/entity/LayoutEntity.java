/*
 * Plain data holder for one page or overlay layout; sizes and colour stay strings as the XML gives
 * them, and both lists start empty.
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;

/** A page (or an overlay) of a chapter: background, resources and objects. */
public class LayoutEntity {
	public String id;
	public String orientation;
	public String resource;
	public String width;
	public String height;
	public String bgColor;
	public String type;
	public String overlay;
	public String url;
	public String adDesc;
	public ArrayList<ResourceEntity> resources = new ArrayList<ResourceEntity>();
	public ArrayList<ObjectEntity> objects = new ArrayList<ObjectEntity>();
}
