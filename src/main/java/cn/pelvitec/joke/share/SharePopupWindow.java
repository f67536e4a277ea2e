package cn.pelvitec.joke.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.pelvitec.joke.R;

/**
 * The popup at the bottom of the screen that offers the share targets.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	/** The targets' views, in the order of their positions. */
	private static final int[] ITEMS = { R.id.share_sina, R.id.share_wechat,
			R.id.share_wechat_moments, R.id.share_qzone, R.id.share_renren };

	private final Context mContext;
	private final SharePopupMenu.OnItemClickListener mListener;

	public SharePopupWindow(Context context, SharePopupMenu.OnItemClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.share_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		mListener = listener;
		// A background lets a tap outside or the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		for (int id : ITEMS)
			getContentView().findViewById(id).setOnClickListener(this);
		getContentView().findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	/**
	 * Shows the popup at the bottom of the activity's window, offset by x and y.
	 */
	public void showAtLocation(int x, int y) {
		showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, x, y);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ITEMS.length; i++) {
			if (ITEMS[i] == v.getId()) {
				mListener.onItemClick(v, createShare(i), i);
				return;
			}
		}
		dismiss();
	}

	private IShare createShare(int position) {
		switch (position) {
		case 0:
			return new SinaShare(mContext);
		case 1:
			return new WeChatShare(mContext);
		case 2:
			return new WechatMomentShare(mContext);
		case 3:
			return new QZoneShare(mContext);
		default:
			return new RenrenShare(mContext);
		}
	}
}
