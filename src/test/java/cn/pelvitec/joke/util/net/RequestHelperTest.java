package cn.pelvitec.joke.util.net;

import static org.junit.Assert.assertTrue;

import cn.pelvitec.joke.TestServer;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

	/** Job 16: a file post goes out as a multipart body under its own boundary, with its fields and file. */
	@Test
	public void filePostSendsMultipartWithItsBoundary() throws Exception {
		// Loads URLManager with the stub server set, as the other tests of this run expect.
		TestServer.url();
		String[] got = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			got[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			got[0] = ex.getRequestHeaders().getFirst("Content-Type");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		server.start();
		File file = File.createTempFile("joke", ".jpg");
		Files.write(file.toPath(), "picture bytes".getBytes());
		URLManager.shareURLManager().urlHash.put(99, "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
		JSONObject[] answer = new JSONObject[1];
		try {
			RequestParams params = new RequestParams();
			params.put("title", "joke");
			params.put("pic", file);
			new RequestHelper(RuntimeEnvironment.getApplication(), 99, new RequestCallBackDelegate() {
				public void requestSuccess(int requestKey, JSONObject resultJson) {
					answer[0] = resultJson;
				}

				public void requestSuccess(int requestKey, JSONArray resultJsonArray) {
				}

				public void requestFail(int requestKey, String errorMsg) {
				}
			}, false).postFileWithParam(params);
			assertTrue(TestServer.waitFor(() -> answer[0] != null));
			assertTrue(got[0], got[0].startsWith("multipart/form-data; boundary="));
			String boundary = got[0].substring(got[0].indexOf('=') + 1);
			assertTrue(got[1].contains("--" + boundary));
			assertTrue(got[1].contains("name=\"title\""));
			assertTrue(got[1].contains("picture bytes"));
		} finally {
			URLManager.shareURLManager().urlHash.remove(99);
			server.stop(0);
		}
	}
}
