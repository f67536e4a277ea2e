/*
 * Robolectric tests of the joke detail screen, and of sharing from it and from a list row, checked
 * against the stub files jokes.tsv and site.properties under stubs/server/data. setUp reads those
 * files again for each test and clears the record of shares. open builds the activity from an
 * intent made from a jokes.tsv row, then waits until its ding button is enabled, which the tests
 * treat as the sign that loading is done. ShadowPlatform takes the place of Platform.share and
 * records each share under its platform name, while shareAll drives the share popup once for each
 * target. Two tests point the joke-item URL in URLManager's shared map at a test address and put
 * the previous value back in finally.
 */
package cn.pelvitec.joke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelvitec.joke.util.image.DiskLruCache;
import cn.pelvitec.joke.util.image.ImageLocalCache;
import cn.pelvitec.joke.util.net.RequestKey;
import cn.pelvitec.joke.util.net.URLManager;
import cn.sharesdk.framework.Platform;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JokeSingleActivityTest.ShadowPlatform.class)
public class JokeSingleActivityTest {

	/** Keeps what each share platform was given. */
	@Implements(Platform.class)
	public static class ShadowPlatform {
		/**
		 * Keyed by Platform.getName(), with the ShareParams map that platform got last. put
		 * overwrites, so a later share to the same platform replaces the earlier one, and the
		 * detail-share test relies on that. It is static because Robolectric creates the shadow
		 * instances, so tests read it through the class, and setUp clears it so no test sees an
		 * earlier test's shares.
		 */
		static final Map<String, Map<String, Object>> got = new HashMap<>();
		/**
		 * The Platform instance this shadow is attached to, read only for its name.
		 */
		@RealObject
		Platform real;

		/**
		 * Replaces Platform.share, so nothing is sent and only the parameters are kept.
		 */
		@Implementation
		protected void share(Platform.ShareParams sp) {
			got.put(real.getName(), sp.toMap());
		}
	}

