/*
 * Starts an sh process whose LD_LIBRARY_PATH adds the vendor and system library directories to the
 * inherited value.
 */
package com.velberia.airpurifier.service.daemon;

import java.io.IOException;
import java.util.Map;

public class DaemonUtil {

	public static Process startShell() throws IOException {
		ProcessBuilder pb = new ProcessBuilder("sh").redirectErrorStream(false);
		Map<String, String> env = pb.environment();
		env.put("LD_LIBRARY_PATH", buildLibraryPath());
		return pb.start();
	}

	/**
	 * Example: inherited "/data/lib" becomes "/data/lib:/vendor/lib:/system/lib", and unset gives
	 * "/vendor/lib:/system/lib". The check is a substring test, so "/vendor/lib64" already counts
	 * as present.
	 */
	public static String buildLibraryPath() {
		String path;
		String orig = System.getenv("LD_LIBRARY_PATH");
		if (orig == null) {
			path = "/vendor/lib:/system/lib";
		} else {
			path = orig;
			if (!path.contains("/vendor/lib")) {
				path += ":/vendor/lib";
			}
			if (!path.contains("/system/lib")) {
				path += ":/system/lib";
			}
		}

		return path;
	}
}
