package cn.pelvitec.joke.share;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;

public class RenrenShare extends Share {
	private Renren mRenren;

	public RenrenShare(Context context) {
		init(context);
	}

	@Override
	public Platform createPlatform() {
		if (mRenren == null)
			mRenren = (Renren) ShareSDK.getPlatform(mContext, Renren.NAME);
		return mRenren;
	}

	@Override
	public void sendShareContent(ShareContent shareContent) {
		Platform.ShareParams sp = parseShareParams(shareContent);
		mRenren.setPlatformActionListener(this);
		mRenren.share(sp);
	}

	@Override
	public void release() {
		mRenren = null;
		mContext = null;
	}

	@Override
	public Platform getSharePlatform() {
		return mRenren == null ? createPlatform() : mRenren;
	}

	/**
	 * ShareContent -> ShareParams: title, link, text, the local image (else the network one) and
	 * the comment.
	 */
	@Override
	public Platform.ShareParams parseShareParams(ShareContent shareContent) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareContent.title);
		sp.setTitleUrl(shareContent.titleUrl);
		sp.setText(shareContent.shareText);
		if (!TextUtils.isEmpty(shareContent.imagePath))
			sp.setImagePath(shareContent.imagePath);
		else if (!TextUtils.isEmpty(shareContent.imageUrl))
			sp.setImageUrl(shareContent.imageUrl);
		if (!TextUtils.isEmpty(shareContent.comment))
			sp.setComment(shareContent.comment);
		return sp;
	}
}
