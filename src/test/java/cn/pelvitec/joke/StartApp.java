package cn.pelvitec.joke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: surefire's default includes don't match this name, so it runs
 * only as `mvn -q test -Dtest=StartApp`. Robolectric is the app's host here: this starts the stub
 * joke server, runs the splash, opens the MainActivity it asks for and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("joke server: " + TestServer.url());
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.fitl_image_list)).getRefreshableView();
		TestServer.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

		StringBuilder tabs = new StringBuilder("tabs:");
		for (int id : new int[] { R.id.tab_one, R.id.tab_two, R.id.tab_three, R.id.tab_four }) {
			TextView tab = (TextView) main.findViewById(id);
			tabs.append(' ').append(tab.getText()).append(tab.isSelected() ? "*" : "");
		}
		System.out.println(tabs);
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.iit_title_tv);
			if (title == null) {
				System.out.println("[AD]");
				continue;
			}
			System.out.println(title.getText() + "  ["
					+ ((TextView) row.findViewById(R.id.iit_ding_bt)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.iit_cai_bt)).getText() + "]");
		}
	}
}
