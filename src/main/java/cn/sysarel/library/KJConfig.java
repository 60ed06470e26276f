/*
 * Holds fixed constants: a string key, a settings file name, a version number and three broadcast
 * action strings, each prefixed with this class's fully qualified name.
 */
package cn.sysarel.library;

public final class KJConfig {
	
	public static final String ONLY_WIFI = "only_wifi";

	public final static String SETTING_FILE = "kjframe_preference";

    /**
     * 版本号
     */
    public final static int VERSION = 1;

	/** 音乐改变广播 */
	public final static String RECEIVER_MUSIC_CHANGE = KJConfig.class
			.getName() + "org.kymjs.android.frame.music_change";

	/** 全局错误报告广播 */
	public final static String RECEIVER_ERROR = KJConfig.class.getName()
			+ "org.kymjs.android.frame.error";

	/** 无网络提醒广播 */
	public final static String RECEIVER_NOT_NET_WARN = KJConfig.class
			.getName() + "org.kymjs.android.frame.notnet";
}
