/*
 * Shows a paged, pull-to-refresh list of jokes from the server, with a locally cached first page
 * shown first. onCreateView builds the list once and keeps the view in mWholeView, then
 * preloadData fills the list from the cache and requests page 1. getNewJokeList sends one GET at a
 * time, and requestSuccess or requestFail clears the in-flight flag, parses entries into jokeList,
 * advances pageIndex and sets the footer and loading bar. jokeList is the same list the adapter
 * shows, so every change is followed by notifyDataSetChanged. Item callbacks open a detail screen
 * or a share popup, whose selection is sent through onItemClick.
 */
package cn.pelvitec.joke.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelvitec.joke.JokeSingleActivity;
import cn.pelvitec.joke.R;
import cn.pelvitec.joke.adapters.PicBlogAdapter;
import cn.pelvitec.joke.adapters.PicBlogAdapter.ImageTopicAdapterListener;
import cn.pelvitec.joke.data.BasicJokeInfo;
import cn.pelvitec.joke.data.JokeSimpleData;
import cn.pelvitec.joke.enums.JokeImageTopicType;
import cn.pelvitec.joke.lib.LoadingBarController;
import cn.pelvitec.joke.lib.LoadingBarController.STATE;
import cn.pelvitec.joke.lib.NightModeChangeController;
import cn.pelvitec.joke.lib.PullListviewFooter;
import cn.pelvitec.joke.lib.PullListviewFooter.DoActionListener;
import cn.pelvitec.joke.lib.PullListviewFooter.FOOTER_STATE;
import cn.pelvitec.joke.offline.IDataConvertListener;
import cn.pelvitec.joke.offline.JsonUtils;
import cn.pelvitec.joke.share.IShare;
import cn.pelvitec.joke.share.QZoneShare;
import cn.pelvitec.joke.share.RenrenShare;
import cn.pelvitec.joke.share.ShareContent;
import cn.pelvitec.joke.share.SharePopupMenu.OnItemClickListener;
import cn.pelvitec.joke.share.SharePopupWindow;
import cn.pelvitec.joke.util.ToastMaker;
import cn.pelvitec.joke.util.image.DiskLruCache;
import cn.pelvitec.joke.util.net.BasicRequestParams;
import cn.pelvitec.joke.util.net.METHOD;
import cn.pelvitec.joke.util.net.RequestCallBackDelegate;
import cn.pelvitec.joke.util.net.RequestHelper;
import cn.pelvitec.joke.util.net.RequestKey;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewJokeFragment extends Fragment implements ImageTopicAdapterListener,
		RequestCallBackDelegate,
		OnRefreshListener<ListView>, OnLastItemVisibleListener,
		OnItemClickListener, IDataConvertListener,OnScrollListener {

	private String TAG = "NewJokeFragment";
	/**
	 * Only sFromNew is used here; it is passed as the "from_new" extra when opening the detail
	 * screen.
	 */
	public static final int sFromNew = 1;
	public static final int sFromHot = 2;
	public static final int sFromPic = 3;

	PullToRefreshListView lv;
	PicBlogAdapter adapter;
	List<JokeSimpleData> jokeList;
	/**
	 * Kept across onCreateView calls so that the list, adapter and scroll state survive view
	 * recreation.
	 */
	View mWholeView;
	TextView mTextForSize;
	public Activity mActivity;
	View mRefreshLayout;
	LoadingBarController mLoadingBarController;
	RequestHelper newJokeHelper;

	/**
	 * True after a short page or a failed first page; it stops onLastItemVisible from loading
	 * more.
	 */
	boolean isEnd;
	/**
	 * Next page number to request; it is advanced only after a full page arrives, so a failed page
	 * is retried with the same number.
	 */
	long pageIndex;
	PullListviewFooter mFooter;
	SharePopupWindow mSharePopupWindow;
	/**
	 * Item chosen in shareClick, read later in onItemClick when a share target is picked.
	 */
	JokeSimpleData mShareData;
	Handler mHandler;

	/**
	 * A response with fewer entries than this counts as the last page: 1 entry sets isEnd, while 2
	 * or more advance pageIndex.
	 */
	private final int PER_PAGE_COUNT = 2;

	/**
	 * Used as the slot key for JsonUtils cache reads and writes, so this list's cache lives under
	 * index 0.
	 */
	public int getTabIndex() {
		return 0;
	}

	/**
	 * Shows the count in the banner, then hides it 2000 ms later through mHandler. Nothing happens
	 * before the view exists or after detaching.
	 */
	protected void setRequestSize(int size) {
		if (getActivity() != null) {
			if (mTextForSize != null) {
				mTextForSize.setText(getActivity().getResources().getString(R.string.another_tweenty, size));
				mRefreshLayout.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mRefreshLayout.setVisibility(View.GONE);
					}
				}, 2000);
			}

		}
	}

	/**
	 * Shows the cached first page at once, then always requests page 1 to replace it. A missing
	 * cache or a parse failure of the whole array goes straight to the request.
	 */
	public void preloadData() {
		try {
			String lastContent = JsonUtils.readJsonCache(mActivity, getTabIndex());
			if (TextUtils.isEmpty(lastContent)) {
				pageIndex = 1;
				getNewJokeList();
				return;
			} else {
				JSONArray array = new JSONArray(lastContent);
				if (lv.isRefreshing()) {
					lv.onRefreshComplete();
				}
				List<JokeSimpleData> newAddlist = new ArrayList<JokeSimpleData>();

				// Cached entries replace whatever the list held.
				jokeList.clear();
				int size = array.length();
				mFooter.setState(FOOTER_STATE.toclick);
				// A malformed entry is skipped by the empty catch, so the list can hold fewer
				// entries than the array.
				for (int i = 0; i < size; i++) {
					try {
						JokeSimpleData data = new JokeSimpleData();

						JSONObject oJson = array.getJSONObject(i);
						String words = oJson.optString("title");
						String au_id = oJson.optString("id");
						String uname = oJson.optString("from");

						int vote_up = oJson.optInt("vote_up");
						int vote_down = oJson.optInt("vote_down");
						data.imgList = new ArrayList<String>();
						String imaUrl = oJson.optString("img");
						// An image URL is added only when present, so text-only jokes get an empty
						// imgList; imageClick relies on that for text_only.
						if (!TextUtils.isEmpty(imaUrl)) {
							data.imgList.add(getNotNullString(imaUrl));
						}

						String contentString = oJson.optString("content");
						data.words = getNotNullString(words);
						data.auId = getNotNullString(au_id);
						data.uName = getNotNullString(uname);
						data.voteUp = vote_up;
						data.voteDown = vote_down;
						data.content = getNotNullString(contentString);
						data.shareurl = "http://www.jokesite.example/?item=" + au_id;
						Log.d(TAG, "shareurl is " + data.shareurl);
						jokeList.add(data);
						newAddlist.add(data);

					} catch (Exception e) {

					}
				}

				// Entries were present but none parsed, so the footer is disabled.
				if (size != 0 && newAddlist.size() == 0) {
					mFooter.setState(FOOTER_STATE.disabled);
				}
				adapter.notifyDataSetChanged();
				mLoadingBarController.setState(STATE.success);

			}
		} catch (IOException e) {

		} catch (Exception e) {

		}
		// Reached after the cache is shown or after any exception above.
		pageIndex = 1;
		getNewJokeList();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for cache I/O, toasts and intents in the callbacks.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getNewJokeList builds its request with this context, so no request can go out before
		// onCreate.
		mContext = getActivity();
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		long start = System.currentTimeMillis();
		View view = inflater.inflate(R.layout.fragment_image_topic_list, container, false);
		// On recreation the cached view is detached from its old parent and returned; the fresh
		// inflation is then unused.
		if (mWholeView != null) {
			((ViewGroup) mWholeView.getParent()).removeView(mWholeView);
			view = mWholeView;
		} else {
			isEnd = false;
			pageIndex = 1;

			mTextForSize = (TextView) view.findViewById(R.id.fragment_image_title_textview);
			mRefreshLayout = view.findViewById(R.id.fragment_image_title_rl);

			// Each view is registered with NightModeChangeController under a string key.
			NightModeChangeController.getInstance().addModeView(mTextForSize, "fragment_image_title_textview");
			NightModeChangeController.getInstance().addModeView(mRefreshLayout, "fragment_image_title_rl");
			NightModeChangeController.getInstance().addModeView(mRefreshLayout.findViewById(R.id.iv_refresh_close),
					"iv_refresh_close");
			NightModeChangeController.getInstance().addModeView(view, "root_image_topic");

			lv = (PullToRefreshListView) view.findViewById(R.id.fitl_image_list);

			NightModeChangeController.getInstance().addModeView(lv, "fitl_image_list");

			lv.setOnRefreshListener(this);
			lv.setOnScrollListener(this);
			lv.setOnLastItemVisibleListener(this);
			// Created once; tapping it requests the page in pageIndex.
			if (mFooter == null) {
				mFooter = new PullListviewFooter(lv.getRefreshableView(), getActivity(), new DoActionListener() {

					@Override
					public void loadmore() {
						getNewJokeList();
					}

				});
				mFooter.addFootView();
			}

			// The adapter holds this same list, so clearing or adding here changes what is shown.
			jokeList = new ArrayList<JokeSimpleData>(50);

			adapter = new PicBlogAdapter(getActivity(), jokeList, this);
			lv.setAdapter(adapter);

			mWholeView = view;
			// The retry action resets to page 1, empties the list and requests again.
			mLoadingBarController = new LoadingBarController(mWholeView.findViewById(R.id.layout_load_control),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							mLoadingBarController.setState(STATE.loading);
							pageIndex = 1;
							jokeList.clear();
							getNewJokeList();
						}
					});
			long end = System.currentTimeMillis();
			Log.d(TAG, "pass time is " + (end - start));

			// show cached content first, then refresh
			if (jokeList == null || jokeList.isEmpty()) {
				preloadData();
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * imgType is ignored; page 1 is reloaded. If a request is already in flight, getNewJokeList
	 * does nothing.
	 */
	public void setImageType(JokeImageTopicType imgType) {
		if (jokeList != null) {
			if(mLoadingBarController != null)
				mLoadingBarController.setState(STATE.loading);
			pageIndex = 1;
			getNewJokeList();
		}
	}

	/**
	 * True when no request is outstanding.
	 */
	boolean isRequstEnd = true;
	private final int REQUEST_GET_LUDIAN_LIST = RequestKey.REQUEST_GET_JOKE;
	Context mContext = null;

	/**
	 * Allows only one request in flight. isRequstEnd is set back only when a callback for
	 * REQUEST_GET_LUDIAN_LIST arrives or onRefresh cancels the request. mContext comes from
	 * onCreate, so this must not run earlier.
	 */
	public void getNewJokeList() {
		Log.d(TAG, "is requestend" + String.valueOf(isRequstEnd));
		if (isRequstEnd) {
			isRequstEnd = false;
			newJokeHelper = new RequestHelper(mContext, REQUEST_GET_LUDIAN_LIST, this, true);
			newJokeHelper.reqMethod = METHOD.GET;
			BasicRequestParams params = new BasicRequestParams(mContext);
			params.put("data", "list");
			params.put("type", "new");
			// The server page number comes straight from pageIndex.
			params.put("pn", "" + pageIndex);
			newJokeHelper.requestWithParam(params);
			if (mFooter != null) {
				// Page 1 keeps the footer clickable; later pages show it as loading.
				if (pageIndex == 1) {
					mFooter.setState(FOOTER_STATE.toclick);
				} else {
					mFooter.setState(FOOTER_STATE.loading);
				}
			}
		}
	}

	public void getLaughingPointList() {

	}

	@Override
	public void requestFail(int requestKey, String error) {
		// The pull header is closed for any request key.
		if (lv.isRefreshing()) {
			lv.onRefreshComplete();
		}
		if (requestKey == REQUEST_GET_LUDIAN_LIST) {
			isRequstEnd = true;
			// On a first-page failure the bar shows success if older entries remain, otherwise the
			// failure state. Auto-loading is then blocked until a full page arrives.
			if (pageIndex == 1) {
				if (jokeList.size() > 0) {
					mLoadingBarController.setState(STATE.success);
				} else {
					mLoadingBarController.setState(STATE.fail);

				}
				adapter.notifyDataSetChanged();
				isEnd = true;
				if (mFooter != null) {
					mFooter.setState(FOOTER_STATE.disabled);
				}
				if (mActivity != null) {
					try {
						ToastMaker.showToastShort(mActivity, R.string.pull_refresh_fail);
					} catch (Exception e) {

					}

				}
			} else {
				// A later page failed: the footer turns clickable again so the same page can be
				// retried.
				if (mFooter != null) {
					mFooter.setState(FOOTER_STATE.toclick);
				}
			}
		}
	}

	@Override
	public void requestSuccess(int requestKey, JSONObject resultJson) {

	}

	@Override
	public void requestSuccess(int requestKey, JSONArray resultJsonArray) {
		if (requestKey == REQUEST_GET_LUDIAN_LIST) {
			isRequstEnd = true;
			if (lv.isRefreshing()) {
				lv.onRefreshComplete();
			}

			// Page 1 replaces the list and its raw array is written as the cache that preloadData
			// reads next time.
			if (pageIndex == 1) {
				jokeList.clear();
				JsonUtils.writeJsonCache(mActivity, resultJsonArray.toString(), getTabIndex());
			}
			List<JokeSimpleData> newAddlist = new ArrayList<JokeSimpleData>();
			int size = resultJsonArray.length();

			Log.d(TAG, "REQUEST_GET_LUDIAN_LIST size is " + size);

			// Example: page 1 returns 5 entries, so pageIndex becomes 2 and the footer is
			// clickable; a later page with 1 entry sets isEnd and the footer shows nothing more.
			if (size < PER_PAGE_COUNT) {
				isEnd = true;
				mFooter.setState(FOOTER_STATE.nothing);
			} else {
				pageIndex++;
				isEnd = false;
				mFooter.setState(FOOTER_STATE.toclick);
			}

			// pageIndex has already been advanced here. The first full page moves it from 1 to 2
			// and adds no ad row; the second moves it to 3, and a placeholder ad row goes in ahead
			// of that page's entries.
			if (pageIndex > 2) {
				JokeSimpleData ads = new JokeSimpleData();
				ads.isAds = true;
				jokeList.add(ads);
				newAddlist.add(ads);
				Log.d(PicBlogAdapter.TAG, "ads.isAds = true;");
			}
			// The banner shows the raw array length, including entries the loop below may skip.
			setRequestSize(size);
			for (int i = 0; i < size; i++) {
				try {
					JokeSimpleData data = new JokeSimpleData();

					JSONObject oJson = resultJsonArray.getJSONObject(i);
					String words = oJson.optString("title");
					String au_id = oJson.optString("id");
					String uname = oJson.optString("from");

					int vote_up = oJson.optInt("vote_up");
					int vote_down = oJson.optInt("vote_down");
					data.imgList = new ArrayList<String>();
					String imaUrl = oJson.optString("img");
					if (!TextUtils.isEmpty(imaUrl)) {
						data.imgList.add(getNotNullString(imaUrl));
					}

					String contentString = oJson.optString("content");
					data.words = getNotNullString(words);
					data.auId = getNotNullString(au_id);
					data.uName = getNotNullString(uname);
					data.voteUp = vote_up;
					data.voteDown = vote_down;
					data.content = getNotNullString(contentString);
					data.shareurl = "http://www.jokesite.example/?item=" + au_id;
					Log.d(TAG, "shareurl is " + data.shareurl);
					jokeList.add(data);
					newAddlist.add(data);

				} catch (Exception e) {

				}
			}

			// Entries arrived but none parsed, so the footer is disabled.
			if (size != 0 && newAddlist.size() == 0) {
				mFooter.setState(FOOTER_STATE.disabled);
			}
			adapter.notifyDataSetChanged();
			mLoadingBarController.setState(STATE.success);

		}
	}

	/**
	 * Maps null and "" to "", so the data fields are never null.
	 */
	public String getNotNullString(String words) {
		if (TextUtils.isEmpty(words)) {
			return "";
		} else {
			return words;
		}
	}

	@Override
	public void onLastItemVisible() {
		// Reached the end, or the first page failed. Auto-loading is skipped until a full page
		// comes back, as after a refresh or a retry, and clears isEnd.
		if (isEnd) {
			Log.d(TAG, "onLastItemVisible isend");

		} else {
			Log.d(TAG, "onLastItemVisible getLu2WallList");
			getNewJokeList();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Old entries stay visible until page 1 arrives, because requestSuccess clears the list
		// then.
		mLoadingBarController.setState(STATE.loading);
		pageIndex = 1;
		// A later page still loading is cancelled, so that page 1 goes out now.
		if (!isRequstEnd) {
			newJokeHelper.requestCancel();
			isRequstEnd = true;
		}
		getNewJokeList();
	}

	@Override
	public void dingClick(View v, JokeSimpleData data) {

	}

	@Override
	public void caiClick(View v, JokeSimpleData data) {

	}

	@Override
	public void replyClick(JokeSimpleData data) {

	}

	@Override
	public void shareClick(JokeSimpleData data) {
		// Created lazily, with this fragment as its item listener.
		if (mSharePopupWindow == null) {
			mSharePopupWindow = new SharePopupWindow(getActivity(), this);
		}
		mSharePopupWindow.showAtLocation(0, 0);

		// Set after the popup is shown, but it is only read when the user picks a target.
		mShareData = data;
	}

	@Override
	public void imageClick(JokeSimpleData data) {
		// The detail screen gets the id, the title and the first image URL. text_only is true when
		// imgList is empty.
		Intent intent = new Intent(mActivity, JokeSingleActivity.class);
		intent.putExtra("id", data.auId);
		intent.putExtra("title", data.words);
		intent.putExtra("author", data.auId);
		intent.putExtra("from_new", sFromNew);
		if (data.imgList != null && data.imgList.size() > 0) {
			intent.putExtra("image_url", data.imgList.get(0));
			intent.putExtra("text_only", false);
		} else {
			intent.putExtra("text_only", true);
		}

		getActivity().startActivity(intent);
	}

	@Override
	public void textClick(JokeSimpleData data) {

	}

	void ding(boolean isDing, JokeSimpleData data) {

	}

	@Override
	public void onItemClick(View v, IShare share, int position) {
		// Nothing is sent unless shareClick set an item first.
		if (mShareData != null) {
			ShareContent sc = new ShareContent();
			sc.titleUrl = mShareData.shareurl;

			// Without content the app name becomes the title and the joke title becomes the text;
			// otherwise the title is the heading and the content is the text.
			if (TextUtils.isEmpty(mShareData.content)) {
				sc.title = getResources().getString(R.string.from_app);
				sc.shareText = mShareData.words;
			} else {
				sc.title = mShareData.words;
				sc.shareText = mShareData.content;
			}

			if (mShareData.imgList != null && mShareData.imgList.size() > 0) {
				File cacheDir = DiskLruCache.getDiskCacheDir(getActivity(), "http");
				String url = mShareData.imgList.get(0);

				// QZone receives only the image URL. Other targets also get the local path from
				// the "http" disk cache, when that file exists.
				if (share instanceof QZoneShare) {
					sc.imageUrl = mShareData.imgList.get(0);
				} else {
					String path = DiskLruCache.createFilePath(cacheDir, url);
					File f = new File(path);
					if (f.exists()) {
						sc.imagePath = path;
					}
					sc.imageUrl = mShareData.imgList.get(0);
				}
			}

			// Renren also gets a fixed comment from resources.
			if (share instanceof RenrenShare) {
				sc.comment = this.getResources().getString(R.string.renren_comment);
			}
			share.sendShareContent(sc);
			mSharePopupWindow.dismiss();
		}
	}

	@Override
	public void onDataLoaded(int resultcode, List<? extends BasicJokeInfo> list, Object tag) {

	}

	@Override
	public void rewardClick(View v, JokeSimpleData data) {
		
		
	}

	@Override
	public void submitClick() {
		
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// GIFs play only while the list is idle and stop during any scroll.
		if(scrollState == SCROLL_STATE_IDLE){
			adapter.startGIF();
		}else{
			adapter.stopGIF();
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		
	}

	public void backToTop() {
		if (lv != null && lv.getRefreshableView() != null) {
			// setSelection jumps to the top at once, and smoothScrollToPosition then eases to the
			// first row.
			ListView lvt = lv.getRefreshableView();
			lvt.setSelection(0);
			lvt.smoothScrollToPosition(0);
		}

	}

}
