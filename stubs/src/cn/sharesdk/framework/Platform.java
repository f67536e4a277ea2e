// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a share is accepted and sent nowhere.
package cn.sharesdk.framework;

import java.util.HashMap;

/** A share target. */
public abstract class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Reports the share as done at once, with the params as the result. */
	public void share(ShareParams sp) {
		// Nothing is sent and the listener hears back on the calling thread, unlike ShareSDK,
		// which sends the share to the platform and reports its outcome later.
		listener.onComplete(this, ACTION_SHARE, sp.toMap());
	}

	/** What to share, kept in a map. */
	public static class ShareParams {
		private final HashMap<String, Object> map = new HashMap<String, Object>();

		public void setText(String text) {
			map.put("text", text);
		}

		public void setTitle(String title) {
			map.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			map.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			map.put("url", url);
		}

		public void setImagePath(String imagePath) {
			map.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			map.put("imageUrl", imageUrl);
		}

		public void setShareType(int shareType) {
			map.put("shareType", shareType);
		}

		public void setLatitude(float latitude) {
			map.put("latitude", latitude);
		}

		public void setLongitude(float longitude) {
			map.put("longitude", longitude);
		}

		public void setComment(String comment) {
			map.put("comment", comment);
		}

		public void setSite(String site) {
			map.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			map.put("siteUrl", siteUrl);
		}

		public HashMap<String, Object> toMap() {
			return map;
		}
	}
}
