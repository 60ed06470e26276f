/*
 * Uploads one locally changed record named by a sync event. The event is removed only if the
 * upload succeeds and the record was not saved again in the meantime. Reading the event time
 * before the record means a save that races the upload leaves the event in place.
 */
package cn.sysarel.mt.jobs;

import android.content.Context;

import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

/**
 * 该Job负责创建病历记录
 */
public class RecordPostJob extends NodeJob {

    private static final String TAG = RecordPostJob.class.getSimpleName();
    private static final long serialVersionUID = -6345143389174568198L;
    private SyncEvent mEvent;

    public RecordPostJob(SyncEvent event) {
        // Uses the same record_ group as the fetch and delete jobs of that record, so they run one
        // at a time.
        super(new Params(Priority.MID).requireNetwork().groupBy("record_" + event.getSyncObjId()));
        mEvent = event;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Context mContext = AppContext.getInstance();
        String mid = mEvent.getSyncObjId();
        // A change saved from now on moves the event's time (SyncEventModel.onObjectEvent)
        final Integer eventTime = mEvent.getEventTime();
        MedicalRecord record = MedicalRecordModel.getInstance().getMedicalRecordBymId(mid);

        // A missing or empty record is not uploaded, and its event is kept.
        if (record == null || record.isEmpty()) {
            return;
        }

        // Only success is overridden, so an error or failure keeps the event.
        SyncApi.uploadRecord(mContext, record, new ApiHttpResponseHandler(TAG + ": " + mid) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The event is deleted only after a successful upload, and only when no change
                // was saved after the record was read.
                SyncEventModel.getInstance().deleteIfUnchanged(mEvent, eventTime);
            }
        });
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
