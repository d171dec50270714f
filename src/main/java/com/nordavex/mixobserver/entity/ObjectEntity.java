/*
 * Data holder for a page object that also answers state lookups. States are derived on each call
 * by scanning the resources for distinct ids in the order they first appear. getResource and
 * getAllResource pick resources by id. The logical-position methods map between a state id and its
 * index, optionally counted from the end.
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A page object (button, slideShow, video ...). Its states are the distinct ids of its resources,
 * in the order they first appear; resources sharing an id make up one state. With reverse the
 * logical positions count from the last state.
 */
public class ObjectEntity {
	public String id;
	public String type;
	public String lastModifiedTime;
	public String adDesc;
	public RectEntity rect;
	public Map<String, String> params = new HashMap<String, String>();
	public ArrayList<ResourceEntity> resources = new ArrayList<ResourceEntity>();

	/** The first resource with this id, or null. */
	public ResourceEntity getResource(String id) {
		for (ResourceEntity resource : resources) {
			// A resource with a null id never matches here, though getStateIds does count null as
			// a state.
			if (resource.id != null && resource.id.equals(id)) {
				return resource;
			}
		}
		return null;
	}

	/** Every resource of the state, in order. */
	public ArrayList<ResourceEntity> getAllResource(String stateId) {
		ArrayList<ResourceEntity> list = new ArrayList<ResourceEntity>();
		for (ResourceEntity resource : resources) {
			if (resource.id != null && resource.id.equals(stateId)) {
				list.add(resource);
			}
		}
		return list;
	}

	private ArrayList<String> getStateIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (ResourceEntity resource : resources) {
			// contains uses equals, so resource ids A, B, A give the states [A, B].
			if (!ids.contains(resource.id)) {
				ids.add(resource.id);
			}
		}
		return ids;
	}

	public int getLogicalPositionByStateId(String id) {
		return getLogicalPositionByStateId(id, false);
	}

	/** The state's position, or -1 when no resource has this id. */
	public int getLogicalPositionByStateId(String id, boolean reverse) {
		ArrayList<String> ids = getStateIds();
		int position = ids.indexOf(id);
		if (position < 0 || !reverse) {
			return position;
		}
		// Example: with states [A, B, C] and reverse, C has position 0 and A has position 2.
		return ids.size() - 1 - position;
	}

	public String getStateIdByLogicalPosition(int position) {
		return getStateIdByLogicalPosition(position, false);
	}

	/** The id of the state at this position, or null when there is none. */
	public String getStateIdByLogicalPosition(int position, boolean reverse) {
		ArrayList<String> ids = getStateIds();
		if (reverse) {
			// The index is mirrored first: position 0 of [A, B, C] with reverse becomes 2, giving
			// C. Out-of-range positions, negative ones included, give null.
			position = ids.size() - 1 - position;
		}
		if (position < 0 || position >= ids.size()) {
			return null;
		}
		return ids.get(position);
	}
}
