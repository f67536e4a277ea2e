/*
 * Shows one joke as its title text and image, and lets the user step to the previous or next joke,
 * vote up or down, share it, and open recommended jokes and ad links. onCreate binds the views and
 * reads the joke's id, title and image url from the launching Intent. request4Data then asks for
 * that item. requestSuccess stores the answer's neighbours, ads and recommendations in the shared
 * JSON fields and redraws the ad slots, the recommendation slots and the vote counts from them.
 * All clicks arrive at the single onClick, which tells views apart by id and reads those fields to
 * move in place, open a link or start a new copy of this activity. When opened from a
 * notification, leaving through finish() restarts MainActivity in a fresh task.
 */
package cn.pelvitec.joke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelvitec.joke.data.ModeView;
import cn.pelvitec.joke.fragment.NewJokeFragment;
import cn.pelvitec.joke.lib.NightModeChangeController;
import cn.pelvitec.joke.share.IShare;
import cn.pelvitec.joke.share.QZoneShare;
import cn.pelvitec.joke.share.RenrenShare;
import cn.pelvitec.joke.share.ShareContent;
import cn.pelvitec.joke.share.SharePopupMenu;
import cn.pelvitec.joke.share.SharePopupWindow;
import cn.pelvitec.joke.util.ToastMaker;
import cn.pelvitec.joke.util.image.DiskLruCache;
import cn.pelvitec.joke.util.image.ImageLocalCache;
import cn.pelvitec.joke.util.net.FLARequestParams;
import cn.pelvitec.joke.util.net.RequestCallBackDelegate;
import cn.pelvitec.joke.util.net.RequestHelper;
import cn.pelvitec.joke.util.net.RequestKey;

