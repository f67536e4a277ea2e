package cn.pelvitec.joke.share;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.pelvitec.joke.R;
import cn.pelvitec.joke.util.ToastMaker;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Base of the ShareSDK targets: keeps the context, picks the share type and tells the user the
 * result.
 */
public abstract class Share implements IShare, PlatformActionListener {

	protected Context mContext;

	/**
	 * Keeps the context and looks the platform up, so sendShareContent can use it.
	 */
	protected void init(Context context) {
		mContext = context;
		createPlatform();
	}

	public abstract Platform createPlatform();

	public abstract void release();

	public abstract Platform getSharePlatform();

	public abstract Platform.ShareParams parseShareParams(ShareContent shareContent);

	/**
	 * An image when there is one, else a web page when there is a link, else text.
	 */
	protected int getShareType(ShareContent shareContent) {
		if (!TextUtils.isEmpty(shareContent.imageUrl) || !TextUtils.isEmpty(shareContent.imagePath))
			return Platform.SHARE_IMAGE;
		if (!TextUtils.isEmpty(shareContent.titleUrl))
			return Platform.SHARE_WEBPAGE;
		return Platform.SHARE_TEXT;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		showResult(R.string.share_completed);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		showResult(R.string.share_failed);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		showResult(R.string.share_canceled);
	}

	/**
	 * Toasts the message on the UI thread; the platform may call back from any thread.
	 */
	private void showResult(final int resId) {
		final Context context = mContext;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastMaker.showToastShort(context, resId);
			}
		});
	}
}
