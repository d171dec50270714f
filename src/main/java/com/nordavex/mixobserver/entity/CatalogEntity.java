/*
 * Plain data holder for a chapter's catalog image: id, orientation and resource path.
 */
package com.nordavex.mixobserver.entity;

/** A catalog (thumbnail) image of a chapter. */
public class CatalogEntity {
	public String id;
	public String orientation;
	public String resource;
}
