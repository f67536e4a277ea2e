/*
 * Callback for request outcomes: one success overload for a JSON object body, one for a JSON array
 * body, and a failure with status code and message.
 */
package cn.pelvitec.joke.util.net;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RequestCallBackDelegate {
    void requestSuccess(int statusCode, JSONObject response);
    void requestSuccess(int statusCode, JSONArray response);
    void requestFail(int statusCode, String msg);
}
