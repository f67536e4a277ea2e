package cn.pelvitec.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/** The ad stand-in fails, so the splash opens MainActivity once 2 s have passed, not before. */
	@Test
	public void splashOpensMainActivityAfterTwoSeconds() {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The splash counts the real time since its creation, then waits the rest on the looper.
		long startTime = ReflectionHelpers.getField(splash, "startTime");
		long left = startTime + 2000 - System.currentTimeMillis();
		// A heavily loaded machine may have spent the 2 s on the creation itself.
		if (left > 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 100));
			assertNull(shadowOf(splash).getNextStartedActivity());
		}

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
