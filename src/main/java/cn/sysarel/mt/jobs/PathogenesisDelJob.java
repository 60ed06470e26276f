/*
 * Asks the server to delete one pathogenesis entry and, on a successful reply, removes the local
 * sync event that requested it. The job needs network. It shares the "pathogenesis_" + id group
 * key with PathogenesisFetchJob, so a delete and a fetch for the same id run one at a time. Only
 * onSuccess is overridden, so on any other outcome the sync event stays stored.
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
 * PathogenesisDelJob
 */
public class PathogenesisDelJob extends NodeJob {

    private static final long serialVersionUID = -1L;
    private static final String TAG = PathogenesisDelJob.class.getSimpleName();

    private SyncEvent mEvent;

    public PathogenesisDelJob(SyncEvent event) {
        // this job requires network
        super(new Params(Priority.MID).requireNetwork().groupBy("pathogenesis_" + event.getSyncObjId()));
        mEvent = event;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        final String pid = mEvent.getSyncObjId();
        final Context mContext = AppContext.getInstance();
        SyncApi.deletePathogenesis(mContext, pid, new ApiHttpResponseHandler(TAG + ": " + pid) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                SyncEventModel.getInstance().delete(mEvent);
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
