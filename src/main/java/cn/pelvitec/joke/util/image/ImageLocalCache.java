/*
 * Process-wide holder of two image fetchers, a small one for thumbnails and a big one sized from
 * the screen width, each with its own named ImageCache. The static context must be set before
 * construction, because both the small fetcher's field initializer and the constructor read it;
 * getSingleton and init do that first. getBitmap reads only the big fetcher's cache, memory first,
 * then disk.
 */
package cn.pelvitec.joke.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.pelvitec.joke.R;

public class ImageLocalCache {

	private static Context mContext;
	private static ImageLocalCache singlton;
	/**
	 * Runs before the constructor body, so mContext must already be non-null.
	 */
	private ImageFetcher mImageFetcherSmall = new ImageFetcher(mContext, 160);
	private ImageFetcher mImageFetcherBig;

	private ImageLocalCache() {
		mImageFetcherSmall.setImageCache(new ImageCache(mContext, new ImageCache.ImageCacheParams(
				"mImageFetcherSmall")));
		mImageFetcherSmall.setLoadingImage(R.drawable.ic_launcher);

		// The big fetcher's size is the screen width minus four times the list padding, used for
		// both width and height; e.g. 1080 px with 12 px padding gives 1080 - 48 = 1032.
		int w = mContext.getResources().getDisplayMetrics().widthPixels;
		int img_pad = (int) mContext.getResources().getDimension(R.dimen.image_list_padding_lr);
		w = w - img_pad * 4;
		mImageFetcherBig = new ImageFetcher(mContext, w, w);
		mImageFetcherBig.setImageCache(new ImageCache(mContext, new ImageCache.ImageCacheParams(
				"mImageFetcherBig")));
		mImageFetcherBig.setLoadingImage(android.R.color.transparent);
	}

	public void setLoadingImage(int res) {
		mImageFetcherBig.setLoadingImage(res);
	}

	public void setLoadingDefault() {
		mImageFetcherBig.setLoadingImage(R.drawable.ic_launcher);
	}

	/**
	 * Only the first context is kept, converted to the application context, and the instance is
	 * built on first call.
	 */
	public static ImageLocalCache getSingleton(Context context) {
		if (mContext == null)
			mContext = context.getApplicationContext();
		if (singlton == null)
			singlton = new ImageLocalCache();
		return singlton;
	}

	/**
	 * Unconditionally replaces the context, as given rather than its application context, and
	 * builds new fetchers, discarding the old instance.
	 */
	public static void init(Context context) {
		mContext = context;
		singlton = new ImageLocalCache();
	}

	public void loadImageSmall(String url, ImageView imageView) {
		mImageFetcherSmall.loadImage(url, imageView);
	}

	public void loadImageBig(String url, ImageView imageView) {
		mImageFetcherBig.loadImage(url, imageView);
	}

	/**
	 * Returns null when neither cache holds the URL or when a lookup throws.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		try {
			bitmap = mImageFetcherBig.getImageCache().getBitmapFromMemCache(url);
			if (bitmap == null) {
				bitmap = mImageFetcherBig.getImageCache().getBitmapFromDiskCache(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

}
