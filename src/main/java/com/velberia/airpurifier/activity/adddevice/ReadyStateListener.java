/*
 * Adds a no-argument onReady callback to the StateListener callbacks.
 */
package com.velberia.airpurifier.activity.adddevice;

public abstract interface ReadyStateListener extends StateListener {
	public abstract void onReady();
}
