package cn.pelvitec.joke;

import android.app.Application;

import cn.pelvitec.joke.data.FlASharePreferenceKeys;
import cn.pelvitec.joke.lib.NightModeChangeController;
import cn.pelvitec.joke.util.DensityUtil;
import cn.pelvitec.joke.util.FLASharedPreferences;
import cn.pelvitec.joke.util.Utils;

/**
 * Sets up what every screen and service reads before any of them starts: the preferences, the
 * density helper and the saved day or night mode.
 */
public class JokeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FLASharedPreferences.init(this);
		DensityUtil.init(this);
		NightModeChangeController.sDay = !Utils.getBooleanPrefValue(FlASharePreferenceKeys.sKeysNightMode,
				FLASharedPreferences.getSingleton(), false);
	}
}
