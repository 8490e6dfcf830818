/*
 * Empty class with no fields or methods.
 */
package com.velberia.airpurifier.score;

public class ScoreMarker {
}
