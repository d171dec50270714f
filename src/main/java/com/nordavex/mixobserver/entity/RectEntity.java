/*
 * Plain holder of a rectangle's x, y, width and height as unparsed strings.
 */
package com.nordavex.mixobserver.entity;

/** A rectangle as the XML gives it (book coordinates). */
public class RectEntity {
	public String x;
	public String y;
	public String w;
	public String h;
}
