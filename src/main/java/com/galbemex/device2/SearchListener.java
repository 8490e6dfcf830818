/*
 * Receives each device a search finds, then notice that it ended.
 */
package com.galbemex.device2;

import com.galbemex.data.DeviceRecord;

public interface SearchListener {
	
	void onDeviceFound(final DeviceRecord device);
	void onSearchFinished();
	
}
