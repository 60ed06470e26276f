/*
 * A static gate over the Umeng MobclickAgent that forwards each call only while IS_PUBLISH_MODE is
 * true, so setEnabled(false) turns every analytics call into a no-op. init stores the context that
 * the onEvent overloads without a context parameter use.
 */
package cn.sysarel.mt.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.util.HashMap;
import java.util.Map;

public class UmengWrapper {
	static boolean IS_PUBLISH_MODE = true;
	static boolean IS_DEBUG_MODE = true;

	public static void setEnabled(boolean bVal) {
		IS_PUBLISH_MODE = bVal;
	}

	public static void setDebug(boolean bVal) {
		IS_DEBUG_MODE = bVal;
	}

	static Context umContext = null;

	public static void init(Context context) {
		if (IS_PUBLISH_MODE) {
			// IS_DEBUG_MODE is read only here, so setDebug takes effect on the next init. Calling
			// setEnabled(false) before init leaves umContext null.
			Log.LOG = IS_DEBUG_MODE;
			MobclickAgent.updateOnlineConfig(context);
			umContext = context;
		}
	}

	public static void onResume(Context context) {
		if (IS_PUBLISH_MODE) {
			MobclickAgent.onResume(context);
		}
	}

	public static void onPause(Context context) {
		if (IS_PUBLISH_MODE) {
			MobclickAgent.onPause(context);
		}
	}

	public static void onEvent(String eventId) {
		if (IS_PUBLISH_MODE) {
			// Uses the context saved by init, so init must run first.
			MobclickAgent.onEvent(umContext, eventId);
		}
	}

	public static void onEvent(Context context, String eventId) {
		if (IS_PUBLISH_MODE) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

	public static void onEvent(final String eventId, final HashMap<String, String> map) {
		if (IS_PUBLISH_MODE) {
			MobclickAgent.onEvent(umContext, eventId, map);
		}
	}
	public static void onEvent(final Context context, final String eventId, final HashMap<String, String> map) {
		if (IS_PUBLISH_MODE) {
			MobclickAgent.onEvent(context, eventId, map);
		}
	}
	public static void onEventValue(final Context context, final String eventId, final Map<String, String> map, final int value) {
		if (IS_PUBLISH_MODE) {
			MobclickAgent.onEventValue(context, eventId, map, value);
		}
	}
	/**
	 * Pair each call with an onKVEventEnd that uses the same eventId and flag.
	 */
	public static void onKVEventBegin(final Context context, String eventId, final HashMap<String, String> map, final String flag) {
		if (IS_PUBLISH_MODE) {
			MobclickAgent.onKVEventBegin(context, eventId, map, flag);
		}
	}
	public static void onKVEventEnd(final Context context, final String eventId, final String flag) {
		if (IS_PUBLISH_MODE) {
			MobclickAgent.onKVEventEnd(context, eventId, flag);
		}
	}
}
