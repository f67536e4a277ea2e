// Stand-in for ShareSDK (cn.sharesdk.tencent.qzone.QZone).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/** The QZone share platform. */
public class QZone extends Platform {
	public static final String NAME = "QZone";

	@Override
	public String getName() {
		return NAME;
	}
}
