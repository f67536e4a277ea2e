/*
 * Shares a ShareContent to WeChat Moments through ShareSDK's WechatMoments platform, with this
 * object as the action listener. The platform instance is fetched lazily by createPlatform, cached
 * in a field, reused by sendShareContent and getSharePlatform, and cleared with the context by
 * release. parseShareParams fills title, text, link and image from the content, and the final
 * share type depends on whether an image URL is present.
 */
package cn.pelvitec.joke.share;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

public class WechatMomentShare extends Share implements IShare {
	private WechatMoments mWechatMoments;
	
	public WechatMomentShare(Context context){
		init(context);
	}
	
	@Override
	public Platform createPlatform() {
		if(mWechatMoments == null){
			mWechatMoments = (WechatMoments)ShareSDK.getPlatform(mContext, WechatMoments.NAME);
		}
		return mWechatMoments;
	}

	@Override
	public void sendShareContent(ShareContent shareContent) {
		Platform.ShareParams sp = parseShareParams(shareContent);
		
		// sendShareContent uses the field as it is, so it needs createPlatform or getSharePlatform
		// to have been called since the last release.
		mWechatMoments.setPlatformActionListener(this);
		mWechatMoments.share(sp);
	}

	@Override
	public void release() {
		mWechatMoments = null;
		mContext = null;
	}

	@Override
	public Platform getSharePlatform() {
		return mWechatMoments == null ? createPlatform() : mWechatMoments;
	}

	/**
	 * ShareContent -> ShareParams
	 * @param shareContent
	 * @return ShareParams
	 */
	@Override
	public Platform.ShareParams parseShareParams(ShareContent shareContent){
		Platform.ShareParams sp = new Platform.ShareParams();
		int shareType = getShareType(shareContent);
		sp.setShareType(shareType);
		if (!TextUtils.isEmpty(shareContent.title))
			sp.setTitle(shareContent.title);
		
		sp.setText(shareContent.shareText);
		
		// Without imageUrl the computed share type is overridden with SHARE_TEXT.
		if(TextUtils.isEmpty(shareContent.imageUrl)){	//纯文字
			sp.setShareType(Platform.SHARE_TEXT);
		}else{		//有图
			// When an image URL exists, the link comes from titleUrl, and a local imagePath is
			// preferred; for example content with both a path and a URL uploads only the local
			// file. A path given without a URL is dropped, because that content is sent as text.
			sp.setUrl(shareContent.titleUrl);
			if(!TextUtils.isEmpty(shareContent.imagePath)){	//本地图片
				sp.setImagePath(shareContent.imagePath);
				
			}else if(!TextUtils.isEmpty(shareContent.imageUrl)){	//网络图片
				sp.setImageUrl(shareContent.imageUrl);
			}
			
		}
		return sp;
	}

}
