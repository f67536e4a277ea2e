/*
 * Shares a ShareContent to WeChat chats through ShareSDK's Wechat platform. createPlatform fetches
 * the platform once and caches it, getSharePlatform and sendShareContent reuse it, and release
 * drops it together with the context. parseShareParams builds generic ShareParams whose type ends
 * up as plain text unless an image URL is present.
 */
package cn.pelvitec.joke.share;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class WeChatShare extends Share implements IShare {
	
	private Wechat mWechat;
	
	public WeChatShare(Context context){
		init(context);
	}
	@Override
	public Platform createPlatform() {
		if(mWechat == null)
			mWechat = (Wechat)ShareSDK.getPlatform(mContext, "Wechat");
		return mWechat;
	}

	@Override
	public void sendShareContent(ShareContent shareContent) {
		Platform.ShareParams sp = parseShareParams(shareContent);
		
		// Reads the cached field without going through getSharePlatform, so the platform must have
		// been created first.
		mWechat.setPlatformActionListener(this);
		mWechat.share(sp);
	}
	@Override
	public void release() {
		mWechat = null;
		mContext = null;
	}
	@Override
	public Platform getSharePlatform() {
		return mWechat == null ? createPlatform() : mWechat;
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
		
		// With no image URL the type from getShareType is replaced by SHARE_TEXT.
		if(TextUtils.isEmpty(shareContent.imageUrl)){	//纯文字
			sp.setShareType(Platform.SHARE_TEXT);
		}else{		//有图
			// With an image URL, titleUrl becomes the link and a local path wins over the URL: if
			// both imagePath and imageUrl are set, only the local file is sent. An imagePath with
			// no imageUrl is ignored, because that case takes the text branch.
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
