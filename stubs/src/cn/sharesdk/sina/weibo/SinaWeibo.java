// Stand-in for ShareSDK (cn.sharesdk.sina.weibo.SinaWeibo).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/** The Sina Weibo share platform. */
public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	/** What to share on Sina Weibo. */
	public static class ShareParams extends Platform.ShareParams {
	}

	@Override
	public String getName() {
		return NAME;
	}
}
