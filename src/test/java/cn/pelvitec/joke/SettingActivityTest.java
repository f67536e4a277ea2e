package cn.pelvitec.joke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvitec.joke.lib.NightModeChangeController;
import cn.pelvitec.joke.offline.JsonUtils;
import cn.pelvitec.joke.util.FLASharedPreferences;
import cn.pelvitec.joke.util.Utils;
import cn.pelvitec.joke.util.image.DiskLruCache;
import cn.pelvitec.joke.util.net.AppUpgradeService;
import cn.pelvitec.joke.util.net.URLManager;
import cn.pelvitec.joke.widgets.FloatingService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.url();
		app = RuntimeEnvironment.getApplication();
		NightModeChangeController.sDay = true;
		NightModeChangeController.getInstance().release();
	}

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void assertTicks(SettingActivity a, boolean push, boolean night, boolean floating) {
		assertEquals(push, a.findViewById(R.id.iv_item_1_2).isSelected());
		assertEquals(night, a.findViewById(R.id.iv_item_2_2).isSelected());
		assertEquals(floating, a.findViewById(R.id.iv_item_5_2).isSelected());
	}

	/** Jobs 10/11: push, night mode and floating switches flip their ticks, are saved and shown by a new screen. */
	@Test
	public void switchesFlipAndAreSaved() {
		SettingActivity a = open();
		assertTicks(a, true, false, true);
		a.findViewById(R.id.layout_setting_item_1).performClick();
		a.findViewById(R.id.iv_item_2_2).performClick();
		a.findViewById(R.id.iv_item_5_2).performClick();
		assertTicks(a, false, true, false);
		FLASharedPreferences p = FLASharedPreferences.getSingleton();
		assertFalse(Utils.getBooleanPrefValue("baidu_push", p, true));
		assertTrue(Utils.getBooleanPrefValue("w6g7_night_mode", p, false));
		assertFalse(Utils.getBooleanPrefValue("float_open", p, true));
		assertTicks(open(), false, true, false);
	}

	/** Job 11: night mode restyles the settings screen at once, also after it was left and came back, and the main screen after its delay, both ways. */
	@Test
	public void nightModeRestylesSettingsAndMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_setting_button).performClick();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.pause().stop().restart().start().resume().get();
		Resources r = a.getResources();
		TextView label = a.findViewById(R.id.tv_item_1_1);
		View background = main.findViewById(R.id.main_background);
		View night = a.findViewById(R.id.layout_setting_item_2);

		night.performClick();
		assertEquals(r.getColor(R.color.night_text), label.getCurrentTextColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(190));
		assertEquals(r.getColor(R.color.theme_color), ((ColorDrawable) background.getBackground()).getColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
		assertEquals(r.getColor(R.color.theme_color_dark), ((ColorDrawable) background.getBackground()).getColor());
		assertEquals(r.getString(R.string.day_mode), ((TextView) main.findViewById(R.id.lfl_night_mode_rb)).getText().toString());

		night.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(r.getColor(R.color.day_text), label.getCurrentTextColor());
		assertEquals(r.getColor(R.color.theme_color), ((ColorDrawable) background.getBackground()).getColor());
	}

	/** Job 12: confirming clear cache empties the data dir, HTTP cache and offline JSON and shows the new size. */
	@Test
	public void clearCacheEmptiesDirsAndShowsSize() throws Exception {
		File[] files = { new File(app.getCacheDir().getParentFile(), "junk.bin"),
				new File(DiskLruCache.getDiskCacheDir(app, "http"), "img"), new File(JsonUtils.getDirPath(app), "tab_0.json") };
		for (File f : files) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[1 << 20]);
		}
		SettingActivity a = open();
		TextView size = a.findViewById(R.id.tv_item_3_2);
		assertFalse("0M".equals(size.getText().toString()));

		a.findViewById(R.id.layout_setting_item_3).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestServer.waitFor(() -> a.getString(R.string.clear_cache_over).equals(ShadowToast.getTextOfLatestToast())));
		for (File f : files) {
			assertFalse(f.exists());
		}
		assertEquals("0M", size.getText().toString());
	}

	/** Job 13: while checking the row says so; a status 1 answer clears the stored reply and says "already the latest". */
	@Test
	public void updateRowSaysCheckingThenLatest() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			byte[] body = "{\"status\":1}".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		Map<Integer, String> urls = URLManager.shareURLManager().urlHash;
		String original = urls.put(14, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			FLASharedPreferences.getSingleton().saveObj("check_new_json", "{\"status\":0}");
			SettingActivity a = open();
			View row = a.findViewById(R.id.layout_setting_item_4);
			row.performClick();
			assertEquals(a.getString(R.string.new_checking), ShadowToast.getTextOfLatestToast());
			answer.countDown();
			assertTrue(TestServer.waitFor(() -> {
				row.performClick();
				return "您已经是最新版本了".equals(ShadowToast.getTextOfLatestToast());
			}));
			assertEquals("", Utils.getStringPrefValue("check_new_json", FLASharedPreferences.getSingleton()));
			assertEquals(View.GONE, a.findViewById(R.id.tv_item_4_2).getVisibility());
		} finally {
			answer.countDown();
			urls.put(14, original);
			server.stop(0);
		}
	}

	/** Job 13: a newer version shows the badge; "update now" starts AppUpgradeService, which hands the APK to the installer, or toasts a failed download. */
	@Test
	public void newVersionDownloadsApkToInstaller() throws Exception {
		SettingActivity a = open();
		assertTrue(TestServer.waitFor(() -> a.findViewById(R.id.tv_item_4_2).getVisibility() == View.VISIBLE));
		shadowOf(app).clearStartedServices();
		a.findViewById(R.id.layout_setting_item_4).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), intent.getComponent().getClassName());
		assertEquals(TestServer.url() + "/files/joke-1.1.apk", intent.getStringExtra("downloadUrl"));
		assertEquals("1.1", intent.getStringExtra("version"));

		Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1);
		assertTrue(TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/joke-1.1.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));

		intent.putExtra("downloadUrl", "http://127.0.0.1:1/joke.apk");
		Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 2);
		assertTrue(TestServer.waitFor(() -> a.getString(R.string.update_download_fail).equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Job 14: a screen's resume closes and its pause opens the floating window, which shows only while switched on. */
	@Test
	public void floatingWindowFollowsScreenAndSwitch() {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		Intent close = shadowOf(app).getNextStartedService();
		assertEquals("cn.pelvitec.joke.floatingclose", close.getAction());
		assertEquals(app.getPackageName(), close.getPackage());
		c.pause();
		Intent open = shadowOf(app).getNextStartedService();
		assertEquals("cn.pelvitec.joke.floatingopen", open.getAction());
		assertEquals(app.getPackageName(), open.getPackage());

		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService("window"));
		ServiceController<FloatingService> s = Robolectric.buildService(FloatingService.class, open).create().startCommand(0, 1);
		assertTrue(wm.getViews().stream().anyMatch(v -> v instanceof ImageView));
		s.withIntent(close).startCommand(0, 2);
		assertFalse(wm.getViews().stream().anyMatch(v -> v instanceof ImageView));

		c.resume().get().findViewById(R.id.layout_setting_item_5).performClick();
		s.withIntent(open).startCommand(0, 3);
		assertFalse(wm.getViews().stream().anyMatch(v -> v instanceof ImageView));
	}
}
