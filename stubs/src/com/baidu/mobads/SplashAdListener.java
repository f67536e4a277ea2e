// Stand-in for the Baidu mobile ads SDK (com.baidu.mobads.SplashAdListener).
package com.baidu.mobads;

/** Hears what became of a splash ad. */
public interface SplashAdListener {
	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(String reason);
}
