package com.velberia.airpurifier.view.custom;

/**
 * A value that ValueComparator orders.
 */
class SortablePoint {
    int value;
}
