/*
 * Removes a pending sync event for an attachment from the local store. The job uses the same
 * "attachment_" group as the fetch and post jobs for that object id, so they run one at a time,
 * and it needs no network.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.SyncEventModel;

import com.path.android.jobqueue.Params;

public class AttachmentDelJob extends NodeJob {
    private static final String TAG = AttachmentDelJob.class.getSimpleName();
    private static final long serialVersionUID = -1;

    private SyncEvent mEvent;
    public AttachmentDelJob(SyncEvent syncEvent) {
        super(new Params(Priority.MID)
                .groupBy("attachment_" + syncEvent.getSyncObjId()));
        mEvent = syncEvent;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        SyncEventModel.getInstance().delete(mEvent);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected void onCancel() {

    }
}
