package cn.pelvitec.joke.share;

import android.content.Context;
import android.text.TextUtils;

import cn.pelvitec.joke.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

public class QZoneShare extends Share {
	private QZone mQZone;

	public QZoneShare(Context context) {
		init(context);
	}

	@Override
	public Platform createPlatform() {
		if (mQZone == null)
			mQZone = (QZone) ShareSDK.getPlatform(mContext, QZone.NAME);
		return mQZone;
	}

	@Override
	public void sendShareContent(ShareContent shareContent) {
		Platform.ShareParams sp = parseShareParams(shareContent);
		mQZone.setPlatformActionListener(this);
		mQZone.share(sp);
	}

	@Override
	public void release() {
		mQZone = null;
		mContext = null;
	}

	@Override
	public Platform getSharePlatform() {
		return mQZone == null ? createPlatform() : mQZone;
	}

	/**
	 * ShareContent -> ShareParams: title, link, text, the network image, and the app as the site.
	 */
	@Override
	public Platform.ShareParams parseShareParams(ShareContent shareContent) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareContent.title);
		sp.setTitleUrl(shareContent.titleUrl);
		sp.setText(shareContent.shareText);
		if (!TextUtils.isEmpty(shareContent.imageUrl))
			sp.setImageUrl(shareContent.imageUrl);
		sp.setSite(mContext.getString(R.string.app_name));
		sp.setSiteUrl(shareContent.titleUrl);
		return sp;
	}
}
