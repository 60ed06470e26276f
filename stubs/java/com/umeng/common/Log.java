// 替代友盟 SDK 的日志开关 com.umeng.common.Log（按本项目的调用写成）。
package com.umeng.common;

public class Log {
	/** 为 true 时 MobclickAgent 把每次调用写进 logcat */
	public static boolean LOG = false;
}
