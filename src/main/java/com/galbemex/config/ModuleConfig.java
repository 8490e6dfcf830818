/*
 * Holds package-visible defaults: a timeout of 15000 and an enabled flag set to true.
 */
package com.galbemex.config;

public class ModuleConfig {

	int timeout = 15 * 1000;
	boolean enabled = true;
}
