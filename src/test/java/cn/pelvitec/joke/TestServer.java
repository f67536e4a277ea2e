package cn.pelvitec.joke;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.Callable;

import jokeserver.JokeServer;

/**
 * Starts the stub joke server of stubs/server once per JVM and points the app at it through the
 * joke.server setting.
 */
public class TestServer {

	public static String url() throws Exception {
		String url = System.getProperty("joke.server");
		if (url == null) {
			HttpServer server = JokeServer.start(0, new File("stubs/server/data"));
			url = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("joke.server", url);
		}
		return url;
	}

	/**
	 * Runs the main looper until the condition holds or ten seconds have passed; loopj answers
	 * through a handler on that looper.
	 */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}
}
