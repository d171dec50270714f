/*
 * Serializable data holder for one resource file; the id groups an object's resources into states.
 */
package com.nordavex.mixobserver.entity;

import java.io.Serializable;

/** A file a layout or an object shows; src is relative to the book's folder. */
public class ResourceEntity implements Serializable {
	/**
	 * A fixed value keeps serialized copies readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String src;
	public String type;
	public String orientation;
	public String x;
	public String y;
	public String width;
	public String height;
}
