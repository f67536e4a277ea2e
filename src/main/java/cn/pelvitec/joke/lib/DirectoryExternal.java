package cn.pelvitec.joke.lib;

import android.os.Environment;

/**
 * Folders the app keeps on external storage.
 */
public class DirectoryExternal
{
	/**
	 * The folder that downloaded GIFs are cached in; it may not exist yet.
	 */
	public static String getGifCacheDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/pelvitec_joke/gif";
	}
}
