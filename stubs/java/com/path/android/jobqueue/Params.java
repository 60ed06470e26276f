// 替代 android-priority-jobqueue (com.path.android.jobqueue) 的 Params: 只有本项目调用的成员.
package com.path.android.jobqueue;

/**
 * 创建Job时的参数: 优先级、是否需要网络、是否持久化、分组、延迟
 */
public class Params {

    int priority;
    boolean requiresNetwork;
    boolean persistent;
    String groupId;
    long delayMs;

    /**
     * @param priority 数值越大越先执行
     */
    public Params(int priority) {
        this.priority = priority;
    }

    /** 有网络时才执行 */
    public Params requireNetwork() {
        requiresNetwork = true;
        return this;
    }

    /** 保存到文件, 应用重启后仍会执行 */
    public Params persist() {
        persistent = true;
        return this;
    }

    /** 同一分组的Job一个接一个执行 */
    public Params groupBy(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /** 加入队列后至少等待的毫秒数 */
    public Params delayInMs(long delayMs) {
        this.delayMs = delayMs;
        return this;
    }
}
