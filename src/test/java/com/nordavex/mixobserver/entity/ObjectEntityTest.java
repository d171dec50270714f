/*
 * Checks how ObjectEntity maps resource ids to states. Repeated ids collapse into one state,
 * positions count distinct ids in order of first appearance, and the reverse flag counts from the
 * end. Ids that are unknown give -1, and positions out of range give null.
 */
package com.nordavex.mixobserver.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ObjectEntityTest {
	/**
	 * Each src is the id plus its index in the list, so the second "a" becomes "a1.png" and
	 * duplicates can be told apart.
	 */
	private static ObjectEntity slides(String... ids) {
		ObjectEntity object = new ObjectEntity();
		for (String id : ids) {
			ResourceEntity resource = new ResourceEntity();
			resource.id = id;
			resource.src = id + object.resources.size() + ".png";
			object.resources.add(resource);
		}
		return object;
	}

	@Test
	public void statesAreDistinctIdsForwardAndReverse() {
		ObjectEntity object = slides("a", "a", "b", "c");
		// getAllResource keeps every resource with that id in list order, while getResource
		// returns only the first.
		assertEquals(2, object.getAllResource("a").size());
		assertEquals("a1.png", object.getAllResource("a").get(1).src);
		assertEquals("a0.png", object.getResource("a").src);
		// The states are a, b, c at positions 0, 1, 2; counted in reverse, c is 0, b is 1 and a is
		// 2.
		assertEquals(1, object.getLogicalPositionByStateId("b"));
		assertEquals(2, object.getLogicalPositionByStateId("c"));
		assertEquals(0, object.getLogicalPositionByStateId("c", true));
		assertEquals("b", object.getStateIdByLogicalPosition(1));
		assertEquals("c", object.getStateIdByLogicalPosition(0, true));
		assertEquals("a", object.getStateIdByLogicalPosition(2, true));
	}

	@Test
	public void unknownStatesAndPositions() {
		ObjectEntity object = slides("a", "b");
		assertEquals(-1, object.getLogicalPositionByStateId("x"));
		assertEquals(-1, object.getLogicalPositionByStateId("x", true));
		// With two states, position 2 is one past the end.
		assertNull(object.getStateIdByLogicalPosition(2));
		assertNull(object.getStateIdByLogicalPosition(-1, true));
		assertNull(object.getResource("x"));
	}
}
