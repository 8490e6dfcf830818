/*
 * Stand-in for the maker's dialog button map (com.cm.ui): label to action, kept in insertion
 * order, since CustomDialog lays its buttons out in map order.
 */
package com.cm.ui;

import java.util.LinkedHashMap;

public class ActionMenu extends LinkedHashMap {
}
