package cn.sysarel.mt.util;

import cn.sysarel.library.KJLoger;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConvertUtils {

    private static final String TAG = DataConvertUtils.class.getSimpleName();

    /**
     * Object to K,V params
     * 
     * @param object Object to convert
     * @return Params Key=>Value entry
     */
    public static RequestParams entityToParams(Object object) {
        // Each top-level field becomes a string, and nested objects and arrays are sent as their
        // JSON text. Fields Gson omits, such as nulls, do not appear. An exception midway leaves
        // the params partly filled.
        RequestParams params = new RequestParams();
        JSONObject json = objectToJson(object);
        KJLoger.d(TAG, "entityToParams() object: " + object + " to json: " + json);
        if (json != null) {
            try {
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, json.get(key).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        KJLoger.d(TAG, "entityToParams() object: " + object + " to params: "
                + params.getParamString());
        return params;
    }

    /**
     * Object to Json
     * 
     * @param object Object to convert
     * @return JSON of the object, or null if it can't be parsed
     */
    public static JSONObject objectToJson(Object object) {
        // Returns null when the Gson output is not a JSON object. This covers a null object or a
        // String, number or array.
        Gson gson = new Gson();
        JSONObject json = null;
        try {
            json = new JSONObject(gson.toJson(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * json to entity
     * 
     * @param json JSON to convert
     * @param clazz Entity class object
     * @return Entity of T
     */
    public static <T> T jsonToEntity(JSONObject json, Class<T> clazz) {
        // json must not be null. Gson parse errors are unchecked and reach the caller.
        T t = null;
        Gson gson = new Gson();
        t = gson.fromJson(json.toString(), clazz);
        return t;
    }
}
