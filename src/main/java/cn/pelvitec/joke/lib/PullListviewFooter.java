/*
 * Manages a load-more footer on a ListView with four states, each shown by its own child view.
 * addFootView inflates the footer, finds its children and attaches it to the list; until then
 * setState only records the state. Tapping the click-to-load view switches to loading and calls
 * the listener's loadmore.
 */
package cn.pelvitec.joke.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.pelvitec.joke.R;

/* 主要用来处理footer的状态 */
public class PullListviewFooter implements View.OnClickListener
{
	public enum FOOTER_STATE
	{
		toclick, loading, disabled, nothing
	};

	ListView mListView;
	// 底部view
	View footView;
	// 底部 button
	View toClickView;

	// 底部加载中view
	View loadingView;

	// 没有更多数据了
	View nothingView;
	// disable状态
	View disableView;

	// 未加载状态
	FOOTER_STATE state = FOOTER_STATE.toclick;
	private LayoutInflater inflater;

	private Context mContext;
	private DoActionListener mDoActionListener;

	public PullListviewFooter(ListView listview, Context context, DoActionListener listener)
	{
		this.mListView = listview;
		this.mContext = context;
		this.mDoActionListener = listener;
	}

	public FOOTER_STATE getState()
	{
		return this.state;
	}

	// 根据状态显示对应的footer view
	public void setState(FOOTER_STATE pstate)
	{
		// The state is stored even when no footer exists yet, so getState still reflects it.
		this.state = pstate;
		if (footView != null)
		{
			// All four children are hidden first so that exactly one is visible afterwards;
			// disabled, the one state not named below, falls to the last branch.
			footView.setVisibility(View.VISIBLE);
			disableView.setVisibility(View.GONE);
			nothingView.setVisibility(View.GONE);
			toClickView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);

			if (pstate == FOOTER_STATE.toclick)
			{ // 可以加载的状态，
				toClickView.setVisibility(View.VISIBLE);
			} else if (pstate == FOOTER_STATE.loading)
			{ // 加载数据的状态
				loadingView.setVisibility(View.VISIBLE);
			} else if (pstate == FOOTER_STATE.nothing)
			{// 没有数据的状态
				nothingView.setVisibility(View.VISIBLE);
			} else
			{// 禁止加载的状态
				disableView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void addFootView()
	{
		// With a null context nothing is created and footView stays null, so setState and
		// getFootview see no footer.
		if (mContext != null)
		{
			inflater = LayoutInflater.from(mContext);
			footView = inflater.inflate(R.layout.layout_load_more, null);
			toClickView = footView.findViewById(R.id.tv_click_loadmore);
			loadingView = footView.findViewById(R.id.layout_loading);
			nothingView = footView.findViewById(R.id.tv_nothing);
			disableView = footView.findViewById(R.id.tv_disable);
			toClickView.setClickable(true);
			toClickView.setOnClickListener(this);
			mListView.addFooterView(footView);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_click_loadmore)
		{
			setState(FOOTER_STATE.loading);
			mDoActionListener.loadmore();
		}
	}

	public View getFootview()
	{
		return this.footView;
	}

	public interface DoActionListener
	{
		public void loadmore();
	}
}
