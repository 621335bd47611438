// Stand-in for the A5 game library's community report (a vendor library and its server, which no
// registry serves): the reports are kept here instead of being sent.
package com.a5game.lib;

import java.util.ArrayList;
import java.util.List;

public class A5Lib {

	public static class A5Community {

		private static final List<String> reports = new ArrayList<String>();

		public static synchronized void reportEmigrated(String msg, int type, boolean now) {
			reports.add(msg);
		}

		public static synchronized List<String> getReports() {
			return new ArrayList<String>(reports);
		}
	}
}
