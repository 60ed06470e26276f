/*
 * Downloads one pathogenesis entry named by a sync event and stores it locally. The reply JSON is
 * converted to a Pathogenesis, and its item type is registered with PathogenesisTypeModel. The
 * entry is then marked not local, inserted or replaced, and the event is deleted. The error
 * callback and both failure callbacks call the base handler and then onFetchFailure, which leaves
 * the event stored. The job needs network and shares its per-id group with PathogenesisDelJob.
 */
package cn.sysarel.mt.jobs;

import android.content.Context;

import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;
import cn.sysarel.mt.model.PathogenesisTypeModel;
import cn.sysarel.mt.util.DataConvertUtils;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

/**
 * PathogenesisFetchJob
 */
public class PathogenesisFetchJob extends NodeJob {

    private static final long serialVersionUID = 1L;
    private static final String TAG = PathogenesisFetchJob.class.getSimpleName();

    private SyncEvent mEvent;

    public PathogenesisFetchJob(SyncEvent event) {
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
        Context context = AppContext.getInstance();
        SyncApi.getPathogenesis(context, pid, new ApiHttpResponseHandler(TAG + ": " + pid) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Pathogenesis pathogenesis = DataConvertUtils.jsonToEntity(response, Pathogenesis.class);
                PathogenesisTypeModel.getInstance().add(pathogenesis.getItemtype());
                pathogenesis.setLocal(false);
                // Insert-or-replace means a fetch for an id already stored locally overwrites that
                // row.
                PathogenesisModel.getInstance().insertOrReplace(pathogenesis);
                onFetchSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                onFetchFailure();
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                super.onFailure(statusCode, errorResponse);
                onFetchFailure();
            }

            @Override
            public void onFailure(int statusCode, int responseStringId) {
                super.onFailure(statusCode, responseStringId);
                onFetchFailure();
            }
        });
    }

    /**
     * Empty hook shared by all three failure callbacks; nothing is rolled back and the sync event
     * remains.
     */
    private void onFetchFailure() {

    }

    private void onFetchSuccess() {
        // 处理完毕删除事件
        if (mEvent != null && !mEvent.isLocal() && mEvent.getId() != null) {
            SyncEventModel.getInstance().delete(mEvent);
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

}
