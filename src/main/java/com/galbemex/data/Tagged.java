/*
 * Empty marker interface; it declares no methods.
 */
package com.galbemex.data;

public interface Tagged {
}
