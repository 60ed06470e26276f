/*
 * Immutable pair of download counts fixed at construction; a percentage is progress * 100 / total,
 * which needs a total above zero.
 */
package cn.sysarel.mt.events;

/**
 * 同步下载进度：已处理 progress 项，共 total 项
 */
public class SyncDownloadProgressEvent {

    private int mProgress;
    private int mTotal;

    public SyncDownloadProgressEvent(int progress, int total) {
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
