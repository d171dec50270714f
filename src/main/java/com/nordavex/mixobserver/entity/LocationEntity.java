/*
 * Plain data holder for a place, with its coordinates kept as strings.
 */
package com.nordavex.mixobserver.entity;

/** A place of an LBS list. */
public class LocationEntity {
	public String id;
	public String name;
	public String x;
	public String y;
	public String description;
}
