/*
 * Reads this app's own package info from PackageManager and returns its version code, version name
 * or package name, each falling back to a preset value when the lookup throws.
 */
package cn.pelvitec.joke.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils {

	/**
	 * 获取自己的版本号
	 *
	 * @param context
	 * @return versionCode
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup throws any exception.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0).versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * 获取自己的版本号
	 *
	 * @param context
	 * @return versionName
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
	
	/**
	 * 获取包名
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context){
		// This fixed fallback is returned only on NameNotFoundException; any other exception
		// propagates, unlike the two version getters, which catch Exception.
		String packageName = "com.mobogenie";
		try {
			packageName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageName;
	}
}
