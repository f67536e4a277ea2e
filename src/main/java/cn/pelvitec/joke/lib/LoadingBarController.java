/*
 * Switches one status area between a loading indicator, a failure panel and hidden. setState first
 * makes the whole view visible, then on success hides it again, or shows one child and hides the
 * other.
 */
package cn.pelvitec.joke.lib;

import android.view.View;
import android.widget.TextView;

import cn.pelvitec.joke.R;

public class LoadingBarController
{
	public View loadingView;
	public View failView;
	public View wholeOne;
	public TextView refreshButton;

	public enum STATE
	{
		success, fail, loading
	};

	public LoadingBarController(View whole, View.OnClickListener onClickListener)
	{
		this.loadingView = whole.findViewById(R.id.layout_loading);
		this.failView = whole.findViewById(R.id.layout_load_fail);
		this.wholeOne = whole;
		this.refreshButton = (TextView) whole.findViewById(R.id.btn_refresh);
		// Only the refresh button gets the click listener, so the caller decides what a retry
		// does.
		refreshButton.setOnClickListener(onClickListener);
	}

	public void setState(STATE state)
	{
		wholeOne.setVisibility(View.VISIBLE);
		switch (state)
		{
			case success :
				wholeOne.setVisibility(View.GONE);
				break;
			case fail :
				failView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				break;
			case loading :
				loadingView.setVisibility(View.VISIBLE);
				failView.setVisibility(View.GONE);
				break;
			default :
				break;
		}
	}
}
