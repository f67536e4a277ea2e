package cn.pelvitec.joke.util;

/**
 * Reads back the values that FLASharedPreferences.saveObj stored.
 */
public class Utils {

	/**
	 * The stored boolean, or defaultValue when the key is missing.
	 */
	public static boolean getBooleanPrefValue(String key, FLASharedPreferences prefs, boolean defaultValue) {
		return prefs.contains(key) ? (Boolean) prefs.loadObj(key) : defaultValue;
	}

	/**
	 * The stored string, or "" when the key is missing.
	 */
	public static String getStringPrefValue(String key, FLASharedPreferences prefs) {
		return prefs.contains(key) ? (String) prefs.loadObj(key) : "";
	}
}
