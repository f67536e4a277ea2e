// Stand-in for ShareSDK (cn.sharesdk.renren.Renren).
package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

/** The Renren share platform. */
public class Renren extends Platform {
	public static final String NAME = "Renren";

	@Override
	public String getName() {
		return NAME;
	}
}
