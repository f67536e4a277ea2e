package cn.pelvitec.joke.util.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Loads images by URL into ImageViews: memory cache, then disk cache, then download, decoded
 * scaled to the fetcher's size off the UI thread.
 */
public class ImageFetcher {

	/** The URL each view asked for last, so a late result for an older request is dropped. */
	private static final Map<ImageView, String> sRequests = new WeakHashMap<ImageView, String>();

	private final int mImageWidth;
	private final int mImageHeight;
	private ImageCache mImageCache;
	private int mLoadingImage;

	public ImageFetcher(Context context, int size) {
		this(context, size, size);
	}

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/**
	 * Shows the loading image, then the image of url once it is loaded. Call on the UI thread.
	 */
	public void loadImage(final String url, final ImageView imageView) {
		sRequests.put(imageView, url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : mImageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			setBitmap(imageView, cached);
			return;
		}
		imageView.setImageResource(mLoadingImage);
		if (TextUtils.isEmpty(url))
			return;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread("ImageFetcher") {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null)
					return;
				mImageCache.addBitmapToMemCache(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(sRequests.get(imageView)))
							setBitmap(imageView, bitmap);
					}
				});
			}
		}.start();
	}

	/**
	 * Sets the bitmap; a view tagged "resize" gets the height that keeps the bitmap's aspect at
	 * the fetcher's width.
	 */
	private void setBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if ("resize".equals(imageView.getTag()) && params != null) {
			params.height = mImageWidth * bitmap.getHeight() / bitmap.getWidth();
			imageView.setLayoutParams(params);
		}
	}

	/**
	 * Downloads url to the disk cache if it is not there and decodes it; null on failure.
	 */
	private Bitmap load(String url) {
		File file = mImageCache.getDiskFile(url);
		try {
			if (!file.exists())
				download(url, file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= mImageWidth
				&& options.outHeight / (options.inSampleSize * 2) >= mImageHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * Writes url's body to a temporary file beside file and renames it, so file is never partial.
	 */
	private static void download(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		File tmp = File.createTempFile("download", null, file.getParentFile());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			out.close();
			out = null;
			tmp.renameTo(file);
		} finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
			conn.disconnect();
			tmp.delete();
		}
	}
}
