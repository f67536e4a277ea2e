package cn.pelvitec.joke.util;

import android.util.Log;

/**
 * The app's log calls, one per level.
 */
public class Pwog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
