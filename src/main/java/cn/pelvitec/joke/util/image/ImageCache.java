package cn.pelvitec.joke.util.image;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

/**
 * A memory cache of decoded bitmaps in front of the shared "http" disk cache.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> mMemCache;
	private final File mDiskDir;

	public ImageCache(Context context, ImageCacheParams params) {
		mDiskDir = DiskLruCache.getDiskCacheDir(context, "http");
		// Each cache may use an eighth of the heap.
		mMemCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemCache.get(url);
	}

	/**
	 * Decodes the downloaded file of url at full size; null when it is not on disk.
	 */
	public Bitmap getBitmapFromDiskCache(String url) {
		return BitmapFactory.decodeFile(getDiskFile(url).getPath());
	}

	void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemCache.put(url, bitmap);
	}

	/**
	 * The file that holds (or will hold) the image of url.
	 */
	File getDiskFile(String url) {
		return new File(DiskLruCache.createFilePath(mDiskDir, url));
	}

	/**
	 * Names a cache; the name is only a label, all caches share one disk folder.
	 */
	public static class ImageCacheParams {
		public final String name;

		public ImageCacheParams(String name) {
			this.name = name;
		}
	}
}
