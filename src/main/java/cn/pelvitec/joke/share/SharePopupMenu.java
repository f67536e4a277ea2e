package cn.pelvitec.joke.share;

import android.view.View;

/**
 * Holds the callback of the share popup.
 */
public class SharePopupMenu {

	public interface OnItemClickListener {
		/**
		 * A target was chosen; share is ready to send and position is its place in the popup.
		 */
		void onItemClick(View v, IShare share, int position);
	}
}
