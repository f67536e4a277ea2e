/*
 * Keeps a process-wide registry of views that switch between day and night looks, and tells them
 * when the mode changes. getInstance lazily creates the single instance. Each view is added at
 * most once, matched by identity, and each new entry is switched at once to the current sDay mode.
 * notifyAllViews updates sDay, switches SETTING-page entries immediately, and posts the rest to
 * their own view after a staggered delay. The releasePageView and removeModeView methods drop
 * entries, and release clears everything and resets the instance.
 */
package cn.pelvitec.joke.lib;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import cn.pelvitec.joke.data.ModeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NightModeChangeController
{
	private static NightModeChangeController mModeChangeController;

	private static ArrayList<ModeView> list = new ArrayList<ModeView>();

	public static boolean sDay = true;

	private NightModeChangeController()
	{
	}

	public static NightModeChangeController getInstance()
	{
		if (mModeChangeController == null)
		{
			mModeChangeController = new NightModeChangeController();
			// The list is static, so a fresh instance starts from an empty registry rather than
			// one left by an earlier instance.
			list.clear();
		}
		return mModeChangeController;
	}

	/**
	 * @Title: addModeView
	 * @Description: 添加日间夜间模式view
	 * @param view
	 * @param resourceId
	 *            String
	 * @param page
	 */
	public void addModeView(final View view, String resourceId,
							ModeView.WO_PAGE page)
	{
		synchronized (list)
		{
			// 防止添加重复
			if (!containsModeView(view))
			{
				Log.d("NewJokeFragment", "addModeView");
				ModeView modeView = new ModeView("R.id." + resourceId, view,
						page);
				list.add(modeView);
				// The new entry is last in the list, so notifyNewOne applies the current mode to
				// it.
				notifyNewOne();
				Log.d("NightModeChangeController",
						"addModeView size is " + list.size());
			}
		}

	}

	public void addModeView(final View view, String resourceId)
	{
		synchronized (list)
		{
			// 防止添加重复
			if (!containsModeView(view))
			{
				Log.d("NewJokeFragment", "addModeView");
				ModeView modeView = new ModeView("R.id." + resourceId, view);
				list.add(modeView);
				notifyNewOne();
				Log.d("NightModeChangeController",
						"addModeView size is " + list.size());
			}
		}

	}

	/** 页面释放的时候调用，去掉list中page中的view **/
	public void releasePageView(List<View> views)
	{
		synchronized (list)
		{
			if (views == null || views.size() == 0)
			{
				return;
			}

			for (int i = 0; i < views.size(); i++)
			{
				View view = views.get(i);
				// getModeView returns the first match; because both add methods reject duplicates,
				// there is at most one.
				ModeView mv = getModeView(view);
				if (mv != null)
				{
					list.remove(mv);
				}
			}
		}
	}

	/** 页面释放的时候调用，去掉page的view **/
	public void releasePageView(ModeView.WO_PAGE page)
	{
		if (list == null || list.size() == 0)
		{
			return;
		}
		ModeView mv = null;
		// Walks backwards so that removing index i does not shift the entries still to be checked.
		for (int i = list.size() - 1; i >= 0; i--)
		{
			mv = list.get(i);
			if (mv.mPage == page)
			{
				list.remove(i);
			}
		}
	}

	public void release()
	{
		list.clear();
		mModeChangeController = null;
	}

	/**
	 * @Title: containsModeView
	 * @Description: 判断list中是否已经包含该view
	 * @param view
	 * @return boolean
	 */
	public boolean containsModeView(View view)
	{
		if (list != null && list.size() != 0)
		{
			for (ModeView mv : list)
			{
				if (mv.view == view)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @Title: getModeView
	 * @Description: 获取包含该view的modeview
	 * @param view
	 * @return ModeView
	 */
	public ModeView getModeView(View view)
	{
		if (list != null && list.size() != 0)
		{
			for (ModeView mv : list)
			{
				if (mv.view == view)
				{
					return mv;
				}
			}
		}
		return null;
	}

	public void removeModeView(final View view)
	{
		synchronized (list)
		{
			if (list != null && list.size() != 0)
			{
				// pos stays -1 when the view is not registered, so nothing is removed.
				int pos = -1;
				for (int i = 0; i < list.size(); i++)
				{
					if (list.get(i).view == view)
					{
						pos = i;
						break;
					}
				}
				Log.d(NightModeChangeController.class.getSimpleName(),
						String.format("pos is %d", pos));
				if (pos != -1)
				{
					list.remove(pos);
				}
			}
		}
	}

	public void notifyAllViews(final Activity activity, final boolean day)
	{
		synchronized (list)
		{
			sDay = day;
			for (int i = list.size() - 1; i >= 0; i--)
			{
				if (list.get(i).mPage == ModeView.WO_PAGE.SETTING)
				{
					list.get(i).onModeChange(day);
				} else
				{
					// 取当前项本身，延迟期间list可能已变化
					final ModeView modeView = list.get(i);
					// The delay is 200 to 490 ms in 10 ms steps, because nextInt(30) gives 0 to
					// 29; a draw of 7 gives 270 ms, so views change at slightly different times.
					int time = 200 + new Random().nextInt(30) * 10;
					View view = modeView.view;
					view.postDelayed(new Runnable()
					{
						public void run()
						{
							modeView.onModeChange(day);
						}
					}, time);

				}
			}
		}
	}

	/** 通知最新的view切换模式 **/
	public void notifyNewOne()
	{
		if (list == null || list.size() == 0)
		{
			return;
		}
		int size = list.size();
		list.get(size - 1).onModeChange(sDay);
	}
}
