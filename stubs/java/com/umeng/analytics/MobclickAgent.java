// 替代友盟统计 SDK 的 com.umeng.analytics.MobclickAgent（按本项目的调用写成）：不发送任何数据，只在
// com.umeng.common.Log.LOG 为 true 时记下每次调用。
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private static void log(String msg) {
		if (com.umeng.common.Log.LOG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Only logs here, whereas the real SDK fetches the app's online parameters from its server on
	 * this call.
	 */
	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig");
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		log("onEvent " + eventId + " " + map);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		log("onEventValue " + eventId + " " + map + " " + value);
	}

	public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String flag) {
		log("onKVEventBegin " + eventId + " " + map + " " + flag);
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
		log("onKVEventEnd " + eventId + " " + flag);
	}
}
