// Stand-in for the Baidu mobile ads SDK (com.baidu.mobads.SplashAd): there is no ad service here.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** A splash ad that always fails, reported on the main thread after the constructor returns. */
public class SplashAd {
	public SplashAd(Activity activity, ViewGroup parent, final SplashAdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed("no ad service");
			}
		});
	}
}
