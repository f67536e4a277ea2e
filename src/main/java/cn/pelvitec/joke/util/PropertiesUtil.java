package cn.pelvitec.joke.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class PropertiesUtil {

	/**
	 * Each assets file is loaded once; a missing file is kept as empty.
	 */
	private static HashMap<String, Properties> sCache = new HashMap<String, Properties>();

	/**
	 * The value of key in assets/fileName, or null when the key or the file is missing.
	 */
	public static String readProperties(Context context, String fileName, String key) {
		Properties props = sCache.get(fileName);
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = context.getAssets().open(fileName);
				props.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sCache.put(fileName, props);
		}
		return props.getProperty(key);
	}
}
