/*
 * RequestParams subclass that also records each string key and value passed to put in a public
 * map, so they can be read back later.
 */
package cn.pelvitec.joke.util.net;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class FLARequestParams extends RequestParams {
    public HashMap<String, String> map = new HashMap<String, String>();

    @Override
    public void put(String key, String value) {
        super.put(key, value);
        // A repeated key keeps only its last value in the map.
        map.put(key, value);
    }
}
