// Stand-in for the jPCT-AE 3D engine's Logger (a vendor jar that no registry serves).
package com.threed.jpct;

public class Logger {

	private static int logLevel = 0;

	public static void setLogLevel(int level) {
		// The level is only stored here; in jPCT-AE it decides which messages the engine logs.
		logLevel = level;
	}
}
