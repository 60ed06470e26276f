/*
 * Immutable pair of overall sync counts fixed at construction; for example, 3 of 12 gives progress
 * 3 and total 12, or 25 percent.
 */
package cn.sysarel.mt.events;

/**
 * 同步进度：已处理 progress 项，共 total 项
 */
public class SyncProgressEvent {

    private int mProgress;
    private int mTotal;

    public SyncProgressEvent(int progress, int total) {
        mProgress = progress;
        mTotal = total;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getTotal() {
        return mTotal;
    }
}
