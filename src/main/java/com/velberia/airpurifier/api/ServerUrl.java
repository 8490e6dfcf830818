/*
 * Supplies the base address that the login and weather tasks extend with an r= route query.
 */
package com.velberia.airpurifier.api;

public class ServerUrl {

	public static String getBaseUrl() {
		return "http://ap.service.example/manage/index.php?";
	}
	
}
