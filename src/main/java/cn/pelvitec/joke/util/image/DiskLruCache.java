package cn.pelvitec.joke.util.image;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;

import android.content.Context;

/**
 * Where downloaded images are kept on disk: one file per URL in a folder of the app's cache.
 */
public class DiskLruCache {

	/**
	 * The cache folder with the given name inside the app's external cache directory, where other
	 * apps (the share targets) can read the images.
	 */
	public static File getDiskCacheDir(Context context, String name) {
		return new File(context.getExternalCacheDir(), name);
	}

	/**
	 * The file path that holds the image of url in dir, named by the MD5 of the url.
	 */
	public static String createFilePath(File dir, String url) {
		return dir.getAbsolutePath() + File.separator + DigestUtils.md5Hex(url);
	}
}
