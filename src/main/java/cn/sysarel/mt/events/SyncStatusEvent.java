/*
 * Wraps a sync run's integer status and classifies it against the NodeJob running-status
 * constants, so listeners can test for start, empty success, success or failure.
 */
package cn.sysarel.mt.events;

import cn.sysarel.mt.jobs.NodeJob;

public class SyncStatusEvent {

    private int mStatus;

    public SyncStatusEvent(int status) {
        mStatus = status;
    }

    public boolean isStarted() {
        return mStatus == NodeJob.RUNNING_STATUS_START;
    }

    public boolean isEmpty() {
        return mStatus == NodeJob.RUNNING_STATUS_SUCCESS_EMPTY;
    }

    public boolean isSuccess() {
        return mStatus == NodeJob.RUNNING_STATUS_SUCCESS;
    }

    public boolean isFailure() {
        return mStatus == NodeJob.RUNNING_STATUS_FAILURE;
    }

    /**
     * Any of the three end outcomes counts as finished; a status matching none of the four
     * constants is neither started nor finished.
     */
    public boolean isFinish() {
        return isSuccess() || isEmpty() || isFailure();
    }

    public int getStatus(){
        return mStatus;
    }
}
