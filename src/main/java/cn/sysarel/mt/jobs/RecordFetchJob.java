/*
 * Downloads one record named by a sync event, normalises its diagnosis field, stores it as a
 * non-local MedicalRecord and then deletes the event. The success handler does the conversion and
 * saving. The three error callbacks route to onFetchFailure, which does nothing, so in those cases
 * the event stays in the database.
 */
package cn.sysarel.mt.jobs;

import android.content.Context;

import cn.sysarel.library.utils.JsonUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;
import cn.sysarel.mt.util.DataConvertUtils;
import cn.sysarel.mt.util.RecordHistoryUtil;

import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该Job负责拉取单个病历。
 */
public class RecordFetchJob extends NodeJob {

    private static final String TAG = RecordFetchJob.class.getSimpleName();
    private static final long serialVersionUID = 989956977637237502L;
    private SyncEvent mEvent;

    public RecordFetchJob(SyncEvent event) {
        // Same record_ group as the post and delete jobs of that record, so the queue never runs
        // them side by side.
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
        SyncApi.getRecord(mContext, mid, new ApiHttpResponseHandler(TAG + ": " + mid) {
            @Override
            public void onSuccess(JSONObject resp) {
                super.onSuccess(resp);
                try {
                    // getString throws when diagnosis is missing; the catch then only prints the
                    // trace, so nothing is stored and the event is kept.
                    String diagnose = resp.getString("diagnosis");
                    // When the value is a JSON array string, its elements are turned into strings,
                    // combined by RecordHistoryUtil.getDiagnose and written back, so jsonToEntity
                    // sees a single string.
                    if (JsonUtils.isJsonArray(diagnose)) {
                        JSONArray diagnoseArr = new JSONArray(diagnose);
                        if (diagnoseArr != null) {
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < diagnoseArr.length(); i++) {
                                list.add(diagnoseArr.get(i).toString());
                            }
                            diagnose = RecordHistoryUtil.getDiagnose(list);
                            resp.put("diagnosis", diagnose);
                        }
                    }
                    MedicalRecord medicalRecord = DataConvertUtils.jsonToEntity(resp, MedicalRecord.class);
                    medicalRecord.setLocal(false);
                    MedicalRecordModel.getInstance().insertOrReplace(medicalRecord);
                    // Reached only after the insert returns, so the event is deleted only once the
                    // record is stored.
                    onFetchSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onError(int errCode, String errMessage) {
                super.onError(errCode, errMessage);
                onFetchFailure();
            }

            public void onFailure(int statusCode, String response) {
                super.onFailure(statusCode, response);
                onFetchFailure();
            }


            public void onFailure(int statusCode, int id) {
                super.onFailure(statusCode, id);
                onFetchFailure();
            }
        });
    }

    /**
     * Empty, so a failed fetch leaves the event in the database.
     */
    private void onFetchFailure() {
    }

    private void onFetchSuccess() {
        // The event is deleted only when it is not marked local and has a database id; otherwise
        // it is left alone.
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
