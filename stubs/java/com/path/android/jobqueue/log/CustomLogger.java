// 替代 android-priority-jobqueue (com.path.android.jobqueue.log) 的 CustomLogger.
package com.path.android.jobqueue.log;

/**
 * JobManager 的日志输出. text 是 String.format 的格式串.
 */
public interface CustomLogger {

    boolean isDebugEnabled();

    void d(String text, Object... args);

    void e(Throwable t, String text, Object... args);

    void e(String text, Object... args);
}