	/**
	 * A relative path, so it resolves against the directory the tests run in.
	 */
	static final File DATA = new File("stubs/server/data");
	/**
	 * The share popup's button ids, clicked in this order by shareAll. NAMES lists the Platform
	 * names the tests expect those shares to be recorded under.
	 */
	static final int[] TARGETS = { R.id.share_sina, R.id.share_wechat, R.id.share_wechat_moments,
			R.id.share_qzone, R.id.share_renren };
	static final String[] NAMES = { "SinaWeibo", "Wechat", "WechatMoments", "QZone", "Renren" };
	/**
	 * Rows of jokes.tsv without the header, as the tests use them: 0 is the id, 1 the text shown
	 * as title, 3 and 4 the ding and cai counts, 5 the image file name (empty for text only) and 6
	 * the body shared from a list row.
	 */
	List<String[]> jokes = new ArrayList<>();
	Properties site = new Properties();
	String server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.url();
		ImageLocalCache.init(RuntimeEnvironment.getApplication());
		ShadowPlatform.got.clear();
		// The limit -1 keeps trailing empty fields, so a row ending in empty columns still has
		// every index. With the default limit, j[5] or j[6] could be out of bounds.
		for (String line : Files.readAllLines(new File(DATA, "jokes.tsv").toPath())) {
			jokes.add(line.split("\t", -1));
		}
		// The first line is the header. If it stayed, the top-four sort in the first test would
		// call parseInt on it.
		jokes.remove(0);
		// Read as UTF-8 through a Reader, since Properties.load(InputStream) assumes ISO-8859-1.
		site.load(new InputStreamReader(new FileInputStream(new File(DATA, "site.properties")), StandardCharsets.UTF_8));
	}

	String[] joke(String id) {
		// Throws NoSuchElementException when no row has the id, so a bad id fails the test at
		// once.
		return jokes.stream().filter(j -> j[0].equals(id)).findFirst().get();
	}

	String image(String[] joke) {
		// Null for a text-only joke, which is also the image_url extra that joke gets. Otherwise
		// it is the stub server's file URL, for example server + "/files/x.png" for a row naming
		// x.png.
		return joke[5].isEmpty() ? null : server + "/files/" + joke[5];
	}

	File cacheFile(String url) {
		// The file DiskLruCache uses for this URL in the "http" cache directory, where the tests
		// check what the image fetch wrote.
		return new File(DiskLruCache.createFilePath(DiskLruCache.getDiskCacheDir(RuntimeEnvironment.getApplication(), "http"), url));
	}

	JokeSingleActivity open(String id) throws Exception {
		return open(id, false);
	}

	JokeSingleActivity open(String id, boolean fromNotify) throws Exception {
		String[] j = joke(id);
		// author is set to the id and from_new to 1, and text_only is true exactly when the row
		// has no image file.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeSingleActivity.class).putExtra("id", id)
				.putExtra("title", j[1]).putExtra("author", id).putExtra("from_new", 1)
				.putExtra("image_url", image(j)).putExtra("text_only", j[5].isEmpty()).putExtra("from_notify", fromNotify);
		JokeSingleActivity act = Robolectric.buildActivity(JokeSingleActivity.class, intent).setup().get();
		// The ding button is the sign that the joke's data has arrived; the failed-load test shows
		// it stays disabled when loading fails.
		assertTrue(TestServer.waitFor(() -> act.findViewById(R.id.ljs_ding_bt).isEnabled()));
		return act;
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static void shareAll(View button) {
		for (int id : TARGETS) {
			button.performClick();
			// The click has just shown the popup, so each target is picked from a fresh one.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(id).performClick();
			// A target tap must close the popup, so the next pass of the loop opens a new one.
			assertFalse(popup.isShowing());
		}
	}

	/** Job 7: text, server votes, ding / cai on, top four other jokes, ad slots 1 and 2 (ad "2"); an ad tap opens its URL. */
	@Test
	public void detailShowsJokeVotesRecommendationsAndAds() throws Exception {
		String[] j = joke("1024");
		JokeSingleActivity act = open("1024");
		assertEquals(j[1], text(act, R.id.joke_text));
		assertEquals(act.getString(R.string.ding_num, Integer.parseInt(j[3])), text(act, R.id.ljs_ding_bt));
		assertEquals(act.getString(R.string.cai_num, Integer.parseInt(j[4])), text(act, R.id.ljs_cai_bt));
		assertTrue(act.findViewById(R.id.ljs_cai_bt).isEnabled());
		// Expected recommendations: every other joke sorted by ding count, highest first, with the
		// first four titles kept. o != j compares references, which works because j is the same
		// array taken from jokes.
		List<String> top = jokes.stream().filter(o -> o != j)
				.sorted(Comparator.comparingInt((String[] o) -> Integer.parseInt(o[3])).reversed()).limit(4)
				.map(o -> o[1]).collect(Collectors.toList());
		List<String> shown = new ArrayList<>();
		for (int id : new int[] { R.id.tv_select1, R.id.tv_select2, R.id.tv_select3, R.id.tv_select4 }) {
			shown.add(text(act, id));
		}
		assertEquals(top, shown);
		assertEquals(site.getProperty("ad.1.title"), text(act, R.id.id_adview1_tv));
		assertEquals(View.VISIBLE, act.findViewById(R.id.id_adview2_iv).getVisibility());
		int[] ads = { R.id.id_adview1, R.id.id_adview2 };
		// n runs from 1 to 2, so ads[n - 1] is the slot view and "ad." + n + ".url" is that slot's
		// property key.
		for (int n = 1; n <= 2; n++) {
			act.findViewById(ads[n - 1]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads the one its
			// own click started.
			Intent view = shadowOf(act).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(site.getProperty("ad." + n + ".url"), view.getDataString());
		}
	}

	/** Job 7: the big image goes through its disk cache file into the view at the PNG's size, resized to the fetcher's width. */
	@Test
	public void bigImageComesThroughDiskCache() throws Exception {
		String[] j = joke("1024");
		JokeSingleActivity act = open("1024");
		ImageView iv = act.findViewById(R.id.joke_image);
		// Waits until the view holds a bitmap before the file and sizes are compared.
		assertTrue(TestServer.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable));
		File file = cacheFile(image(j));
		// The cache file must hold exactly the bytes of the stub image.
		assertArrayEquals(Files.readAllBytes(new File(DATA, j[5]).toPath()), Files.readAllBytes(file.toPath()));
		BitmapFactory.Options png = new BitmapFactory.Options();
		png.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this fills outWidth and outHeight without decoding pixels.
		BitmapFactory.decodeFile(file.getPath(), png);
		Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		assertEquals(png.outWidth, bitmap.getWidth());
		assertEquals(png.outHeight, bitmap.getHeight());
		// Expected width is the screen width less four times the side padding. The height keeps
		// the PNG's ratio: with w = 1000 and a 500×250 PNG, the expected height is 1000 * 250 /
		// 500 = 500. Multiplying first keeps the integer division exact in more cases.
		int w = act.getResources().getDisplayMetrics().widthPixels
				- 4 * (int) act.getResources().getDimension(R.dimen.image_list_padding_lr);
		assertEquals(w * png.outHeight / png.outWidth, iv.getLayoutParams().height);
	}

	/** Job 7: next loads the older neighbour, with no picture left from a joke with one; previous at the newest does nothing, with no toast ("last" is {}). */
	@Test
	public void nextLoadsNeighbourAndPreviousAtNewestStays() throws Exception {
		JokeSingleActivity act = open("1030");
		act.findViewById(R.id.tv_pre_one).performClick();
		// Runs pending main-thread work, so any toast or reload posted by previous has happened
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(joke("1030")[1], text(act, R.id.joke_text));
		assertNull(ShadowToast.getTextOfLatestToast());
		// The new text is checked right after the click, but the vote count arrives with the load,
		// so it is waited for.
		act.findViewById(R.id.tv_after_one).performClick();
		String[] n = joke("1029");
		assertEquals(n[1], text(act, R.id.joke_text));
		String votes = act.getString(R.string.ding_num, Integer.parseInt(n[3]));
		assertTrue(TestServer.waitFor(() -> votes.equals(text(act, R.id.ljs_ding_bt))));

		// A second activity on 1024, which has an image; after next, 1023 must not keep 1024's
		// bitmap.
		JokeSingleActivity pic = open("1024");
		ImageView iv = pic.findViewById(R.id.joke_image);
		assertTrue(TestServer.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable));
		pic.findViewById(R.id.tv_after_one).performClick();
		String after = pic.getString(R.string.ding_num, Integer.parseInt(joke("1023")[3]));
		// 1023's ding count shows its load is done before the image is checked.
		assertTrue(TestServer.waitFor(() -> after.equals(text(pic, R.id.ljs_ding_bt))));
		assertFalse(iv.getDrawable() instanceof BitmapDrawable);
	}

	/** Job 7 error path: a failed load shows the network error, keeps ding / cai off, and next only says the data is not ready. */
	@Test
	public void failedLoadLeavesVotesOffAndNavigationWaiting() throws Exception {
		// The shared map of request URLs. The joke-item URL is pointed at loopback port 1, where
		// the connection is expected to fail.
		HashMap<Integer, String> urls = URLManager.shareURLManager().urlHash;
		// put returns the previous URL, which finally restores.
		String original = urls.put(RequestKey.REQUEST_GET_JOKE_ITEM, "http://127.0.0.1:1/");
		try {
			// Only id and title are given, so the title is all the screen has to show.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeSingleActivity.class)
					.putExtra("id", "1030").putExtra("title", joke("1030")[1]);
			JokeSingleActivity act = Robolectric.buildActivity(JokeSingleActivity.class, intent).setup().get();
			String error = act.getString(R.string.net_connection_error);
			assertTrue(TestServer.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(act.findViewById(R.id.ljs_ding_bt).isEnabled());
			act.findViewById(R.id.tv_after_one).performClick();
			// next before any data has loaded only shows a toast and leaves the text as it was.
			assertEquals(act.getString(R.string.data_not_perpare), ShadowToast.getTextOfLatestToast());
			assertEquals(joke("1030")[1], text(act, R.id.joke_text));
		} finally {
			urls.put(RequestKey.REQUEST_GET_JOKE_ITEM, original);
		}
	}

	/** Job 7: a recommendation tap opens that joke's detail screen and closes this one; one opened from a push hands that on, with no main screen over it. */
	@Test
	public void recommendationOpensThatJoke() throws Exception {
		// from_notify is true, to check that the flag is passed on to the next screen.
		JokeSingleActivity act = open("1024", true);
		act.findViewById(R.id.iv_select1).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(JokeSingleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(joke("1004")[0], next.getStringExtra("id"));
		assertTrue(next.getBooleanExtra("from_notify", false));
		// No second activity, such as the main screen, was started after the detail screen.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(act.isFinishing());
	}

	/** Job 7: an answer without "last" or "jxnh" still gives votes and ads; an ad slot that one joke left empty shows the next joke's ad. */
	@Test
	public void partialAnswerFillsVotesAndEmptiedAdSlotComesBack() throws Exception {
		// A local HTTP server on a free loopback port (port 0) answers every item request with
		// fixed JSON: joke 1 with 7 up and 2 down votes, next joke 2, no last, and ad slot 2
		// filled only when the query asks for id=2.
		HttpServer item = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		item.createContext("/", ex -> {
			boolean second = ex.getRequestURI().getQuery().contains("id=2");
			byte[] body = ("{\"current\":{\"id\":\"1\",\"title\":\"a\",\"from\":\"f\",\"vote_up\":7,\"vote_down\":2,\"img\":\"\"},"
					+ "\"next\":{\"id\":\"2\",\"title\":\"b\",\"from\":\"f\",\"img\":\"\"},\"ad\":{"
					+ (second ? "\"2\":{\"type\":\"text\",\"url\":\"http://ad.example/2\",\"title\":\"ad 2\"}" : "") + "}}")
					.getBytes(StandardCharsets.UTF_8);
			// Sending the exact body length gives the client a complete answer of fixed length.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		item.start();
		HashMap<Integer, String> urls = URLManager.shareURLManager().urlHash;
		// Item requests go to this server for the rest of the test; finally puts the old URL back.
		String original = urls.put(RequestKey.REQUEST_GET_JOKE_ITEM, "http://127.0.0.1:" + item.getAddress().getPort() + "/");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeSingleActivity.class).putExtra("id", "1");
			JokeSingleActivity act = Robolectric.buildActivity(JokeSingleActivity.class, intent).setup().get();
			assertTrue(TestServer.waitFor(() -> act.findViewById(R.id.ljs_ding_bt).isEnabled()));
			assertEquals(act.getString(R.string.ding_num, 7), text(act, R.id.ljs_ding_bt));
			// Joke 1's answer has no "2" ad, so that slot is hidden.
			assertEquals(View.GONE, act.findViewById(R.id.id_adview2).getVisibility());
			act.findViewById(R.id.tv_pre_one).performClick();
			// With no "last" in the answer, previous reports that this is the first joke.
			assertEquals(act.getString(R.string.is_first_one), ShadowToast.getTextOfLatestToast());

			act.findViewById(R.id.tv_after_one).performClick();
			// Joke 2's answer fills slot 2, so a slot hidden earlier must show again when an ad
			// for it arrives.
			assertTrue(TestServer.waitFor(() -> act.findViewById(R.id.id_adview2).getVisibility() == View.VISIBLE));
			assertEquals("ad 2", text(act, R.id.id_adview2_tv));
		} finally {
			urls.put(RequestKey.REQUEST_GET_JOKE_ITEM, original);
			// stop(0) closes the server without waiting for open exchanges.
			item.stop(0);
		}
	}

	/** Job 8, detail screen: each target gets the text; QZone the image URL only, others the cached file, else the URL; the link names the joke on screen after next. */
	@Test
	public void detailShareSendsEachTargetItsContent() throws Exception {
		String[] j = joke("1024");
		JokeSingleActivity act = open("1024");
		File file = cacheFile(image(j));
		// The share uses the cached file, so this waits until the image fetch has written it.
		assertTrue(TestServer.waitFor(file::exists));
		shareAll(act.findViewById(R.id.ljs_share_layout));
		for (String name : NAMES) {
			Map<String, Object> p = ShadowPlatform.got.get(name);
			assertEquals(j[1], p.get("text"));
			// QZone gets no file path; every other target gets the cache file.
			assertEquals(name.equals("QZone") ? null : file.getPath(), p.get("imagePath"));
		}
		assertEquals(image(j), ShadowPlatform.got.get("QZone").get("imageUrl"));
		assertEquals(act.getString(R.string.renren_comment), ShadowPlatform.got.get("Renren").get("comment"));
		// With the cache file gone, sharing must fall back to the image URL. Only Wechat is shared
		// again, and its entry in got is replaced.
		file.delete();
		act.findViewById(R.id.ljs_share_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_wechat).performClick();
		assertNull(ShadowPlatform.got.get("Wechat").get("imagePath"));
		assertEquals(image(j), ShadowPlatform.got.get("Wechat").get("imageUrl"));

		// After next the screen shows 1023, so the link must name 1023, not 1024.
		act.findViewById(R.id.tv_after_one).performClick();
		shareAll(act.findViewById(R.id.ljs_share_layout));
		assertEquals("http://www.joke-site.example/?item=1023", ShadowPlatform.got.get("QZone").get("titleUrl"));
		assertEquals("http://www.joke-site.example/?item=1023", ShadowPlatform.got.get("Renren").get("titleUrl"));
	}

	/** Job 8, list row: each target gets the joke's body, QZone its title, link and image URL, others the cached file. */
	@Test
	public void listRowShareSendsRowContent() throws Exception {
		String[] j = joke("1024");
		// The main screen's first tab is expected to show joke 1024 at data index 6.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.fitl_image_list)).getRefreshableView();
		// The adapter count includes the header rows, so a count above headers + 6 means the row
		// at that position exists.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 6));
		// getView with no convertView binds a fresh row, whether or not the row is on screen.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 6, null, list);
		assertEquals(j[1], ((TextView) row.findViewById(R.id.iit_title_tv)).getText().toString());
		File file = cacheFile(image(j));
		assertTrue(TestServer.waitFor(file::exists));
		shareAll(row.findViewById(R.id.iit_share_layout));
		for (String name : NAMES) {
			Map<String, Object> p = ShadowPlatform.got.get(name);
			// List-row shares send column 6, the body, where the detail screen sends column 1.
			assertEquals(j[6], p.get("text"));
			assertEquals(name.equals("QZone") ? null : file.getPath(), p.get("imagePath"));
		}
		Map<String, Object> qzone = ShadowPlatform.got.get("QZone");
		assertEquals(j[1], qzone.get("title"));
		assertEquals("http://www.jokesite.example/?item=" + j[0], qzone.get("titleUrl"));
		assertEquals(image(j), qzone.get("imageUrl"));
	}
}
