/*
 * Shows a paged, pull-to-refresh list of picture items in one tab, fetching each page with a GET
 * request and appending the parsed items to the inherited jokeList behind the adapter.
 * getNewJokeList sends the page named by pageIndex, and requestSuccess or requestFail for that
 * request key then clears the in-flight flag isRequstEnd, advances pageIndex or sets isEnd, and
 * updates the footer and loading bar. Pull-to-refresh and setImageType restart from page 1, and
 * reaching the last item asks for the next page unless isEnd is set. Page 1 results replace the
 * list and are written to the JSON cache under this tab's index. GIF playback in the adapter runs
 * only while the list is not scrolling.
 */
package cn.pelvitec.joke.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.pelvitec.joke.JokeSingleActivity;
import cn.pelvitec.joke.R;
import cn.pelvitec.joke.adapters.PicBlogAdapter;
import cn.pelvitec.joke.data.BasicJokeInfo;
import cn.pelvitec.joke.data.JokeSimpleData;
import cn.pelvitec.joke.enums.JokeImageTopicType;
import cn.pelvitec.joke.lib.LoadingBarController;
import cn.pelvitec.joke.lib.PullListviewFooter;
import cn.pelvitec.joke.offline.JsonUtils;
import cn.pelvitec.joke.util.ToastMaker;
import cn.pelvitec.joke.util.net.BasicRequestParams;
import cn.pelvitec.joke.util.net.METHOD;
import cn.pelvitec.joke.util.net.RequestCallBackDelegate;
import cn.pelvitec.joke.util.net.RequestHelper;
import cn.pelvitec.joke.util.net.RequestKey;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicJokeFragment extends NewJokeFragment implements RequestCallBackDelegate, AbsListView.OnScrollListener {
	RequestHelper requestHelperJoke;
	/**
	 * Threshold for a full page: a reply with fewer items than this marks the end of the list.
	 */
	int PER_PAGE_COUNT = 2;
	String pCallback = "";
	String TAG = PicJokeFragment.class.getSimpleName();

	@Override
	public int getTabIndex() {
		// Also used as the cache slot when page 1 is written by JsonUtils.writeJsonCache.
		return 2;
	}

    public View onCreateView(
    		LayoutInflater inflater,
    		ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater,container, savedInstanceState);
    	// Relies on lv being available once the parent's onCreateView has returned, so this must
    	// follow the super call.
    	lv.setOnScrollListener(this);
    	return view;
  }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity aty) {
		super.onAttach(aty);
	}

	@Override
	public void setImageType(JokeImageTopicType imgType) {
		if (jokeList != null) {
			if (mLoadingBarController != null) {
				mLoadingBarController.setState(LoadingBarController.STATE.loading);
			}
			pageIndex = 1;
			getNewJokeList();
		}
	}

	/**
	 * Does nothing while isRequstEnd is false, so a request already in flight keeps load-more
	 * calls from overlapping. Only key-16 success or failure, or onRefresh cancelling the request,
	 * sets it back to true.
	 */
	@Override
	public void getNewJokeList() {
		Log.d(TAG + "2", "getLu2WallList  page=" + pageIndex);
		if (isRequstEnd) {
			isRequstEnd = false;
			requestHelperJoke = new RequestHelper(mContext, RequestKey.REQUEST_GET_PIC, this, true);
			requestHelperJoke.reqMethod = METHOD.GET;
			BasicRequestParams params = new BasicRequestParams(mContext);
			params.put("pn", "" + pageIndex);
			params.put("data", "list");
			params.put("type", "pic");
			requestHelperJoke.requestWithParam(params);
			if (mFooter != null) {
				// Page 1 keeps the footer clickable while the loading bar shows progress; later
				// pages show progress in the footer itself.
				if (pageIndex == 1) {
					mFooter.setState(PullListviewFooter.FOOTER_STATE.toclick);
				} else {
					mFooter.setState(PullListviewFooter.FOOTER_STATE.loading);
				}
			}
		}
	}

	@Override
	public void requestSuccess(int requestKey, JSONArray resultJsonArray) {
		if (requestKey == RequestKey.REQUEST_GET_PIC) {
			// Cleared first so that a later load-more or refresh can send again even if parsing
			// below throws.
			isRequstEnd = true;
			if (lv.isRefreshing()) {
				lv.onRefreshComplete();
			}

			// A page 1 reply replaces the list instead of appending to it, and only page 1 is
			// cached.
			if (pageIndex == 1) {
				jokeList.clear();
				JsonUtils.writeJsonCache(mActivity, resultJsonArray.toString(), getTabIndex());
			}

			List<JokeSimpleData> newAddlist = new ArrayList<JokeSimpleData>();
			int size = resultJsonArray.length();
			Log.d(TAG, "REQUEST_GET_LUDIAN_LIST size is " + size);
			// Trace: page 1 returns 2 items, so pageIndex becomes 2 and no ad is added; page 2
			// returns 2, so pageIndex becomes 3 and an ad goes in before them; a page of 1 item
			// leaves pageIndex unchanged and stops further loads.
			if (size < PER_PAGE_COUNT) {
				isEnd = true;
				mFooter.setState(PullListviewFooter.FOOTER_STATE.nothing);
			} else {
				pageIndex++;
				isEnd = false;
				mFooter.setState(PullListviewFooter.FOOTER_STATE.toclick);
			}
			// beyond the first pages an ad placeholder is inserted before the new items
			if (pageIndex > 2) {
				JokeSimpleData ads = new JokeSimpleData();

				ads.isAds = true;
				jokeList.add(ads);
				newAddlist.add(ads);
				Log.d(PicBlogAdapter.TAG, "ads.isAds = true;");
			}
			setRequestSize(size);
			for (int i = 0; i < size; i++) {
				try {
					JokeSimpleData data = new JokeSimpleData();
					JSONObject oJson = resultJsonArray.getJSONObject(i);
					String words = oJson.getString("title");
					String au_id = oJson.getString("id");
					String uname = oJson.optString("from");
					
					// getString and getInt throw when the field is missing or of the wrong type,
					// so such an item is skipped by the catch below; "from" and "img" are
					// optional.
					int vote_up = oJson.getInt("vote_up");
					int vote_down = oJson.getInt("vote_down");

					if(!TextUtils.isEmpty(oJson.optString("img")))
					{
						data.imgList =  new ArrayList<String>();
						data.imgList.add(oJson.getString("img"));	
					}
					
					data.words = words;
					data.auId = au_id;
					data.words = words;
					data.uName = uname;
					
					data.voteUp = vote_up;
					data.voteDown = vote_down;
					data.shareurl = "http://www.share-host.example/?item=" + au_id;

					jokeList.add(data);
					newAddlist.add(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only true when every item failed to parse and no ad was added, so the footer is
			// disabled rather than left clickable.
			if (size != 0 && newAddlist.size() == 0) {
				mFooter.setState(PullListviewFooter.FOOTER_STATE.disabled);
			}
			adapter.notifyDataSetChanged();
			mLoadingBarController.setState(LoadingBarController.STATE.success);
		} else {
			// Replies for other request keys are handled by the parent.
			super.requestSuccess(requestKey, resultJsonArray);
		}
	}

	@Override
	public void requestSuccess(int requestKey, JSONObject resultJson) {
		super.requestSuccess(requestKey, resultJson);
	}

	@Override
	public void requestFail(int requestKey, String error) {
		// The parent sees every failure first; the refresh indicator is closed whatever the key.
		super.requestFail(requestKey, error);
		if (lv.isRefreshing()) {
			lv.onRefreshComplete();
		}
		if (requestKey == RequestKey.REQUEST_GET_PIC) {
			isRequstEnd = true;
			// On page 1, already-shown items keep the success state; isEnd stops load-more until a
			// refresh, and toast errors are swallowed.
			if (pageIndex == 1) {
				if (jokeList.size() > 0) {
					mLoadingBarController.setState(LoadingBarController.STATE.success);
				} else {
					mLoadingBarController.setState(LoadingBarController.STATE.fail);
				}
				adapter.notifyDataSetChanged();
				isEnd = true;
				if (mFooter != null) {
					mFooter.setState(PullListviewFooter.FOOTER_STATE.disabled);
				}
				if (mActivity != null) {
					try {
						ToastMaker.showToastShort(mActivity, R.string.pull_refresh_fail);
					} catch (Exception e) {
					}
				}
			} else {
				// pageIndex was not advanced, so the next load-more asks for the same page again.
				if (mFooter != null) {
					mFooter.setState(PullListviewFooter.FOOTER_STATE.toclick);
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mLoadingBarController.setState(LoadingBarController.STATE.loading);
		pageIndex = 1;
		// A later page still loading is cancelled, so that page 1 goes out now.
		if (!isRequstEnd) {
			// requestHelperJoke is always assigned whenever getNewJokeList clears isRequstEnd, so
			// it is set here.
			requestHelperJoke.requestCancel();
			isRequstEnd = true;
		}
		getNewJokeList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLastItemVisible() {
		// isEnd is set by a short page or a failed page 1, and is cleared only by a later full
		// page.
		if (!isEnd) {
			getNewJokeList();
		}
	}

	@Override
	public void shareClick(JokeSimpleData data) {
		super.shareClick(data);
	}

	@Override
	public void dingClick(View view, JokeSimpleData data) {
		// ding has an empty body, so up and down votes currently have no effect.
		ding(view, true, data);
	}

	@Override
	public void caiClick(View view, JokeSimpleData data) {
		ding(view, false, data);
	}


	@Override
	public void imageClick(final JokeSimpleData data) {
		Intent singleIntent = new Intent(mActivity, JokeSingleActivity.class);
    	singleIntent.putExtra("id", data.auId);
    	singleIntent.putExtra("title", data.words);
    	singleIntent.putExtra("author", data.auId);
    	singleIntent.putExtra("from_new", sFromPic);
    	// Needs an item with at least one image, since imgList is created only when "img" was
    	// non-empty.
    	singleIntent.putExtra("image_url", data.imgList.get(0));
    	singleIntent.putExtra("text_only", false);
    	getActivity().startActivity(singleIntent);
	}

	@Override
	public void onDataLoaded(int resultcode, List<? extends BasicJokeInfo> items, Object tag) {

	}

	void ding(View view, boolean isDing, final JokeSimpleData bean) {
	}

    @Override
    public void rewardClick(View view, JokeSimpleData data) {
    }

	@Override
	public void textClick(JokeSimpleData data) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Any non-idle state, touch scrolling or fling, pauses GIFs; they resume once scrolling
        // stops.
        switch (scrollState) 
    	{
	        // 当不滚动时　
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
	        	adapter.startGIF();
	        	break;
	        default:
	        	adapter.stopGIF();
	        	break;
    	}
	}
}
