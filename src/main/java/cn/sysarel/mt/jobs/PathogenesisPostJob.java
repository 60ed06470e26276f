package cn.sysarel.mt.jobs;

import android.content.Context;

import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

/**
 * 该Job负责上传病程记录
 */
public class PathogenesisPostJob extends NodeJob {

    private static final String TAG = PathogenesisPostJob.class.getSimpleName();
    private static final long serialVersionUID = -1L;
    private SyncEvent mEvent;

    public PathogenesisPostJob(SyncEvent event) {
        // Grouped per object id, so jobs for the same course record run one after another.
        super(new Params(Priority.MID).requireNetwork().groupBy("pathogenesis_" + event.getSyncObjId()));
        mEvent = event;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Context mContext = AppContext.getInstance();
        String pid = mEvent.getSyncObjId();
        // A change saved from now on moves the event's time (SyncEventModel.onObjectEvent)
        final Integer eventTime = mEvent.getEventTime();
        Pathogenesis pathogenesis = PathogenesisModel.getInstance().getPathogenesisBymId(pid);

        // A missing or empty record ends the job without an upload, and the sync event is kept.
        if (pathogenesis == null || pathogenesis.isEmpty()) {
            return;
        }

        SyncApi.uploadPathogenesis(mContext, pathogenesis, new ApiHttpResponseHandler(TAG + ": " + pid) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The event is deleted only after a successful upload, and only when no change
                // was saved after the course was read. On an error or failure it stays in the
                // database.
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
