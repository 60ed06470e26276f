package cn.sysarel.mt.events;

public class SyncStatusEvent {

    private int mStatus;

    public SyncStatusEvent(int status) {
        mStatus = status;
    }

    public boolean isStarted() {
        return mStatus == 1;
    }

    public boolean isEmpty() {
        return mStatus == 3;
    }

    public boolean isSuccess() {
        return mStatus == 2;
    }

    public boolean isFailure() {
        return mStatus == 4;
    }

    public boolean isFinish() {
        return isSuccess() || isEmpty() || isFailure();
    }

    public int getStatus(){
        return mStatus;
    }
}
