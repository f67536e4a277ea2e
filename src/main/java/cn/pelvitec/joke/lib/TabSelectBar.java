/*
 * A four-tab bar inflated from a layout into this LinearLayout, where the selected tab is marked
 * by the view's selected flag and a distinct text color. Colors come from
 * NightModeChangeController.sDay at construction and again when initNightModeTextColor is called.
 * A tap maps the tab's id to an index and goes through selectOne, which moves the selection and
 * reports it to an AdapterView.OnItemSelectedListener with a null parent. The two-argument
 * selectOne can skip the listener and changes only the selected flag, leaving text colors as they
 * were.
 */
package cn.pelvitec.joke.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelvitec.joke.R;

public class TabSelectBar extends LinearLayout implements View.OnClickListener
{
	private static final int TAB_NUM = 4;
	private TextView[] mTextViews;

	private int mColorSelected;
	private int mColorUnSelected;

	private AdapterView.OnItemSelectedListener mItemSelectedListener;

	public TabSelectBar(Context context, AttributeSet attri)
	{
		super(context, attri);
		init(context);
	}

	public TabSelectBar(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		inflate(context, R.layout.tab_bar, this);
		findView();
		addListeners();
		initColor();
	}

	private void findView()
	{
		mTextViews = new TextView[TAB_NUM];
		int i = 0;
		mTextViews[i++] = (TextView) findViewById(R.id.tab_one);
		mTextViews[i++] = (TextView) findViewById(R.id.tab_two);
		mTextViews[i++] = (TextView) findViewById(R.id.tab_three);
		mTextViews[i++] = (TextView) findViewById(R.id.tab_four);

		for (int j = 0; j < TAB_NUM; j++)
		{
			mTextViews[j].setTag(j);
		}

	}

	private void addListeners()
	{
		for (int i = 0; i < TAB_NUM; i++)
		{
			mTextViews[i].setOnClickListener(this);
		}
	}

	private void initColor()
	{
		if (NightModeChangeController.sDay)
		{
			mColorSelected = getResources().getColor(R.color.day_top_selected);
			mColorUnSelected = getResources().getColor(R.color.day_top_normal);
		} else
		{
			mColorSelected = getResources().getColor(R.color.night_top_selected);
			mColorUnSelected = getResources().getColor(R.color.night_top_normal);
		}
		// Tab 0 starts selected, and only its color is set here, so the other tabs keep their
		// layout colors until a selection change or initNightModeTextColor.
		mTextViews[0].setTextColor(mColorSelected);
		mTextViews[0].setSelected(true);
	}

	@Override
	public void onClick(View view)
	{
		// An unknown id leaves i at 0, which selects the first tab.
		int i = 0;
		switch (view.getId())
		{
			case R.id.tab_one :
				i = 0;
				break;
			case R.id.tab_two :
				i = 1;
				break;
			case R.id.tab_three :
				i = 2;
				break;
			case R.id.tab_four :
				i = 3;
				break;
		}
		selectOne(i);
	}

	public int getSelectPosition()
	{
		for (int i = 0; i < TAB_NUM; i++)
		{
			if (mTextViews[i].isSelected())
			{
				return i;
			}
		}
		// When no tab is selected this returns 0, so index 0 is treated as the current tab.
		return 0;
	}

	public void selectOne(int position)
	{
		int pos = getSelectPosition();
		// Selecting the current tab does nothing, not even a listener call.
		if (pos == position)
		{
			return;
		}
		// Out-of-range positions are ignored; for example, with tab 1 selected, selectOne(3) gives
		// tab 1 the unselected color, gives tab 3 the selected color, then reports position 3 with
		// tab 3's view id.
		if (position >= 0 && position < TAB_NUM)
		{
			if (mTextViews[pos] != null)
			{
				mTextViews[pos].setTextColor(mColorUnSelected);
				mTextViews[pos].setSelected(false);
			}
			if (mTextViews[position] != null)
			{
				mTextViews[position].setTextColor(mColorSelected);
				mTextViews[position].setSelected(true);
			}
			if (mItemSelectedListener != null)
			{
				mItemSelectedListener.onItemSelected(null, mTextViews[position], position, mTextViews[position].getId());
			}
		}
	}

	public void initNightModeTextColor()
	{
		if (NightModeChangeController.sDay)
		{
			mColorSelected = getResources().getColor(R.color.day_top_selected);
			mColorUnSelected = getResources().getColor(R.color.day_top_normal);
		} else
		{
			mColorSelected = getResources().getColor(R.color.night_top_selected);
			mColorUnSelected = getResources().getColor(R.color.night_top_normal);
		}

		int pos = getSelectPosition();
		if (pos >= 0 && pos < TAB_NUM)
		{
			// 更新
			for (int i = 0; i < TAB_NUM; i++)
			{
				if (i == pos)
				{
					mTextViews[i].setTextColor(mColorSelected);
				} else
				{
					mTextViews[i].setTextColor(mColorUnSelected);
				}
			}
		}
	}

	public void selectOne(int position, boolean notifyListener)
	{
		int pos = getSelectPosition();
		if (pos == position)
		{
			return;
		}
		if (position >= 0 && position < TAB_NUM)
		{
			// Only the selected flags change here; colors stay until initNightModeTextColor
			// recolors by the selected flag.
			if (mTextViews[pos] != null)
			{
				mTextViews[pos].setSelected(false);
			}
			if (mTextViews[position] != null)
			{
				mTextViews[position].setSelected(true);
			}
			if (mItemSelectedListener != null && notifyListener)
			{
				mItemSelectedListener.onItemSelected(null, mTextViews[position], position, mTextViews[position].getId());
			}
		}
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener selectedListener)
	{
		mItemSelectedListener = selectedListener;
	}

	public int getTabNum()
	{
		return TAB_NUM;
	}

}
