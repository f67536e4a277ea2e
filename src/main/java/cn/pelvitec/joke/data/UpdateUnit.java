/*
 * Holds update info read from JSON; parse uses opt getters, so a missing key yields 0 or an empty
 * string.
 */
package cn.pelvitec.joke.data;

import org.json.JSONObject;

public class UpdateUnit {
	public int verCode;
	public String ver;
	public String apk_url;
	public String des;

	public void parse(JSONObject resultJson) {

		verCode = resultJson.optInt("ver_code");
		ver = resultJson.optString("ver");
		apk_url = resultJson.optString("apk_url");
		des = resultJson.optString("des");
	}

}
