// Stand-in for ShareSDK (cn.sharesdk.wechat.moments.WechatMoments).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/** The WeChat Moments share platform. */
public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
