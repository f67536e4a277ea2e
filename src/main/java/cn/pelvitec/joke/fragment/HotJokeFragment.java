/*
 * Loads the hot joke feed page by page into the list, adapter, footer and loading bar inherited
 * from NewJokeFragment. getNewJokeList sends a GET for pageIndex. requestSuccess or requestFail,
 * called back with the same request key, clears the in-flight flag, updates pageIndex, isEnd and
 * the footer, and refreshes the adapter. Pull-to-refresh and setImageType restart at page 1, and
 * onLastItemVisible asks for the next page until a short page sets isEnd. Scroll changes pause or
 * resume GIFs.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.pelvitec.joke.JokeSingleActivity;
import cn.pelvitec.joke.R;
import cn.pelvitec.joke.adapters.PicBlogAdapter;
import cn.pelvitec.joke.data.BasicJokeInfo;
import cn.pelvitec.joke.data.JokeSimpleData;
import cn.pelvitec.joke.enums.JokeImageTopicType;
import cn.pelvitec.joke.lib.LoadingBarController.STATE;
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

public class HotJokeFragment extends NewJokeFragment implements RequestCallBackDelegate,
		OnScrollListener {

	RequestHelper requestHelperJoke;
	/**
	 * Smallest page that keeps paging open: a response with fewer items, such as 1 or 0, sets
	 * isEnd.
	 */
	int PER_PAGE_COUNT = 2;
	String pCallback = "";

	String TAG = HotJokeFragment.class.getSimpleName();

	@Override
	public int getTabIndex() {
		return 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Registers this fragment for scroll events so that onScrollStateChanged can stop GIFs
		// while the list moves.
		lv.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setImageType(JokeImageTopicType imgType) {
		// imgType is not read. Any call with a list present shows the loading state and reloads
		// from page 1, subject to the in-flight guard in getNewJokeList.
		if (jokeList != null) {
			if (mLoadingBarController != null) {
				mLoadingBarController.setState(STATE.loading);
			}
			pageIndex = 1;
			getNewJokeList();
		}
	}

	@Override
	public void getNewJokeList() {
		Log.d(TAG + "2", "getLu2WallList  page=" + pageIndex);
		// isRequstEnd blocks overlapping requests; only the REQUEST_GET_SELECTED branches of
		// requestSuccess and requestFail, or onRefresh cancelling the request, reset it, so a call
		// made mid-request is dropped.
		if (isRequstEnd) {
			isRequstEnd = false;

			// The key is echoed back as requestKey and must match the case below.
			requestHelperJoke = new RequestHelper(mContext,
					RequestKey.REQUEST_GET_SELECTED, this,
					true);
			requestHelperJoke.reqMethod = METHOD.GET;
			BasicRequestParams params = new BasicRequestParams(mContext);

			// pn carries the page number starting at 1; pageIndex advances only in requestSuccess,
			// after a full page.
			params.put("pn", "" + pageIndex);
			params.put("data", "list");
			params.put("type", "jxnh");

			requestHelperJoke.requestWithParam(params);

			if (mFooter != null) {
				// On the first page the footer stays clickable; later pages show loading in the
				// footer.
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

		switch (requestKey) {
		case RequestKey.REQUEST_GET_SELECTED:
			isRequstEnd = true;

			if (lv.isRefreshing()) {
				lv.onRefreshComplete();
			}

			// Page 1 replaces the list and stores the raw array in the JSON cache under tab index
			// 1, so a refresh discards earlier pages.
			if (pageIndex == 1) {
				jokeList.clear();
				JsonUtils.writeJsonCache(mActivity,
						resultJsonArray.toString(), getTabIndex());

			}
			List<JokeSimpleData> newAddlist = new ArrayList<JokeSimpleData>();
			int size = resultJsonArray.length();
			Log.d(TAG, "REQUEST_GET_LUDIAN_LIST size is " + size);

			// For example, a 2-item reply to page 1 moves pageIndex to 2 and keeps paging open. A
			// 1-item reply leaves pageIndex at 1, sets isEnd and shows the nothing-more footer.
			if (size < PER_PAGE_COUNT) {
				isEnd = true;
				mFooter.setState(PullListviewFooter.FOOTER_STATE.nothing);
			} else {
				pageIndex += 1;
				isEnd = false;
				mFooter.setState(PullListviewFooter.FOOTER_STATE.toclick);
			}

			// pageIndex is already advanced here, so the first fetch gets no ad. Fetching page 2
			// moves pageIndex to 3 and puts one ad placeholder before that page's items, and each
			// later fetch does the same.
			if (pageIndex > 2) {
				JokeSimpleData ads = new JokeSimpleData();
				ads.isAds = true;
				jokeList.add(ads);
				newAddlist.add(ads);

				Log.d(PicBlogAdapter.TAG, "ads.isAds = true;");
			}

			setRequestSize(size);

			// Each object needs title, id, from, vote_up, vote_down and img; getString and getInt
			// throw on a missing key, and the catch skips only that item. An empty img leaves
			// imgList empty.
			for (int i = 0; i < size; i++) {
				try {
					JokeSimpleData data = new JokeSimpleData();
					JSONObject oJson = resultJsonArray.getJSONObject(i);

					String words = oJson.getString("title");
					String au_id = oJson.getString("id");
					String uname = oJson.getString("from");

					int vote_up = oJson.getInt("vote_up");
					int vote_down = oJson.getInt("vote_down");

					data.imgList = new ArrayList<String>();

					if (!TextUtils.isEmpty(oJson.getString("img")))
						data.imgList.add(oJson.getString("img"));

					data.words = words;
					data.auId = au_id;

					data.uName = uname;
					data.voteUp = vote_up;
					data.voteDown = vote_down;
					data.shareurl = "http://www.jokesite.example/?item=" + au_id;

					jokeList.add(data);
					newAddlist.add(data);
				} catch (Exception e) {
					continue;
				}
			}

			// Reached when the server returned items but none parsed and no ad was added; the
			// footer is disabled instead of being left clickable.
			if (size != 0 && newAddlist.size() == 0) {
				mFooter.setState(PullListviewFooter.FOOTER_STATE.disabled);
			}

			adapter.notifyDataSetChanged();

			mLoadingBarController.setState(STATE.success);

			break;
		default:
			super.requestSuccess(requestKey, resultJsonArray);
			break;

		}
	}

	@Override
	public void requestSuccess(int requestKey, JSONObject resultJson) {
		super.requestSuccess(requestKey, resultJson);
	}

	@Override
	public void requestFail(int requestKey, String error) {
		super.requestFail(requestKey, error);

		// The parent handles the failure first; the refresh spinner then stops for any key, not
		// only this feed.
		if (lv.isRefreshing()) {
			lv.onRefreshComplete();
		}

		switch (requestKey) {
		case RequestKey.REQUEST_GET_SELECTED:
			isRequstEnd = true;
			// A failed first page keeps any items already listed and reports success if some
			// remain. It sets isEnd so scrolling does not retry, leaving a refresh or setImageType
			// to start over.
			if (pageIndex == 1) {
				if (jokeList.size() > 0) {
					mLoadingBarController.setState(STATE.success);
				} else {
					mLoadingBarController.setState(STATE.fail);
				}

				adapter.notifyDataSetChanged();
				isEnd = true;

				if (mFooter != null)
					mFooter.setState(PullListviewFooter.FOOTER_STATE.disabled);

				if (mActivity != null) {
					try {
						ToastMaker.showToastShort(mActivity,
								R.string.pull_refresh_fail);
					} catch (Exception e) {

					}
				}

			} else {
				// The footer returns to clickable while pageIndex stays unchanged, so the next
				// request asks for the same page.
				if (mFooter != null)
					mFooter.setState(PullListviewFooter.FOOTER_STATE.toclick);
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mLoadingBarController.setState(STATE.loading);
		pageIndex = 1;
		// A later page still loading is cancelled, so that page 1 goes out now.
		if (!isRequstEnd) {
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
		// isEnd stops requests after a short page, and a request still in flight makes
		// getNewJokeList drop the call.
		if (!isEnd) {
			getNewJokeList();
		}
	}

	@Override
	public void shareClick(JokeSimpleData data) {
		super.shareClick(data);
	}

	@Override
	public void dingClick(View v, JokeSimpleData data) {
		ding(v, true, data);
	}

	@Override
	public void caiClick(View v, JokeSimpleData data) {
		ding(v, false, data);
	}

	@Override
	public void rewardClick(View v, JokeSimpleData data) {
	}

	void ding(View v, boolean isDing, JokeSimpleData data) {

	}

	@Override
	public void imageClick(JokeSimpleData data) {
		// Both the id and author extras carry auId. get(0) needs at least one image URL and throws
		// on an item whose imgList is empty.
		Intent intent = new Intent(mActivity, JokeSingleActivity.class);

		intent.putExtra("id", data.auId);
		intent.putExtra("title", data.words);
		intent.putExtra("author", data.auId);
		intent.putExtra("from_new", sFromHot);
		intent.putExtra("image_url", data.imgList.get(0));
		intent.putExtra("text_only", false);

		getActivity().startActivity(intent);
	}

	@Override
	public void textClick(JokeSimpleData data) {
	}

	@Override
	public void onDataLoaded(int resultcode, List<? extends BasicJokeInfo> list,
			Object tag) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// GIFs play only while the list is idle; any other scroll state stops them.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			adapter.startGIF();
		} else {
			adapter.stopGIF();
		}

	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	};
}
