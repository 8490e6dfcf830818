/*
 * Holds the heartbeat alarm period in milliseconds: 300000 in debug builds, otherwise 780000.
 */
package com.velberia.airpurifier.service.push;

import com.cm.config.AppConfig;

public interface PushSchedule {
	
	static final int heartbeatInterval = AppConfig.DEBUG ? (5 * 60 * 1000)
			: (13 * 60 * 1000);

}
