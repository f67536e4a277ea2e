/*
 * Reports whether the foreground task belongs to a home-screen app. isHome first builds the list
 * of packages whose activities answer the MAIN/HOME intent via getHomes. It then takes the most
 * recent running task and checks whether the package of its top activity is in that list. Having
 * no task, no home packages or a null top activity yields false.
 */
package cn.pelvitec.joke.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HomeUtils {
	private static String TAG = HomeUtils.class.getSimpleName();

	public static boolean isHome(Context context) {
		List<String> mHomes = getHomes(context);
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for at most one entry returns only the most recent task, whose top activity is
		// treated as the foreground one.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		boolean b = false;
		if (rti != null && rti.size() > 0) {
			if (mHomes.size() > 0) {
				try {
					// topActivity can be null, and the catch turns the resulting exception into
					// false.
					b = mHomes.contains(rti.get(0).topActivity.getPackageName());
				} catch (NullPointerException npe) {
					b = false;
				}
			} else
				b = false;

		} else
			b = false;

		return b;
	}

	/**
	 * Package names of the activities matching the home intent with MATCH_DEFAULT_ONLY; a package
	 * with two such activities appears twice, which does not affect contains. Errors from the
	 * query are swallowed, so the list can be empty.
	 */
	private static List<String> getHomes(Context context) {
		long start = System.currentTimeMillis();
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		try {
			List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo ri : resolveInfo) {
				names.add(ri.activityInfo.packageName);

			}
		} catch (RuntimeException e) {
		} catch (NoSuchMethodError e) { }
		long end = System.currentTimeMillis();
		Log.d(TAG, "get homes use time " + (end - start));
		return names;
	}

}
