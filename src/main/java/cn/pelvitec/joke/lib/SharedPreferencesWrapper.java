/*
 * Stores a list of strings as one preference value joined with "&", and splits it back into a
 * list.
 */
package cn.pelvitec.joke.lib;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesWrapper
{
	static final String regularEx = "&";

	public static List<String> getStringSet(SharedPreferences pref, String key)
	{
		List<String> defValues = new ArrayList<String>();

		String str = pref.getString(key, "");
		if (!TextUtils.isEmpty(str))
		{
			// Empty pieces are skipped, and an item that contains "&" comes back split; for
			// example ["a","b"] is stored as "a&b&" and read back as ["a","b"].
			String[] values = str.split(regularEx);

			for (String value : values)
			{
				if (!TextUtils.isEmpty(value))
				{
					defValues.add(value);
				}
			}
		}

		return defValues;
	}

	public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, List<String> values)
	{
		String result = "";
		// A null list leaves the key unchanged; the caller still has to commit or apply the
		// returned editor.
		if (values != null)
		{
			Object[] objects = values.toArray();
			for (Object o : objects)
			{
				String str = o.toString();
				result += str;
				result += regularEx;
			}

			editor.putString(key, result);
		}
		return editor;
	}

}
