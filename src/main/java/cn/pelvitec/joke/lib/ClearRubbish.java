/*
 * Deletes cached and offline data on a background thread, then reports completion through a
 * listener. start stores the context and listener in fields and launches the worker thread. The
 * thread recursively deletes three directory trees in turn and then calls onClearFinish. That
 * callback therefore runs on the worker thread, not on the thread that called start.
 */
package cn.pelvitec.joke.lib;

import android.content.Context;
import android.text.TextUtils;

import cn.pelvitec.joke.offline.JsonUtils;
import cn.pelvitec.joke.util.image.DiskLruCache;

import java.io.File;

public class ClearRubbish
{
	private Context mContext;

	private IClearProcessListener mIClearProcessListener;

	public void start(Context context, IClearProcessListener clearProcessListener)
	{
		mContext = context;
		mIClearProcessListener = clearProcessListener;

		new ClearRubbishThread().start();
	}

	public class ClearRubbishThread extends Thread
	{
		public ClearRubbishThread()
		{
			super("ClearRubbishThread");
		}

		@Override
		public void run()
		{
			super.run();

			File file = DiskLruCache.getDiskCacheDir(mContext, "http");

			// 清除应用数据目录
			clear(mContext.getCacheDir().getParentFile().getAbsolutePath());
			// 清除http的缓存
			clear(file.getParentFile().getAbsolutePath());
			// 清楚离线文件
			clear(JsonUtils.getDirPath(mContext));

			// 清理完之后回调
			mIClearProcessListener.onClearFinish();
		}

		/**
		 * Deletes depth-first, so each folder's children go before the folder itself and delete
		 * runs on an emptied folder; the results of File.delete are ignored, and an empty or
		 * missing path returns at once.
		 */
		public void clear(String filepath)
		{
			if (TextUtils.isEmpty(filepath))
			{
				return;
			}
			File file = new File(filepath);
			if (!file.exists())
			{
				return;
			}
			if (file.isDirectory())
			{
				String[] list = file.list();
				if (list != null && list.length > 0)
				{
					for (String fileNameString : list)
					{
						File f = new File(filepath, fileNameString);
						clear(f.getAbsolutePath());
					}
				}
				file.delete();
			} else
			{
				file.delete();
			}
		}
	}

	public interface IClearProcessListener
	{
		void onClearFinish();
	}
}
