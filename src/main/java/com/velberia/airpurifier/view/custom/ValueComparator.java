/*
 * Orders SortablePoint objects ascending by value, returning the difference of the two values as
 * the comparison result.
 */
package com.velberia.airpurifier.view.custom;

import java.util.Comparator;

final class ValueComparator implements Comparator{

	public int compare(Object obj, Object obj1) {
		return compareValues((SortablePoint)obj, (SortablePoint)obj1);
	}

	public int compareValues(SortablePoint sortablepoint, SortablePoint sortablepoint1) {
		return sortablepoint.value - sortablepoint1.value;
	}
}