import com.baidu.mobstat.StatService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeSingleActivity extends Activity implements View.OnClickListener,
		RequestCallBackDelegate, SharePopupMenu.OnItemClickListener {

	private String TAG = JokeSingleActivity.class.getSimpleName();

	View mBackView;
	/**
	 * mJokeText shows the joke's title as its body text, while mTitleText shows the list name that
	 * setUpHeader picks.
	 */
	TextView mTitleText, mJokeText;
	ImageView mJokeImage;
	/**
	 * Identity of the joke on screen: set from the Intent, replaced from the neighbour JSON on
	 * previous/next, sent as the id of each item request and used in the share link.
	 */
	String jokeId, jokeTitle, authorId;

	/**
	 * Vote and share labels; the two vote labels show the counts formatted through the ding_num
	 * and cai_num strings.
	 */
	TextView bt_ding, bt_cai, bt_share;
	/**
	 * Label animated on an up vote; tv_add2 plays the same role for a down vote.
	 */
	TextView tv_add1;
	// 自定义分享弹出窗口
	SharePopupWindow mSharePopupWindow;
	/**
	 * Shown vote counts, loaded from the response's vote_up and vote_down and raised by one on
	 * each tap.
	 */
	int dingCount, caiCount;
	/**
	 * When true, finish() restarts MainActivity in a cleared task, and the flag is handed on to
	 * any recommended joke opened from here.
	 */
	boolean fromPush = false;

	/**
	 * Which list the joke came from; it picks the header in setUpHeader and is passed unchanged to
	 * recommended jokes.
	 */
	int fromNew = 1;
	/**
	 * Read from the Intent and only forwarded to recommended jokes.
	 */
	boolean textOnly;
	/**
	 * Image of the current joke, used both to load the view and as the url and cache key when
	 * sharing; a response can replace it while isFromBottomHot is set.
	 */
	String imageUrl = "";
	/**
	 * Parts of the latest item response: current carries votes and image, last and next are the
	 * neighbours, and ad holds slots keyed "1" to "4". request4Data sets the neighbours to null
	 * before each request, so previous/next treat the data as not ready until the answer comes.
	 */
	JSONObject objJson = null, currentJson = null, nextJson = null,
			preJson = null, adsJson = null;
	/**
	 * Recommended jokes; reloadJXNH uses entries 0 to 3.
	 */
	JSONArray jxnhJsonArray = null;

	/**
	 * True when opened from a recommended joke. The first click of any kind clears it, so later
	 * responses keep the image that setContent loaded.
	 */
	private boolean isFromBottomHot = false;
	private Animation animation;
	TextView tv_add2;
	TextView tv_joke1, tv_joke2, tv_joke3, tv_joke4;

	LinearLayout ll_adView1, ll_adView2, ll_adView3, ll_adView4;
	TextView tv_adView1, tv_adView2, tv_adView3, tv_adView4;
	ImageView iv_adView1, iv_adView2, iv_adView3, iv_adView4;
	/**
	 * Recommendation images; each carries its joke's JSON as tag once reloadJXNH has read all four
	 * entries.
	 */
	ImageView iv_joke1, iv_joke2, iv_joke3, iv_joke4;
	ImageView single_iv_ding, single_iv_cai, single_iv_share;
	View single_layout_ding, single_layout_cai, single_layout_share;

	/**
	 * Page key under which initNightMode registers every themed view and under which onDestroy
	 * releases them.
	 */
	ModeView.WO_PAGE curPage = ModeView.WO_PAGE.SINGLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_joke_single);
		// Must run first, because every later step reads the view fields it sets.
		findViews();
		addViewListeners();
		// Sets the fields that setUpHeader and setContent draw, so it has to come before them; it
		// also sends the item request.
		initIntentData();
		setUpHeader();
		setContent();
		initNightMode();
	}

	private void findViews() {
		mJokeImage = (ImageView) findViewById(R.id.joke_image);
		mJokeText = (TextView) findViewById(R.id.joke_text);
		mTitleText = (TextView) findViewById(R.id.id_label_title);

		ll_adView1 = (LinearLayout) findViewById(R.id.id_adview1);
		ll_adView2 = (LinearLayout) findViewById(R.id.id_adview2);
		ll_adView3 = (LinearLayout) findViewById(R.id.id_adview3);
		ll_adView4 = (LinearLayout) findViewById(R.id.id_adview4);
		tv_adView1 = (TextView) findViewById(R.id.id_adview1_tv);
		tv_adView2 = (TextView) findViewById(R.id.id_adview2_tv);
		tv_adView3 = (TextView) findViewById(R.id.id_adview3_tv);
		tv_adView4 = (TextView) findViewById(R.id.id_adview4_tv);
		iv_adView1 = (ImageView) findViewById(R.id.id_adview1_iv);
		iv_adView2 = (ImageView) findViewById(R.id.id_adview2_iv);
		iv_adView3 = (ImageView) findViewById(R.id.id_adview3_iv);
		iv_adView4 = (ImageView) findViewById(R.id.id_adview4_iv);

		// Underlines the ad text links; setFlags sets the paint's whole flag set to this one
		// value.
		tv_adView1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_adView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_adView3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_adView4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		iv_joke1 = (ImageView) findViewById(R.id.iv_select1);
		iv_joke2 = (ImageView) findViewById(R.id.iv_select2);
		iv_joke3 = (ImageView) findViewById(R.id.iv_select3);
		iv_joke4 = (ImageView) findViewById(R.id.iv_select4);

		tv_joke1 = (TextView) findViewById(R.id.tv_select1);
		tv_joke2 = (TextView) findViewById(R.id.tv_select2);
		tv_joke3 = (TextView) findViewById(R.id.tv_select3);
		tv_joke4 = (TextView) findViewById(R.id.tv_select4);

		bt_ding = (TextView) findViewById(R.id.ljs_ding_bt);
		bt_cai = (TextView) findViewById(R.id.ljs_cai_bt);
		bt_share = (TextView) findViewById(R.id.ljs_share_bt);

		single_iv_ding = (ImageView) findViewById(R.id.ljs_ding_iv);
		single_iv_cai = (ImageView) findViewById(R.id.ljs_cai_iv);
		single_iv_share = (ImageView) findViewById(R.id.ljs_share_iv);

		single_layout_ding = findViewById(R.id.ljs_ding_layout);
		single_layout_cai = findViewById(R.id.ljs_cai_layout);
		single_layout_share = findViewById(R.id.ljs_share_layout);

		tv_add1 = (TextView) findViewById(R.id.ljs_animation);
		tv_add2 = (TextView) findViewById(R.id.ljs_animation2);

		// Vote labels stay disabled until requestSuccess has shown real counts.
		bt_ding.setEnabled(false);
		bt_cai.setEnabled(false);

		// Votes and sharing are taken on the surrounding layouts, so a tap anywhere in each layout
		// reaches onClick.
		single_layout_ding.setOnClickListener(this);
		single_layout_cai.setOnClickListener(this);
		single_layout_share.setOnClickListener(this);
	}

	/**
	 * Registers each themed view with the controller under a key and this page, so a mode change
	 * can restyle it; each key is the name of the view's resource id. Registration lasts until
	 * onDestroy releases curPage.
	 */
	private void initNightMode() {
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.top_bar), "top_bar", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.frame_view), "frame_view", curPage);
		NightModeChangeController.getInstance().addModeView(mTitleText,
				"id_label_title", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.btn_back), "btn_back", curPage);
		NightModeChangeController.getInstance().addModeView(bt_ding,
				"ljs_ding_bt", curPage);
		NightModeChangeController.getInstance().addModeView(bt_cai,
				"ljs_cai_bt", curPage);
		NightModeChangeController.getInstance().addModeView(bt_share,
				"ljs_share_bt", curPage);

		View layout_oper = findViewById(R.id.ljs_ctr_bar_ll);
		NightModeChangeController.getInstance().addModeView(layout_oper,
				"ljs_ctr_bar_ll", curPage);
		NightModeChangeController.getInstance().addModeView(single_iv_ding,
				"ljs_ding_iv", curPage);
		NightModeChangeController.getInstance().addModeView(single_iv_cai,
				"ljs_cai_iv", curPage);
		NightModeChangeController.getInstance().addModeView(single_iv_share,
				"ljs_share_iv", curPage);
		NightModeChangeController.getInstance().addModeView(mJokeText,
				"joke_text", curPage);
		NightModeChangeController.getInstance().addModeView(tv_add1,
				"ljs_animation", curPage);
		NightModeChangeController.getInstance().addModeView(tv_add2,
				"ljs_animation2", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.single_selected_container),
				"single_selected_container", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.layout_joke_content), "layout_joke_content",
				curPage);

		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.ljs_hot_joke_tv),
				"ljs_hot_joke_tv", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.tv_select1), "tv_select1", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.tv_select2), "tv_select2", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.tv_select3), "tv_select3", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.tv_select4), "tv_select4", curPage);
	
		// 上下页
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.tv_pre_one), "tv_pre_one", curPage);
		NightModeChangeController.getInstance().addModeView(
				findViewById(R.id.tv_after_one), "tv_after_one", curPage);
	}

	/**
	 * A missing extra gives a null string, the new-jokes list for fromNew and false for the flags;
	 * the id is sent in the request even when null.
	 */
	private void initIntentData() {
		final Intent intent = getIntent();
		jokeId = intent.getStringExtra("id");
		jokeTitle = intent.getStringExtra("title");
		authorId = intent.getStringExtra("author");
		fromNew = intent.getIntExtra("from_new", NewJokeFragment.sFromNew);
		textOnly = intent.getBooleanExtra("text_only", false);
		imageUrl = intent.getStringExtra("image_url");

		isFromBottomHot = intent.getBooleanExtra("from_hot", false);

		fromPush = intent.getBooleanExtra("from_notify", false);

		Log.d(TAG, "image url is " + imageUrl);
		// Every launch, including one for a recommended joke, fetches neighbours, ads, votes and
		// recommendations for jokeId.
		request4Data(jokeId);
	}

	/**
	 * Back from a joke opened by a notification goes to MainActivity instead of whatever lies
	 * below. Recommendation clicks call super.finish() so they skip this step.
	 */
	@Override
	public void finish() {
		if (fromPush) {
			Intent intent = new Intent(this, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK drops the activities already in the task before
			// MainActivity starts.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		super.finish();
	}

	private void setUpHeader() {
		// Any value other than the three list constants leaves the title that the layout set.
		switch (fromNew) {
		case NewJokeFragment.sFromNew:
			mTitleText.setText(R.string.new_joke);
			break;
		case NewJokeFragment.sFromHot:
			mTitleText.setText(R.string.hot_joke);
			break;
		case NewJokeFragment.sFromPic:
			// 图片笑话
			mTitleText.setText(R.string.pic_joke);
			break;
		default:
			break;
		}
	}

	private void setContent() {
		// An empty or null title leaves the previous one in place. An empty image url empties the
		// view and drops a load of the previous image still under way; the view then shrinks.
		if (!TextUtils.isEmpty(jokeTitle))
			mJokeText.setText(jokeTitle);
		// Carries the same tag that requestSuccess sets before reloading the image, so both loads
		// go through the loader the same way.
		mJokeImage.setTag("resize");
		ImageLocalCache.getSingleton(this).loadImageBig(imageUrl,
				mJokeImage);
		if (TextUtils.isEmpty(imageUrl))
			mJokeImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	

	/**
	 * Vote and share listeners are set in findViews; ad and recommendation listeners are set only
	 * once response data has filled those slots.
	 */
	private void addViewListeners() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		findViewById(R.id.tv_pre_one).setOnClickListener(this);
		findViewById(R.id.tv_after_one).setOnClickListener(this);		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause, so the stats library sees when this page is in front.
		StatService.onResume(this);
		// Sends the close action to a service inside this app's own package, because setPackage
		// limits delivery to it, with finish_act false; onPause sends the matching open action.
		Intent intent = new Intent("cn.pelvitec.joke.floatingclose");
		intent.putExtra("finish_act",false);
		intent.setPackage(getPackageName());
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		Intent intent = new Intent("cn.pelvitec.joke.floatingopen");
		intent.setPackage(getPackageName());
		startService(intent);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the views that initNightMode registered under curPage.
		NightModeChangeController.getInstance().releasePageView(curPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Any click ends the recommended-joke case, so answers to later requests leave imageUrl as
		// setContent set it.
		isFromBottomHot = false;

		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId()==R.id.tv_pre_one) {	
			// 上一页
			objJson = null;
			// 两个都为空，则数据未准备好
			if (preJson == null && nextJson == null) {
				// Both neighbours are null from the moment request4Data sends a request until its
				// answer is handled.
				ToastMaker.showToastLong(JokeSingleActivity.this,
						R.string.data_not_perpare);
				return;
			} else if (preJson == null && nextJson != null) {
				// With only the next neighbour known, this joke is the first.
				ToastMaker.showToastLong(JokeSingleActivity.this,
						R.string.is_first_one);
				return;
			} 

			// Moves back in place: the four fields are taken from the last neighbour, the header
			// and content are redrawn from them at once, and request4Data then fetches the new
			// joke's votes, ads, neighbours and recommendations. A missing key throws before
			// setUpHeader, so nothing is redrawn and no request is sent.
			try {
				jokeId = preJson.getString("id");
				jokeTitle = preJson.getString("title");
				authorId = preJson.getString("from");
				imageUrl = preJson.getString("img");
				setUpHeader();
				setContent();
				// 重新请求针对页面数据
				request4Data(jokeId);
			} catch (Exception e) {
			}

		} else if (v.getId()==R.id.tv_after_one) {			
			// 下一页
			objJson = null;
			// 两个都为空，则数据未准备好
			if (preJson == null && nextJson == null) {
				// Same not-ready case as for the previous page.
				ToastMaker.showToastLong(JokeSingleActivity.this,
						R.string.data_not_perpare);
				return;
			} else if (preJson != null && nextJson == null) {
				// With only the previous neighbour known, this joke is the last.
				ToastMaker.showToastLong(JokeSingleActivity.this,
						R.string.is_last_one);
				return;
			} 

			// Same steps as the previous-page branch, reading the next neighbour instead.
			try {
				jokeId = nextJson.getString("id");
				jokeTitle = nextJson.getString("title");
				authorId = nextJson.getString("from");
				imageUrl = nextJson.getString("img");
				setUpHeader();
				setContent();
				// 重新请求针对页面数据
				request4Data(jokeId);
			} catch (Exception e) {
			}

		} 
		else if (v.getId() == ll_adView1.getId()) {

			// 打开浏览器广告推广页面
			String url = ll_adView1.getTag().toString();
			// The tag is the url string that reloadAds stored. reloadAds registers this listener
			// only after the slot's JSON has been read without error, and ACTION_VIEW lets
			// whichever app handles the url open it.
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);

		} else if (v.getId() == ll_adView2.getId()) {

			// 打开浏览器广告推广页面
			String url = ll_adView2.getTag().toString();
			// Same as ad slot 1, for slot 2.
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);

		} else if (v.getId() == ll_adView3.getId()) {

			// 打开浏览器广告推广页面
			String url = ll_adView3.getTag().toString();
			// Same as ad slot 1, for slot 3.
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);

		} else if (v.getId() == ll_adView4.getId()) {

			// 打开浏览器广告推广页面
			String url = ll_adView4.getTag().toString();
			// Same as ad slot 1, for slot 4.
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);

		} else if (single_layout_ding.getId() == v.getId()) {
			// The count is raised before it is formatted, so a shown 12 becomes 13; the next item
			// response overwrites it from vote_up.
			bt_ding.setText(getString(R.string.ding_num, ++dingCount));
			// Plays the applaud animation on the label tied to the up vote.
			startAdd1(tv_add1);
		} else if (single_layout_cai.getId() == v.getId()) {
			// Same for the down vote, which a response resets from vote_down.
			bt_cai.setText(getString(R.string.cai_num, ++caiCount));
			startAdd1(tv_add2);
		} else if (single_layout_share.getId() == v.getId()) {
			// The popup is built on first use and kept; onItemClick dismisses it after sending.
			if (mSharePopupWindow == null) {
				mSharePopupWindow = new SharePopupWindow(this, this);
			}
			mSharePopupWindow.showAtLocation(0, 0);
		} else if (v.getId() == iv_joke1.getId()) {
			// 推荐笑话
			try {
				// The tag is the recommendation's JSON that reloadJXNH set. That method attaches
				// this listener only after all four tags are set, so the cast meets a JSONObject;
				// a missing key lands in the catch and shows the network error toast.
				JSONObject obj = (JSONObject) iv_joke1.getTag();
				Intent intent = new Intent(this, JokeSingleActivity.class);
				intent.putExtra("id", obj.getString("id"));
				intent.putExtra("title", obj.getString("title"));
				intent.putExtra("author", obj.getString("from"));
				intent.putExtra("from_new", fromNew);
				intent.putExtra("image_url", obj.getString("img"));
				intent.putExtra("text_only", textOnly);
				// Makes the new screen load its image from the img of the response's current
				// entry.
				intent.putExtra("from_hot", true);
				// A screen opened from a push hands that on, and the new one leads back to
				// MainActivity when it is left.
				intent.putExtra("from_notify", fromPush);
				startActivity(intent);
				// super.finish() closes this screen without the MainActivity restart that finish()
				// does for pushes; the push flag goes on to the new screen instead.
				super.finish();
			} catch (Exception e) {
				ToastMaker.showToastLong(JokeSingleActivity.this,
						R.string.net_connection_error);
			}
		} else if (v.getId() == iv_joke2.getId()) {
			// 推荐笑话
			try {
				// Same launch as the first recommendation, for the second slot.
				JSONObject obj = (JSONObject) iv_joke2.getTag();
				Intent intent = new Intent(this, JokeSingleActivity.class);
				intent.putExtra("id", obj.getString("id"));
				intent.putExtra("title", obj.getString("title"));
				intent.putExtra("author", obj.getString("from"));
				intent.putExtra("from_new", fromNew);
				intent.putExtra("image_url", obj.getString("img"));
				intent.putExtra("text_only", textOnly);
				intent.putExtra("from_hot", true);
				intent.putExtra("from_notify", fromPush);
				startActivity(intent);
				super.finish();
			} catch (Exception e) {
				ToastMaker.showToastLong(JokeSingleActivity.this,
						R.string.net_connection_error);
			}
		} else if (v.getId() == iv_joke3.getId()) {
			// 推荐笑话
			try {
				// Same launch as the first recommendation, for the third slot.
				JSONObject obj = (JSONObject) iv_joke3.getTag();
				Intent intent = new Intent(this, JokeSingleActivity.class);
				intent.putExtra("id", obj.getString("id"));
				intent.putExtra("title", obj.getString("title"));
				intent.putExtra("author", obj.getString("from"));
				intent.putExtra("from_new", fromNew);
				intent.putExtra("image_url", obj.getString("img"));
				intent.putExtra("text_only", textOnly);
				intent.putExtra("from_hot", true);
				intent.putExtra("from_notify", fromPush);
				startActivity(intent);
				super.finish();
			} catch (Exception e) {
				ToastMaker.showToastLong(JokeSingleActivity.this,
						R.string.net_connection_error);
			}
		} else if (v.getId() == iv_joke4.getId()) {
			// 推荐笑话
			try {
				// Same launch as the first recommendation, for the fourth slot.
				JSONObject obj = (JSONObject) iv_joke4.getTag();
				Intent intent = new Intent(this, JokeSingleActivity.class);
				intent.putExtra("id", obj.getString("id"));
				intent.putExtra("title", obj.getString("title"));
				intent.putExtra("author", obj.getString("from"));
				intent.putExtra("from_new", fromNew);
				intent.putExtra("image_url", obj.getString("img"));
				intent.putExtra("text_only", textOnly);
				intent.putExtra("from_hot", true);
				intent.putExtra("from_notify", fromPush);
				startActivity(intent);
				super.finish();
			} catch (Exception e) {
				ToastMaker.showToastLong(JokeSingleActivity.this,
						R.string.net_connection_error);
			}
		}

	}

	/**
	 * Shows the label, plays the applaud animation on it and hides it 1000 ms later through a
	 * Handler on the calling thread's Looper, which is the main thread when called from onClick.
	 */
	void startAdd1(final TextView tv) {

		animation = AnimationUtils.loadAnimation(this,
				R.anim.applaud_animation);
		tv.setVisibility(View.VISIBLE);
		tv.startAnimation(animation);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tv.setVisibility(View.GONE);
			}
		}, 1000);
	}

	/**
	 * 请求单条笑话数据
	 * 
	 * @param id
	 *            笑话id
	 */
	private void request4Data(String id) {
		// Setting both neighbours to null first makes previous and next report the data as not
		// ready until this request is answered.
		preJson = null;
		nextJson = null;
		// 请求标识 3：单条笑话
		RequestHelper requestHelper = new RequestHelper(this,
				RequestKey.REQUEST_GET_JOKE_ITEM, this, true);
		// The item request sends data=item, pn=1 and the joke id; its result comes back to
		// requestSuccess or requestFail, since this activity is passed as the delegate.
		FLARequestParams params = new FLARequestParams();
		params.put("data", "item");
		params.put("pn", "1");
		params.put("id", id);
		requestHelper.requestWithParam(params);

	}

	/**************************************************************/
	/****************** RequestCallBackDelegate ******************/
	/**************************************************************/

	/**
	 * 请求失败
	 * 
	 */
	@Override
	public void requestFail(int requestKey, String errorMsg) {
		// Every failure shows the same toast; the neighbours stay null, so previous/next keep
		// reporting the data as not ready.
		ToastMaker.showToastLong(JokeSingleActivity.this,
				R.string.net_connection_error);

	}

	/**
	 * 请求成功
	 * 
	 */
	@Override
	public void requestSuccess(int requestKey, JSONObject resultJson) {
		// Only item responses are handled; other keys are ignored.
		if (requestKey == RequestKey.REQUEST_GET_JOKE_ITEM) {
			objJson = resultJson;
			if (objJson != null) {
				try {
					// A response without "current" throws here and skips the neighbours, ads,
					// recommendations and votes alike.
					currentJson = objJson.getJSONObject("current");
					Log.d(TAG,
							"request result img url is "
									+ currentJson.getString("img"));
					// The image is reloaded from the response only when the screen was opened from
					// a recommendation and nothing has been clicked yet; runOnUiThread runs the
					// load on the main thread, at once if already there.
					if (isFromBottomHot) {
						// 从推荐笑话进入，则用返回的图片地址加载图片
						imageUrl = currentJson.getString("img");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty img keeps the image that setContent loaded from the
								// Intent url.
								if (!TextUtils.isEmpty(imageUrl)) {
									mJokeImage.setTag("resize");
									ImageLocalCache
											.getSingleton(
													JokeSingleActivity.this)
											.loadImageBig(imageUrl, mJokeImage);
								}

							}

						});

					}

					// A response without "last" or "next" leaves that neighbour null, which prev/next
					// report as the first or last joke; one without "jxnh" leaves the
					// recommendations untappable.
					preJson = objJson.optJSONObject("last");
					nextJson = objJson.optJSONObject("next");
					adsJson = objJson.optJSONObject("ad");
					jxnhJsonArray = objJson.optJSONArray("jxnh");

					// 开始加载广告数据
					reloadAds();
					// 开始加载推荐笑话数据
					reloadJXNH();
					if (currentJson != null) {
						// getInt throws when a count is missing or not a number; the vote labels
						// then keep their earlier text and enabled state.
						dingCount = currentJson.getInt("vote_up");
						caiCount = currentJson.getInt("vote_down");
						bt_ding.setText(getString(R.string.ding_num, dingCount));
						bt_cai.setText(getString(R.string.cai_num, caiCount));
						// These are the only lines that enable the vote labels, and they run only
						// once real counts are shown.
						bt_ding.setEnabled(true);
						bt_cai.setEnabled(true);
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * 请求成功
	 * 
	 */
	@Override
	public void requestSuccess(int requestKey, JSONArray resultJsonArray) {

	}

	void reloadViews() {
	}

	/**
	 * Sets the four recommendation listeners to null first, so a tap can't open an entry left from
	 * the previous joke, then sets image, title, tag and listener for entries 0 to 3. Listeners
	 * are attached only after every entry has been read, so an array with fewer than four items,
	 * or an item missing img or title, leaves all four untappable, though images already started
	 * may still appear.
	 */
	void reloadJXNH() {

		iv_joke1.setOnClickListener(null);
		iv_joke2.setOnClickListener(null);
		iv_joke3.setOnClickListener(null);
		iv_joke4.setOnClickListener(null);
		if (jxnhJsonArray != null) {
			try {

				// 第一张图片
				JSONObject obj1 = jxnhJsonArray.getJSONObject(0);
				// Recommendation images go through the same big-image loader as the main joke.
				ImageLocalCache.getSingleton(this).loadImageBig(
						obj1.getString("img"), iv_joke1);

				JSONObject obj2 = jxnhJsonArray.getJSONObject(1);
				ImageLocalCache.getSingleton(this).loadImageBig(
						obj2.getString("img"), iv_joke2);
				JSONObject obj3 = jxnhJsonArray.getJSONObject(2);
				ImageLocalCache.getSingleton(this).loadImageBig(
						obj3.getString("img"), iv_joke3);
				JSONObject obj4 = jxnhJsonArray.getJSONObject(3);
				ImageLocalCache.getSingleton(this).loadImageBig(
						obj4.getString("img"), iv_joke4);

				// Titles are set only after all four entries have been read, so a failing read
				// leaves the previous titles in place.
				tv_joke1.setText(obj1.getString("title"));
				tv_joke2.setText(obj2.getString("title"));
				tv_joke3.setText(obj3.getString("title"));
				tv_joke4.setText(obj4.getString("title"));

				iv_joke1.setTag(obj1);
				iv_joke2.setTag(obj2);
				iv_joke3.setTag(obj3);
				iv_joke4.setTag(obj4);
				iv_joke1.setOnClickListener(this);
				iv_joke2.setOnClickListener(this);
				iv_joke3.setOnClickListener(this);
				iv_joke4.setOnClickListener(this);
			} catch (Exception e) {
				// do nothing;
			}

		}
	}

	/**
	 * Blanks the text, image and click handling of all four slots, then rebuilds each slot from
	 * adsJson keys "1" to "4" in its own try, so one bad slot leaves the others untouched. Type
	 * "text" shows the ad's title, "img" loads its image, and any other type hides the text view's
	 * parent but still gets the url tag and listener.
	 */
	void reloadAds() {
		tv_adView1.setText("");
		tv_adView2.setText("");
		tv_adView3.setText("");
		tv_adView4.setText("");
		
		iv_adView1.setImageBitmap(null);
		iv_adView2.setImageBitmap(null);
		iv_adView3.setImageBitmap(null);
		iv_adView4.setImageBitmap(null);

		ll_adView1.setOnClickListener(null);
		ll_adView2.setOnClickListener(null);
		ll_adView3.setOnClickListener(null);
		ll_adView4.setOnClickListener(null);
		// With no ad object at all, each slot keeps its earlier visibility, emptied and not
		// clickable.
		if (adsJson != null) {
			// 广告位1
			try {
				JSONObject ad1 = adsJson.getJSONObject("1");
				String type = ad1.getString("type");
				String url = ad1.getString("url");
				// Shown again after a joke that had no ad in this slot hid it.
				ll_adView1.setVisibility(View.VISIBLE);

				// Any type other than "text" or "img" falls to the else branch.
				if (type.equals("text")) {
					tv_adView1.setVisibility(View.VISIBLE);
					iv_adView1.setVisibility(View.GONE);
					tv_adView1.setText(ad1.getString("title"));
				} else if (type.equals("img")) {
					tv_adView1.setVisibility(View.GONE);
					iv_adView1.setVisibility(View.VISIBLE);
					ImageLocalCache.getSingleton(this).loadImageBig(
							ad1.getString("img"), iv_adView1);
				} else {
					// 没有广告则不显示
					tv_adView1.setVisibility(View.GONE);
					iv_adView1.setVisibility(View.GONE);
					((View) tv_adView1.getParent()).setVisibility(View.GONE);

				}
				// The url is stored as the tag for onClick, even for a slot hidden by the else
				// branch.
				ll_adView1.setTag(url);
				ll_adView1.setOnClickListener(this);

			} catch (JSONException e) {
				// 没有广告则不显示
				tv_adView1.setVisibility(View.GONE);
				// A missing slot, type, url, title or img lands here and hides the slot; it has no
				// listener, because the listener was set to null above.
				iv_adView1.setVisibility(View.GONE);
				((View) tv_adView1.getParent()).setVisibility(View.GONE);
			}

			// 广告位2
			try {
				// Slot 2 follows the same rules as slot 1.
				JSONObject ad2 = adsJson.getJSONObject("2");
				String type = ad2.getString("type");
				String url = ad2.getString("url");
				ll_adView2.setVisibility(View.VISIBLE);
				if (type.equals("text")) {
					tv_adView2.setVisibility(View.VISIBLE);
					iv_adView2.setVisibility(View.GONE);
					tv_adView2.setText(ad2.getString("title"));
				} else if (type.equals("img")) {
					tv_adView2.setVisibility(View.GONE);
					iv_adView2.setVisibility(View.VISIBLE);
					ImageLocalCache.getSingleton(this).loadImageBig(
							ad2.getString("img"), iv_adView2);
				} else {
					// 没有广告则不显示
					tv_adView2.setVisibility(View.GONE);
					iv_adView2.setVisibility(View.GONE);
					((View) tv_adView2.getParent()).setVisibility(View.GONE);
				}
				ll_adView2.setTag(url);
				ll_adView2.setOnClickListener(this);
			} catch (JSONException e) {
				// 没有广告则不显示
				tv_adView2.setVisibility(View.GONE);
				iv_adView2.setVisibility(View.GONE);
				((View) tv_adView2.getParent()).setVisibility(View.GONE);
			}

			// 广告位3
			try {
				// Slot 3 follows the same rules as slot 1.
				JSONObject ad3 = adsJson.getJSONObject("3");
				String type = ad3.getString("type");
				String url = ad3.getString("url");
				ll_adView3.setVisibility(View.VISIBLE);
				if (type.equals("text")) {
					tv_adView3.setVisibility(View.VISIBLE);
					iv_adView3.setVisibility(View.GONE);
					tv_adView3.setText(ad3.getString("title"));
				} else if (type.equals("img")) {
					tv_adView3.setVisibility(View.GONE);
					iv_adView3.setVisibility(View.VISIBLE);
					ImageLocalCache.getSingleton(this).loadImageBig(
							ad3.getString("img"), iv_adView3);
				} else {
					// 没有广告则不显示
					tv_adView3.setVisibility(View.GONE);
					iv_adView3.setVisibility(View.GONE);
					((View) tv_adView3.getParent()).setVisibility(View.GONE);
				}
				ll_adView3.setTag(url);
				ll_adView3.setOnClickListener(this);
			} catch (JSONException e) {
				// 没有广告则不显示
				tv_adView3.setVisibility(View.GONE);
				iv_adView3.setVisibility(View.GONE);
				((View) tv_adView3.getParent()).setVisibility(View.GONE);
			}

			// 广告位4
			try {
				// Slot 4 follows the same rules as slot 1.
				JSONObject ad4 = adsJson.getJSONObject("4");
				String type = ad4.getString("type");
				String url = ad4.getString("url");
				ll_adView4.setVisibility(View.VISIBLE);
				if (type.equals("text")) {
					tv_adView4.setVisibility(View.VISIBLE);
					iv_adView4.setVisibility(View.GONE);
					tv_adView4.setText(ad4.getString("title"));
				} else if (type.equals("img")) {
					tv_adView4.setVisibility(View.GONE);
					iv_adView4.setVisibility(View.VISIBLE);
					ImageLocalCache.getSingleton(this).loadImageBig(
							ad4.getString("img"), iv_adView4);
				} else {
					// 没有广告则不显示
					tv_adView4.setVisibility(View.GONE);
					iv_adView4.setVisibility(View.GONE);
					((View) tv_adView4.getParent()).setVisibility(View.GONE);
				}
				ll_adView4.setTag(url);
				ll_adView4.setOnClickListener(this);
			} catch (JSONException e) {
				// 没有广告则不显示
				tv_adView4.setVisibility(View.GONE);
				iv_adView4.setVisibility(View.GONE);
				((View) tv_adView4.getParent()).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Item点击回调事件
	 */
	@Override
	public void onItemClick(View v, final IShare shareMode, final int position) {
			// Builds the share payload from the joke on screen, for the share mode chosen in the
			// popup.
			ShareContent sc = new ShareContent();
			sc.title = getResources().getString(R.string.from_app);
			// The link names the joke on screen by its id.
			sc.titleUrl = "http://www.joke-site.example/?item=" + jokeId;
			// The joke's title is the text being shared; it is null when the launching Intent had
			// no title and no previous/next step has run yet.
			sc.shareText = jokeTitle;

			// Cache directory named "http", where the local path for imageUrl is looked up.
			File cacheDir = DiskLruCache.getDiskCacheDir(this, "http");
			// QQ空间
			if (shareMode instanceof QZoneShare) {
				// QZone分享图片要设置路径为网络图片地址
				sc.imageUrl = imageUrl;
			} else {
				// 本地有缓存图片则带上路径，同时也带上图片地址
				String path = DiskLruCache.createFilePath(cacheDir, imageUrl);
				// The local path is attached only when that file exists; the image url is set in
				// either case.
				File f = new File(path);
				if (f.exists()) {
					sc.imagePath = path;
				}
				sc.imageUrl = imageUrl;
			}

			// 人人网分享描述
			if (shareMode instanceof RenrenShare) {
				sc.comment = getResources().getString(R.string.renren_comment);
			}

			shareMode.sendShareContent(sc);
			// Closes the popup once the share has been handed to the chosen mode.
			mSharePopupWindow.dismiss();
	}

}
