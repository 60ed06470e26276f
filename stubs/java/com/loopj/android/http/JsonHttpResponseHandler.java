// 替代 android-async-http (com.loopj.android.http) 的 JsonHttpResponseHandler: 只有本项目调用的成员.
package com.loopj.android.http;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 把响应内容 (UTF-8) 解析为 JSONObject 或 JSONArray, 再回调对应的方法.
 * 成功响应的内容不是 JSON 对象或数组时按失败处理: onFailure(int, Header[], String, Throwable).
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
    }

    /**
     * 没有响应内容时 errorResponse 为 null (例如网络错误, 状态码 0)
     */
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    }

    /** 响应内容不是 JSON 对象或数组 */
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // An empty or null body gives null here and so reaches onFailure with a null string, even
        // for status 204, for which the library calls onSuccess with an empty JSONObject.
        Object json = parse(responseBody);
        if (json instanceof JSONObject) {
            onSuccess(statusCode, headers, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess(statusCode, headers, (JSONArray) json);
        } else {
            onFailure(statusCode, headers, (String) json, new JSONException("Response is not JSON: " + json));
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Object json = parse(responseBody);
        if (json instanceof JSONArray) {
            onFailure(statusCode, headers, error, (JSONArray) json);
        } else if (json instanceof String) {
            onFailure(statusCode, headers, (String) json, error);
        } else {
            onFailure(statusCode, headers, error, (JSONObject) json);
        }
    }

    /**
     * @return JSONObject, JSONArray, 其他内容的文本, 或没有内容时 null
     */
    private static Object parse(byte[] body) {
        if (body == null) {
            return null;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            Object json = new JSONTokener(text).nextValue();
            if (json instanceof JSONObject || json instanceof JSONArray) {
                return json;
            }
        } catch (JSONException e) {
            // 不是 JSON, 作为文本返回
        }
        return text;
    }
}
