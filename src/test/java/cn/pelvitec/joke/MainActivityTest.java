/*
 * Robolectric tests of the main screen: tabbed joke lists, load more and refresh, the offline
 * cache, voting, GIF rows, the left menu and opening a joke's detail screen, all checked against
 * stub data. page() rebuilds each expected list from stubs/server/data/jokes.tsv by filtering and
 * sorting the rows by tab type, and ids() compares it by id with what the list holds. The helpers
 * work on the current fragment's list: loaded runs the main looper and waits for a row count,
 * while count, item and row skip header rows. footer finds the load-more views past the data rows.
 * ShadowGifMovie is put in place so the GIF tests can read the movie time each draw used.
 */
package cn.pelvitec.joke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelvitec.joke.adapters.PicBlogAdapter;
import cn.pelvitec.joke.data.FlASharePreferenceKeys;
import cn.pelvitec.joke.data.JokeSimpleData;
import cn.pelvitec.joke.fragment.HotJokeFragment;
import cn.pelvitec.joke.fragment.NewJokeFragment;
import cn.pelvitec.joke.lib.DirectoryExternal;
import cn.pelvitec.joke.lib.NightModeChangeController;
import cn.pelvitec.joke.offline.JsonUtils;
import cn.pelvitec.joke.util.FLASharedPreferences;
import cn.pelvitec.joke.util.Utils;
import cn.pelvitec.joke.util.image.ImageLocalCache;
import cn.pelvitec.joke.util.net.URLManager;
import cn.pelvitec.joke.widgets.gif.GifView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowGifMovie takes the place of Movie for every test here, and drawnTime reads its time field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Called only for its side effects; the returned URL is not used here.
		TestServer.url();
		// sDay is static, so day mode is set before the activity is built; otherwise night mode
		// from the menu test could carry into later tests.
		NightModeChangeController.sDay = true;
		ImageLocalCache.init(RuntimeEnvironment.getApplication());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Job 2: each tab loads page 1 of its type into its list. */
	@Test
	public void tabsShowFirstPageOfTheirType() throws Exception {
		// types[t] goes with tabs[t], and page() filters by that type.
		String[] types = { "new", "jxnh", "pic", "duanzi" };
		int[] tabs = { R.id.tab_one, R.id.tab_two, R.id.tab_three, R.id.tab_four };
		for (int t = 0; t < 4; t++) {
			main.findViewById(tabs[t]).performClick();
			ListView list = loaded(10);
			assertEquals(ids(page(types[t], 1)), ids(list));
			assertEquals(page(types[t], 1).get(0)[1], text(row(list, 0), R.id.iit_title_tv));
		}
	}

	/** Job 3: load more appends page 2 after an ad row (page 1 was full); an empty page ends paging until a refresh. */
	@Test
	public void loadMoreAppendsPagesAdsAndEnds() throws Exception {
		// Tab index 2 is the pic tab.
		main.tabBar.selectOne(2);
		footer(loaded(10), R.id.tv_click_loadmore).performClick();
		// 13 rows: page 1's ten, an ad row at index 10, then page 2 at indexes 11 and 12.
		ListView list = loaded(13);
		assertEquals(ids(page("pic", 2)), ids(list).subList(11, 13));
		assertTrue(item(list, 10).isAds);
		// The header count is added because the adapter's positions include header rows.
		assertEquals(1, list.getAdapter().getItemViewType(10 + list.getHeaderViewsCount()));
		// Asks for the next page, which comes back empty and shows the "nothing" footer.
		main.mCurrentFragment.onLastItemVisible();
		assertTrue(TestServer.waitFor(() -> footer(list, R.id.tv_nothing).getVisibility() == View.VISIBLE));
		// Once paging has ended, a further call must not start a load, so the loading footer stays
		// hidden.
		main.mCurrentFragment.onLastItemVisible();
		assertEquals(View.GONE, footer(list, R.id.layout_loading).getVisibility());
		// Refresh reloads page 1 and starts paging again, so the next last-item call brings the
		// list back to 13 rows.
		main.mCurrentFragment.onRefresh(null);
		loaded(10);
		main.mCurrentFragment.onLastItemVisible();
		loaded(13);
	}

	/** Job 3: a pull-to-refresh while a later page loads drops that page and reloads page 1, list and cache, in each tab. */
	@Test
	public void refreshDuringLoadMoreReloadsFirstPage() throws Exception {
		String[] types = { "new", "jxnh", "pic", "duanzi" };
		for (int t = 0; t < 4; t++) {
			main.tabBar.selectOne(t);
			footer(loaded(10), R.id.tv_click_loadmore).performClick();
			NewJokeFragment tab = main.mCurrentFragment;
			tab.onRefresh(null);
			// isRequstEnd is read by reflection as the sign that the refresh's request has
			// finished.
			assertTrue(TestServer.waitFor(() -> ReflectionHelpers.getField(tab, "isRequstEnd")));
			// Time for the dropped page's answer to land, were it still taken.
			Thread.sleep(200);
			// Runs any main-thread work the late answer posted before the list is checked.
			idle(0);
			assertEquals(ids(page(types[t], 1)), ids(list()));
			// The cache for tab index t must hold page 1 as well; its first entry's id must match
			// page 1's first id.
			assertEquals(page(types[t], 1).get(0)[0], new JSONArray(JsonUtils.readJsonCache(main, t)).getJSONObject(0).get("id"));
		}
	}

	/** Job 4: the cached page 1 shows first and outlives a failed load; an empty tab's retry bar reloads. */
	@Test
	public void cachedPageAndRetryBar() throws Exception {
		// The first activity loads page 1 and so fills the cache before the URLs are broken.
		loaded(10);
		Map<Integer, String> urls = URLManager.shareURLManager().urlHash;
		// In this test key 1 serves the first tab and key 11 the second; finally sets both back to
		// key 1's URL.
		String url = urls.get(1);
		urls.put(1, "http://127.0.0.1:1/");
		urls.put(11, "http://127.0.0.1:1/");
		try {
			// A new activity shows the cached page even though its request fails.
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = list();
			assertEquals(ids(page("new", 1)), ids(list));
			String fail = main.getString(R.string.pull_refresh_fail);
			assertTrue(TestServer.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(10, count(list));
			// With cached rows on screen, the load-control layer stays hidden.
			assertEquals(View.GONE, main.mCurrentFragment.getView().findViewById(R.id.layout_load_control).getVisibility());

			// The jxnh tab is left empty by its failed load, so its retry layer shows.
			main.tabBar.selectOne(1);
			idle(0);
			View root = main.mCurrentFragment.getView();
			assertTrue(TestServer.waitFor(() -> root.findViewById(R.id.layout_load_fail).getVisibility() == View.VISIBLE));
			assertEquals(View.VISIBLE, root.findViewById(R.id.layout_load_control).getVisibility());
			assertEquals(0, count(list()));
			// The jxnh URL is restored before the retry, so the refresh button's load can succeed.
			urls.put(11, url);
			root.findViewById(R.id.btn_refresh).performClick();
			assertEquals(ids(page("jxnh", 1)), ids(loaded(10)));
			assertEquals(View.GONE, root.findViewById(R.id.layout_load_control).getVisibility());
		} finally {
			urls.put(1, url);
			urls.put(11, url);
		}
	}

	/** Job 5: ding raises the count once with the "+1"; a second ding or a cai then does nothing. */
	@Test
	public void dingCountsOnce() throws Exception {
		View row = row(loaded(10), 0);
		String[] joke = page("new", 1).get(0);
		// The ding label with the data's count plus one; for example, 12 in the data expects "顶
		// 13".
		String up = "顶 " + (Integer.parseInt(joke[3]) + 1);
		row.findViewById(R.id.iit_ding_layout).performClick();
		assertEquals(up, text(row, R.id.iit_ding_bt));
		// The +1 animation view shows after the first ding.
		assertEquals(View.VISIBLE, row.findViewById(R.id.animation).getVisibility());
		row.findViewById(R.id.iit_ding_layout).performClick();
		row.findViewById(R.id.iit_cai_layout).performClick();
		// Neither the second ding nor the cai changes a count, and the cai animation stays hidden.
		assertEquals(up, text(row, R.id.iit_ding_bt));
		assertEquals("踩 " + joke[4], text(row, R.id.iit_cai_bt));
		assertEquals(View.GONE, row.findViewById(R.id.animation2).getVisibility());
	}

	/** Job 6: a GIF row downloads its file to the GIF cache, plays it and pauses while the list scrolls. */
	@Test
	public void gifRowDownloadsPlaysAndPausesOnScroll() throws Exception {
		main.tabBar.selectOne(2);
		ListView list = loaded(10);
		GifView gif = (GifView) row(list, 0).findViewById(R.id.gifview);
		// mMovie is set once the GIF has been fetched and decoded.
		assertTrue(TestServer.waitFor(() -> ReflectionHelpers.getField(gif, "mMovie") != null));
		// The cache file is named by the hashCode of the image URL string, inside the GIF cache
		// directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/dance.gif")), Files.readAllBytes(
				new File(DirectoryExternal.getGifCacheDir(), "" + item(list, 0).imgList.get(0).hashCode()).toPath()));
		idle(0);
		assertEquals(View.VISIBLE, gif.getVisibility());
		// GifView.onMeasure takes the movie's size, so this is the stub GIF's width.
		assertEquals(60, gif.getMeasuredWidth());

		ShadowGifMovie movie = Shadow.extract(ReflectionHelpers.getField(gif, "mMovie"));
		// The list view itself is cast to OnScrollListener, so scroll states can be driven by
		// hand.
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) main.mCurrentFragment.getView()
				.findViewById(R.id.fitl_image_list);
		// A fling pauses the GIF. A paused GifView draws at mPausedAt - mStart, so two draws 100
		// ms apart must use the same movie time.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		int paused = drawnTime(gif, movie);
		idle(100);
		assertEquals(paused, drawnTime(gif, movie));
		// The idle state resumes play, so the time moves on between draws.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle(100);
		assertNotEquals(paused, drawnTime(gif, movie));
	}

	/** Job 6 error paths: a row rebound before its GIF arrives does not get it; a failed GIF is tried again at the next bind. */
	@Test
	public void gifGoesOnlyToItsRowAndFailureIsRetried() throws Exception {
		JokeSimpleData gif = new JokeSimpleData(), missing = new JokeSimpleData();
		// The stub server under another host name, so that this GIF is not cached by the list's rows.
		gif.imgList = List.of(TestServer.url().replace("127.0.0.1", "localhost") + "/files/dance.gif");
		missing.imgList = List.of(TestServer.url() + "/files/missing.gif");
		// An adapter outside the list with two rows: a GIF, and a file name the stub server is
		// expected not to serve.
		PicBlogAdapter adapter = new PicBlogAdapter(main, List.of(gif, missing), null);
		boolean[] done = { false };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				done[0] = true;
			}
		});
		View row = adapter.getView(0, null, null);
		// The same row view is rebound to the missing GIF before row 0's GIF has arrived, so that
		// GIF must not land in it.
		adapter.getView(1, row, null);
		String error = main.getString(R.string.load_image_net_error);
		assertTrue(TestServer.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
		int toasts = ShadowToast.shownToastCount();
		// Binding again retries the failed GIF, which shows another toast.
		adapter.getView(1, row, null);
		assertTrue(TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts));
		assertTrue(TestServer.waitFor(() -> done[0]));
		// The row, now bound to the missing GIF, holds no movie.
		assertNull(ReflectionHelpers.getField(row.findViewById(R.id.gifview), "mMovie"));
	}

	/** Job 9: the left menu switches tabs and night mode, which is saved and restyles registered views. */
	@Test
	public void leftMenuSwitchesTabsAndNightMode() throws Exception {
		View menu = main.findViewById(R.id.main_left_menu);
		main.findViewById(R.id.main_menu_button).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		main.findViewById(R.id.lfl_hot_joke_rb_layout).performClick();
		idle(0);
		assertTrue(main.mCurrentFragment instanceof HotJokeFragment);
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.main_menu_button).performClick();
		main.findViewById(R.id.lfl_new_joke_rb_layout).performClick();
		idle(0);
		assertSame(NewJokeFragment.class, main.mCurrentFragment.getClass());
		// A row bound in day mode, to check that it gets restyled.
		View row = row(loaded(10), 0);

		main.findViewById(R.id.lfl_night_mode_rb_layout).performClick();
		assertFalse(NightModeChangeController.sDay);
		// Night mode is saved in preferences as well as in the static flag.
		assertTrue(Utils.getBooleanPrefValue(FlASharePreferenceKeys.sKeysNightMode, FLASharedPreferences.getSingleton(), false));
		// Runs 500 ms of main-thread work, so any restyling posted after the switch takes effect.
		idle(500);
		assertEquals(main.getResources().getColor(R.color.theme_color_dark),
				((ColorDrawable) main.findViewById(R.id.main_background).getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.night_text),
				((TextView) row.findViewById(R.id.iit_title_tv)).getCurrentTextColor());
	}

	/** Job 15: the title tap scrolls the list back to the top. */
	@Test
	public void titleTapScrollsBackToTop() throws Exception {
		ListView list = loaded(10);
		// Jumps to row 8, well past the headers, then lets the list lay out.
		list.setSelection(8);
		idle(100);
		assertTrue(list.getFirstVisiblePosition() > list.getHeaderViewsCount());
		main.findViewById(R.id.main_title).performClick();
		idle(100);
		// Back at the top: the first visible position is within the header rows.
		assertTrue(list.getFirstVisiblePosition() <= list.getHeaderViewsCount());
	}

	/** Job 7: tapping a row's image opens JokeSingleActivity with that joke's id. */
	@Test
	public void imageTapOpensDetailWithJokeId() throws Exception {
		ListView list = loaded(10);
		int i = 0;
		// Skips text-only and GIF rows to reach the first still image; this needs such a row to
		// exist in page 1.
		while (item(list, i).imgList.isEmpty() || item(list, i).imgList.get(0).endsWith(".gif")) {
			i++;
		}
		row(list, i).findViewById(R.id.iit_topic_iv).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(JokeSingleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(item(list, i).auId, next.getStringExtra("id"));
	}

	/**
	 * Moves the main looper forward by ms and runs the tasks due in that time; 0 runs only those
	 * already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private ListView list() {
		return ((PullToRefreshListView) main.mCurrentFragment.getView().findViewById(R.id.fitl_image_list)).getRefreshableView();
	}

	/** The shown list once it holds n rows. */
	private ListView loaded(int n) throws Exception {
		// Pending main-thread work runs before the list is found and again after the count is
		// reached, so the returned list is laid out.
		idle(0);
		ListView list = list();
		assertTrue(TestServer.waitFor(() -> count(list) == n));
		idle(0);
		return list;
	}

	private static int count(ListView list) {
		// Data rows only, since getCount includes header and footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static JokeSimpleData item(ListView list, int i) {
		// i is a data index; adding the header count turns it into a list position.
		return (JokeSimpleData) list.getItemAtPosition(i + list.getHeaderViewsCount());
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < count(list); i++) {
			ids.add(item(list, i).auId);
		}
		return ids;
	}

	private static List<String> ids(List<String[]> jokes) {
		return jokes.stream().map(f -> f[0]).collect(Collectors.toList());
	}

	/** Row i's view on screen, or a bound one when it is off screen. */
	private static View row(ListView list, int i) {
		// Off-screen rows are bound fresh through the adapter, so their views are not the ones the
		// list shows.
		int p = i + list.getHeaderViewsCount();
		boolean shown = p >= list.getFirstVisiblePosition() && p <= list.getLastVisiblePosition();
		return shown ? list.getChildAt(p - list.getFirstVisiblePosition()) : list.getAdapter().getView(p, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The view with this id in the list's load-more footer. */
	private static View footer(ListView list, int id) {
		// Starts at the first footer position and walks on until a view has the id. The loop has
		// no bound, so it relies on the id being in a footer.
		for (int i = list.getCount() - list.getFooterViewsCount();; i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null) {
				return v;
			}
		}
	}

	/** Page pn of a tab's list as the stub data orders it, as rows of jokes.tsv. */
	private static List<String[]> page(String type, int pn) throws Exception {
		// The jxnh tab sorts by ding count (column 3) and the others by id (column 0), highest
		// first.
		int key = type.equals("jxnh") ? 3 : 0;
		// The header line is skipped. pic keeps rows with an image and duanzi rows without one,
		// while new and jxnh keep all rows; pages are ten rows, so page 2 skips the first ten.
		return Files.readAllLines(Paths.get("stubs/server/data/jokes.tsv")).stream().skip(1).map(l -> l.split("\t", -1))
				.filter(f -> type.equals("pic") ? !f[5].isEmpty() : !type.equals("duanzi") || f[5].isEmpty())
				.sorted(Comparator.comparingInt((String[] f) -> Integer.parseInt(f[key])).reversed())
				.skip((pn - 1) * 10L).limit(10).collect(Collectors.toList());
	}

	/** Draws the GIF view and gives the movie time it drew. */
	private static int drawnTime(GifView gif, ShadowGifMovie movie) {
		// A 60×60 bitmap matches the stub GIF's measured size.
		gif.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		return movie.time;
	}
}
