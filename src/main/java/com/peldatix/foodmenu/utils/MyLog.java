package com.peldatix.foodmenu.utils;

import android.util.Log;

/**
 * Log calls that reach android.util.Log only while DEBUG is set. LoginActivity sets DEBUG from the
 * server's "wlog" flag after each login; until then nothing is logged.
 */
public class MyLog {
	/**
	 * Read on every call, so changing it takes effect at once for all tags.
	 */
	public static boolean DEBUG = false;

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (DEBUG)
			Log.v(tag, msg);
	}
}
