/*
 * Asks the server to delete one record, whose id is the sync event's object id, and deletes the
 * local sync event once the server reports success.
 */
package cn.sysarel.mt.jobs;

import android.content.Context;

import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

/**
 * 该Job负责删除病历
 */
public class RecordDelJob extends NodeJob {

    private static final String TAG = RecordDelJob.class.getSimpleName();
    private static final long serialVersionUID = -1L;
    private SyncEvent mEvent;

    public RecordDelJob(SyncEvent event) {
        // Shares the record_ group with the fetch and post jobs of the same record, so the queue
        // runs them one at a time.
        super(new Params(Priority.MID).requireNetwork().groupBy("record_" + event.getSyncObjId()));
        mEvent = event;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        String mid = mEvent.getSyncObjId();
        Context mContext = AppContext.getInstance();

        // Only success is handled; on an error or failure the event stays in the database.
        SyncApi.deleteRecord(mContext, mid, new ApiHttpResponseHandler(TAG + ": " + mid) {
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                SyncEventModel.getInstance().delete(mEvent);
            }
        });
    }

    @Override
    protected void onCancel()
    {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable)
    {
        return false;
    }
}
