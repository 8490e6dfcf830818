/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.velberia.airpurifier.service.push;

class PushPlaceholder {

}
