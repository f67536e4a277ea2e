// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** Hands out the share platforms by name. */
public class ShareSDK {
	/** A new platform of that name, or null for an unknown name. */
	public static Platform getPlatform(Context context, String name) {
		switch (name) {
		case SinaWeibo.NAME:
			return new SinaWeibo();
		case Wechat.NAME:
			return new Wechat();
		case WechatMoments.NAME:
			return new WechatMoments();
		case QZone.NAME:
			return new QZone();
		case Renren.NAME:
			return new Renren();
		default:
			return null;
		}
	}
}
