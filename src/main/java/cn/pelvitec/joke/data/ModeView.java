/*
 * Restyles one view for day or night by reflection, driven by day.properties or night.properties.
 * onModeChange reads the view's key to get a comma-separated list of entries. Each entry is itself
 * a key whose value names a resource in three dot-separated parts, and the text after the entry's
 * $ names the setter to call. getViewMethod finds that setter on the view's class or on one of its
 * superclasses.
 */
package cn.pelvitec.joke.data;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import cn.pelvitec.joke.util.PropertiesUtil;

import java.lang.reflect.Method;

public class ModeView implements IModeChangeListener {

	public static enum WO_PAGE {
		MAIN, SINGLE, SETTING
	}

	public View view;

	public WO_PAGE mPage = WO_PAGE.MAIN;
	final String sperator_method = "\\$";
	final String sperator_properties = ",";
	final String sperator_resource = "\\.";

	String id_Key;

	public ModeView(String pid, View pview) {
		view = pview;
		id_Key = pid;
		mPage = WO_PAGE.MAIN;
	}

	public ModeView(String pid, View pview, WO_PAGE page) {
		view = pview;
		id_Key = pid;
		mPage = page;
	}

	@Override
	public void onModeChange(boolean isDay) {

		if (TextUtils.isEmpty(id_Key) || view == null)
			return;

		String propFileName = isDay ? "day.properties"
				: "night.properties";
		String prop_key = id_Key;

		String value = PropertiesUtil.readProperties(view.getContext(),
				propFileName, prop_key);

		if (TextUtils.isEmpty(value))
			return;

		String id_properties[] = value.split(sperator_properties);

		if (id_properties == null || id_properties.length == 0)
			return;

		Context c = view.getContext();
		for (int i = 0; i < id_properties.length; i++) {
			String array_value = id_properties[i];

			String method[] = array_value.split(sperator_method);

			if (method == null || method.length == 0)
				continue;

			// An entry without a value in the file is skipped. An entry without a $ makes
			// method[1] throw inside the try below, so it is silently dropped.
			String resIdString = PropertiesUtil.readProperties(c, propFileName,
					array_value);

			Class<?> argsClass = int.class;
			int paramValue = 0;

			Resources res = c.getResources();

			if (resIdString != null) {
				String resIdStringArray[] = resIdString
						.split(sperator_resource);

				// For example, "a.color.b" gives type "color" and name "b". Any other part count
				// returns from the whole method, so later entries are not applied.
				if (resIdStringArray.length != 3) {
					return;
				}

				int resId = res.getIdentifier(resIdStringArray[2],
						resIdStringArray[1], c.getPackageName());

				// The argument depends on the type: a dimen passes its pixel size, truncated to
				// int and widened to float for a float setter; a color passes the resolved color
				// int; any other type passes the resource id itself.
				paramValue = resId;
				if (resIdStringArray[1].equals("dimen")) {
					paramValue = (int) c.getResources().getDimension(resId);
					argsClass = float.class;
				}

				if (resIdStringArray[1].equals("color")) {
					paramValue = c.getResources().getColor(resId);
				}

				// Reflection errors, including a null method when no setter matches, are swallowed
				// and leave that entry unapplied.
				try {
					Method viewMethod = getViewMethod(view.getClass(), method[1], argsClass);

					viewMethod.invoke(view, paramValue);

				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Searches declared methods, non-public ones included, from klass up through its superclasses.
	 * It returns the first exact match for the name and single parameter type, or null.
	 */
	private Method getViewMethod(Class<?> klass, String methodName,
			Class<?> argsClass) {
		Method method = null;
		try {
			method = klass.getDeclaredMethod(methodName, argsClass);

			method.setAccessible(true);
		} catch (NoSuchMethodException e) {
			// look the method up in the superclass chain
			if (klass.getSuperclass() == null) {
				return method;
			} else {
				method = getViewMethod(klass.getSuperclass(), methodName,
						argsClass);
			}
		} catch (Exception e) {
			return method;
		}
		return method;
	}
}
