package com.velberia.airpurifier.view.custom;

/**
 * A graph value that ValueComparator orders.
 */
class SortablePoint {
    int value;
}
