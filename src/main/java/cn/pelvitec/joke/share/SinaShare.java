/*
 * Shares a ShareContent to Sina Weibo through ShareSDK's SinaWeibo platform, with this object
 * registered as the platform's action listener. The platform sits in a field that createPlatform
 * fills and release clears along with the context, and getSharePlatform fetches it again when the
 * field is null.
 */
package cn.pelvitec.joke.share;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class SinaShare extends Share{
	private SinaWeibo	weibo;
	@Override
	public Platform createPlatform() {
		return weibo = (SinaWeibo)ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
	}

	public SinaShare(Context context){
		init(context);
	}

	@Override
	public void sendShareContent(ShareContent shareContent) {
		// Uses the cached field directly, so createPlatform or getSharePlatform must have run
		// since the last release.
		Platform.ShareParams sp = parseShareParams(shareContent);
		weibo.setPlatformActionListener(this);
		weibo.share(sp);
	}

	@Override
	public void release() {
		weibo = null;
		mContext = null;
	}

	@Override
	public Platform getSharePlatform() {
		return weibo == null ? createPlatform() : weibo;
	}

	/**
	 * ShareContent -> ShareParams
	 * @param shareContent
	 * @return ShareParams
	 */
	@Override
	public Platform.ShareParams parseShareParams(ShareContent shareContent){

		Platform.ShareParams sp = new SinaWeibo.ShareParams();

		if (!TextUtils.isEmpty(shareContent.shareText))
			sp.setText(shareContent.shareText);

		if (!TextUtils.isEmpty(shareContent.imagePath))
			sp.setImagePath(shareContent.imagePath);

		// A location is attached only when both coordinates are nonzero; for example latitude 30.5
		// with longitude 0 sends no position at all.
		if(shareContent.latitude != 0f && shareContent.lontitude != 0f){
			sp.setLongitude(shareContent.lontitude);
			sp.setLatitude(shareContent.latitude);
		}

		return sp;

	}

}
