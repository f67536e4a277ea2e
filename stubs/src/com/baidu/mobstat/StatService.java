// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat.StatService): records nothing.
package com.baidu.mobstat;

import android.content.Context;

/** Page statistics calls that do nothing. */
public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
