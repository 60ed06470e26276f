// 替代 android-priority-jobqueue (com.path.android.jobqueue) 的 Job/BaseJob: 本项目需要可以覆盖的 safeRun(int),
// 只有本项目调用的成员.
package com.path.android.jobqueue;

import android.util.Log;

import java.io.Serializable;

/**
 * 由 JobManager 执行的任务. 持久化的Job会被序列化保存, 子类的字段也要能序列化.
 */
public abstract class Job implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "JobQueue";
    /** onRun 抛异常后最多执行的次数 */
    private static final int RETRY_LIMIT = 20;

    final int priority;
    final boolean requiresNetwork;
    final boolean persistent;
    final String groupId;
    final long delayMs;

    protected Job(Params params) {
        priority = params.priority;
        requiresNetwork = params.requiresNetwork;
        persistent = params.persistent;
        groupId = params.groupId;
        delayMs = params.delayMs;
    }

    /** Job 已加入队列 (已持久化) */
    public abstract void onAdded();

    /** 执行任务, 在工作线程上调用 */
    public abstract void onRun() throws Throwable;

    /** 放弃执行: onRun 抛异常且不再重试 */
    protected abstract void onCancel();

    /** onRun 抛异常后是否再执行一次 */
    protected abstract boolean shouldReRunOnThrowable(Throwable throwable);

    /**
     * 执行一次 onRun.
     *
     * @param currentRunCount 第几次执行, 从1开始
     * @return true: 已结束 (成功或已取消); false: 需要再执行一次
     */
    public boolean safeRun(int currentRunCount) {
        try {
            onRun();
            return true;
        } catch (Throwable t) {
            Log.e(TAG, getClass().getSimpleName() + " run " + currentRunCount + " failed", t);
            if (currentRunCount < RETRY_LIMIT && shouldReRunOnThrowable(t)) {
                return false;
            }
        }
        try {
            onCancel();
        } catch (Throwable t) {
            Log.e(TAG, getClass().getSimpleName() + " onCancel failed", t);
        }
        return true;
    }
}
