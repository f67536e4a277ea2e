package cn.pelvitec.joke.util;

import android.content.Context;

/**
 * Converts dp to pixels with the screen density of the context given to init.
 */
public class DensityUtil {
	private static Context mContext;
	private static DensityUtil singleton;

	/**
	 * Needs init to have set mContext first.
	 */
	public static DensityUtil getSingleton() {
		if (singleton == null) {
			singleton = new DensityUtil();
		}
		return singleton;
	}

	public static void init(Context context) {
		DensityUtil.mContext = context;
	}

	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
