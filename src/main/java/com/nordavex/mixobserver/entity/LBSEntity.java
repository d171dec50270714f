/*
 * Plain data holder for a named list of places with an id.
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;

/** A list of places. */
public class LBSEntity {
	public String id;
	public String name;
	public ArrayList<LocationEntity> locations = new ArrayList<LocationEntity>();
}
