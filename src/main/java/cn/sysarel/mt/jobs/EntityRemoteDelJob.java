/*
 * Applies a delete that came from the server to the local database. onRun first drops any sync
 * events stored for the same object type and id. It then dispatches on the type code: "d" removes
 * a medical record, "c" a pathogenesis entry and "r" an attachment, each by the id carried in the
 * event. A code that matches none of these only clears the sync events.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.db.model.SyncEventModel;

import com.path.android.jobqueue.Params;

/**
 * EntityRemoteDelJob
 */
public class EntityRemoteDelJob extends NodeJob {

    private static final long serialVersionUID = -1L;
    private static final String TAG = EntityRemoteDelJob.class.getSimpleName();

    /**
     * Server event describing the deleted object; only its type code and object id are read.
     */
    private SyncEvent mRemoteEvent;

    public EntityRemoteDelJob(SyncEvent mRemoteEvent) {
        // Not persisted and without a group key, so queued instances are not held to one-at-a-time
        // order.
        super(new Params(Priority.MID));
        this.mRemoteEvent = mRemoteEvent;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Runs for every event, before the type check, so queued events for the object are cleared
        // even when the type code matches no branch.
        SyncEventModel.getInstance().deleteSyncEventBy(mRemoteEvent.getSyncObj(),
                mRemoteEvent.getSyncObjId());

        if ("d".equals(mRemoteEvent.getSyncObj())) {
            processRemoteDeleteMedicalRecord(mRemoteEvent);
        } else if ("c".equals(mRemoteEvent.getSyncObj())) {
            processRemoteDeletePathogenesis(mRemoteEvent);
        } else if ("r".equals(mRemoteEvent.getSyncObj())) {
            processRemoteDeleteAttachment(mRemoteEvent);
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private void processRemoteDeleteMedicalRecord(SyncEvent mRemoteEvent) {
        KJLoger.debug(TAG + ": 根据远程事件删除本地病历 " + mRemoteEvent.getSyncObjId());
        String objId = mRemoteEvent.getSyncObjId();
        MedicalRecordModel.getInstance().deleteMedicalRecordById(objId);
    }

    private void processRemoteDeletePathogenesis(SyncEvent mRemoteEvent) {
        KJLoger.debug(TAG + ": 根据远程事件删除本地病程 " + mRemoteEvent.getSyncObjId());
        String objId = mRemoteEvent.getSyncObjId();
        PathogenesisModel.getInstance().deletePathogenesisById(objId);
    }

    private void processRemoteDeleteAttachment(SyncEvent mRemoteEvent) {
        KJLoger.debug(TAG + ": 根据远程事件删除本地附件 " + mRemoteEvent.getSyncObjId());
        String objId = mRemoteEvent.getSyncObjId();
        AttachmentModel.getInstance().deleteAttachmentById(objId);
    }

}
