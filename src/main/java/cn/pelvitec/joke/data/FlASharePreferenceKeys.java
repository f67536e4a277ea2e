/*
 * String keys for stored settings; each constant is a fixed preference name, grouped here so
 * readers and writers use the same key.
 */
package cn.pelvitec.joke.data;

public class FlASharePreferenceKeys {
	public static final String sKeysNightMode = "w6g7_night_mode";
	public static final String sKeysPush = "baidu_push";
	public static final String sKeysCheckNew = "check_new_json";
	public static final String sKeysFloat = "float_content";
	public static final String sKeysOpenFloat = "float_open";

}
