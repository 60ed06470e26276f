/*
 * Immutable carrier for one record id, set once in the constructor and read back through
 * getRecordId.
 */
package cn.sysarel.mt.events;

/**
 * 某条病历的本地同步事件已全部完成
 */
public class RecordSyncCompleteEvent {

    private String mRecordId;

    public RecordSyncCompleteEvent(String mid) {
        mRecordId = mid;
    }

    public String getRecordId() {
        return mRecordId;
    }
}
