/*
 * Wraps an AsyncHttpClient so callers can start HTTP requests by integer key. The key picks the
 * URL from the URLManager singleton's urlHash, and the same key is passed back to the
 * RequestCallBackDelegate with the parsed JSON or the failure text, so one delegate can serve
 * several helpers. The constructor fixes GET or POST, and requestWithParam branches on that
 * choice. postFileWithParam always posts, getData and getDataBig take a literal URL, and
 * getDataBig2 fetches synchronously and returns the body as a string.
 */
package cn.pelvitec.joke.util.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHelper {
    /**
     * Each helper owns its client, so a setting changed on it, such as the socket buffer in
     * getDataBig, carries over to this helper's later requests but not to other helpers.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Public, so it can be switched after construction; requestWithParam reads it on every call
     * and sends nothing when it matches neither GET nor POST.
     */
    public METHOD reqMethod;
    /**
     * Used both as the urlHash lookup key and as the tag echoed in every callback, so a delegate
     * can tell concurrent requests apart.
     */
    private int reqKey;
    private Context mContext;

    private RequestCallBackDelegate reqDelegate;

    /**
     * Request HTTP Delegate
     *
     * @param context
     * @param reqKey
     * @param reqDelegate
     * @param useGet
     *            if true use GET, otherwise use POST
     */
    public RequestHelper(Context context, int reqKey,
            RequestCallBackDelegate reqDelegate, boolean useGet) {
        // useGet only picks the method; the URL is looked up from reqKey each time a request is
        // made.
        if (useGet) {
            this.reqMethod = METHOD.GET;
        } else {
            this.reqMethod = METHOD.POST;
        }
        this.reqDelegate = reqDelegate;
        this.reqKey = reqKey;
        this.mContext = context;
    }

    /**
     * post data with a file
     * 
     * @param params
     */
    public void postFileWithParam(RequestParams params) {

        client.setUserAgent("");
        // Posts params as a multipart body under the body's own content type, which names its
        // boundary, and no extra headers. The URL is looked up by reqKey without a presence check.
        client.post(mContext,
                URLManager.shareURLManager().urlHash.get(reqKey), null,
                params, null, new JsonHttpResponseHandler() {
                    // Only the object overload is overridden here, so a reply whose body is a JSON
                    // array calls no delegate method.
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        if (reqDelegate != null) {
                            reqDelegate.requestSuccess(reqKey, response);
                        }
                    }

                    // The failure text from the library is passed to the delegate unchanged under
                    // the same key.
                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        if (reqDelegate != null) {
                            reqDelegate.requestFail(reqKey, errorResponse);
                        }
                    }
                });
    }

    /**
     * request with params
     * 
     * @param params
     */
    public void requestWithParam(FLARequestParams params) {

        // The GET branch checks urlHash for reqKey first and reports a miss synchronously through
        // requestFail, before any network work starts.
        if (reqMethod == METHOD.GET) {

            if (!URLManager.shareURLManager().urlHash.containsKey(reqKey)) {
                reqDelegate.requestFail(reqKey, "URL NOT FOUND!");
            } else {
                client.setUserAgent("");
                client.get(mContext,
                        URLManager.shareURLManager().urlHash.get(reqKey),
                        params, new JsonHttpResponseHandler() {

                            // JsonHttpResponseHandler parses the body and calls the overload that
                            // matches its top-level JSON type, so both arrays and objects reach
                            // requestSuccess under the same key, and the delegate must accept
                            // either type.
                            @Override
                            public void onSuccess(JSONArray jsonArray) {
                                super.onSuccess(jsonArray);
                                if (reqDelegate != null) {
                                    reqDelegate.requestSuccess(reqKey,
                                            jsonArray);
                                }
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                super.onSuccess(response);
                                if (reqDelegate != null) {
                                    reqDelegate.requestSuccess(reqKey, response);
                                }
                            }

                            @Override
                            public void onFailure(Throwable e,
                                    String errorResponse) {
                                super.onFailure(e, errorResponse);
                                if (reqDelegate != null) {
                                    reqDelegate.requestFail(reqKey,
                                            errorResponse);
                                }
                            }
                        });
            }

        } else if (reqMethod == METHOD.POST) {

            // POST sends params as the request body to the URL mapped to reqKey.
            client.post(mContext,
                    URLManager.shareURLManager().urlHash.get(reqKey), params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            if (reqDelegate != null) {
                                reqDelegate.requestSuccess(reqKey, response);
                            }
                        }

                        // In this branch arrays arrive through the status-code overload; the
                        // status code is not passed on to the delegate.
                        @Override
                        public void onSuccess(int statusCode,
                                JSONArray response) {
                            super.onSuccess(statusCode, response);
                            if (reqDelegate != null) {
                                reqDelegate.requestSuccess(reqKey, response);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String errorResponse) {
                            super.onFailure(e, errorResponse);
                            if (reqDelegate != null) {
                                reqDelegate.requestFail(reqKey, errorResponse);
                            }
                        }
                    });
        }
    }

    /**
     * request with params Asynchronous
     * 
     * @param params
     */
    public void requestAsynWithParam(FLARequestParams params,
            final ResponseListener l) {

        // Does the same lookup and missing-URL report as requestWithParam, but hands the body to l
        // as raw text with no JSON parsing; the missing-URL case still goes to reqDelegate, not to
        // l.
        if (reqMethod == METHOD.GET) {

            if (!URLManager.shareURLManager().urlHash.containsKey(reqKey)) {
                reqDelegate.requestFail(reqKey, "URL NOT FOUND!");
            } else {
                client.setUserAgent("");
                client.get(mContext,
                        URLManager.shareURLManager().urlHash.get(reqKey),
                        params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                super.onSuccess(statusCode, content);
                                l.onGetResponseString(reqKey, content);
                            }

                            @Override
                            public void onFailure(Throwable e,
                                    String errorResponse) {
                                super.onFailure(e, errorResponse);
                                l.onFail(reqKey, errorResponse);
                            }
                        });
            }

        }
        /* Only GET is handled here */
    }

    /**
     * Sends a GET with no parameters to a URL given by the caller, bypassing urlHash, but still
     * reports under this helper's reqKey; a JSON array body triggers no delegate callback.
     */
    public void getData(String url) {
        client.setUserAgent("");
        client.get(mContext, url, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (reqDelegate != null) {
                    reqDelegate.requestSuccess(reqKey, response);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (reqDelegate != null) {
                    reqDelegate.requestFail(reqKey, errorResponse);
                }
            }
        });
    }

    public void getDataBig(String url) {
        client.setUserAgent("");
        // Raises the socket buffer to 800 * 1024 = 819,200 bytes on the underlying HttpClient
        // params. The setting is never reset, so this helper's later requests also use it.
        HttpConnectionParams.setSocketBufferSize(client.getHttpClient()
                .getParams(), 800 * 1024);
        client.get(mContext, url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (reqDelegate != null) {
                    reqDelegate.requestSuccess(reqKey, response);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (reqDelegate != null) {
                    reqDelegate.requestFail(reqKey, errorResponse);
                }
            }
        });
    }

    /**
     * Fetches synchronously on the calling thread, so it cannot run on Android's main thread. Any
     * exception while connecting or reading is swallowed, and the method then returns an empty
     * string.
     */
    public String getDataBig2(String urlstring) {
        String stringresult = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlstring);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.connect();
            InputStream in = connection.getInputStream();
            // InputStreamReader without a charset decodes with the platform default, whatever
            // charset the response declares.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            // readLine drops line terminators and nothing adds them back, so a body with line "a"
            // followed by line "b" comes back as "ab".
            for (String line = ""; (line = reader.readLine()) != null;) {
                response.append(line);
            }
            stringresult = response.toString();

        } catch (Exception e) {
        } finally {
            // Runs on success and on failure; connection is still null if building the URL or
            // opening the connection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return stringresult;
    }

    /**
     * Cancels every pending request tied to mContext, including ones started elsewhere with the
     * same context. Running requests are interrupted, and an answer already on its way no longer
     * reaches the delegate.
     */
    public void requestCancel() {
        if (client != null) {
            client.cancelRequests(mContext, true);
        }
        reqDelegate = null;
    }

    /**
     * Receives results for requestAsynWithParam: the helper's reqKey plus either the raw body text
     * or the failure text.
     */
    public interface ResponseListener {
        public void onGetResponseString(int key, String str);

        public void onFail(int key, String failInfo);
    }
}
