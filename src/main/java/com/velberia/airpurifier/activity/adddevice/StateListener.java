/*
 * Bundle-based callbacks for restoring, saving and creating state. ReadyStateListener extends it.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

public abstract interface StateListener {
	public abstract void onRestoreState(Bundle savedInstanceState);

	public abstract void onSaveState(Bundle outState);

	public abstract void onCreateState(Bundle inState);
}
