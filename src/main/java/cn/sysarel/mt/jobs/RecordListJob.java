/*
 * Downloads the full record list, stores every record locally and forks one PathogenesisListJob
 * per stored record, so a sync pulls records first and then their course entries. onBaseRun fills
 * records from the response and forkJob reads it. onRunningStatus posts SyncStatusEvent when
 * mPostStatus is set, and joinJob posts SyncProgressEvent as child jobs report back.
 */
package cn.sysarel.mt.jobs;

import android.content.Context;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.JsonUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.events.SyncProgressEvent;
import cn.sysarel.mt.events.SyncStatusEvent;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;
import cn.sysarel.mt.util.ApiUtils;
import cn.sysarel.mt.util.DataConvertUtils;
import cn.sysarel.mt.util.RecordHistoryUtil;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordListJob extends CountDownJob {


    private List<MedicalRecord> records = new ArrayList<>();
    /**
     * Transient, so it is not written out when the persisted job is saved; readObject sets it
     * again.
     */
    private transient Context mContext;
    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    /**
     * Numbers instances 1, 2, 3 and so on in creation order within the process, since the counter
     * is static.
     */
    private final int id = jobCounter.incrementAndGet();

    private static final String TAG = RecordListJob.class.getSimpleName();

    public RecordListJob() {
        // persist() lets the queue keep the job stored, which is why the context is transient and
        // restored in readObject.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("sync"), true);
        mContext = AppContext.getInstance();
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    public void onAdded() {
        KJLoger.d(TAG, "onAdded()");
    }

    @Override
    public List<NodeJob> forkJob() {
        List<NodeJob> joblist = new ArrayList<NodeJob>();
        for (MedicalRecord record : records) {
            joblist.add(new PathogenesisListJob(record.getMid()));
        }

        return joblist;
    }

    @Override
    public void onBaseRun() {
        // Cleared first so a rerun does not fork child jobs for records from an earlier run.
        records.clear();
        SyncApi.listRecord(mContext, new ApiHttpResponseHandler(TAG) {
            @Override
            public void onSuccess(JSONArray array) {
                super.onSuccess(array);
                /**
                 * 处理diagnosis字段是array的情况
                 * */
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject resp = array.getJSONObject(i);
                        // getString throws when diagnosis is missing, and that record then fails
                        // the job through the catch.
                        String diagnose = resp.getString("diagnosis");
                        if (JsonUtils.isJsonArray(diagnose)) {
                            JSONArray diagnoseArr = new JSONArray(diagnose);
                            if (diagnoseArr != null) {
                                List<String> list = new ArrayList<String>();
                                for (int j = 0; j < diagnoseArr.length(); j++) {
                                    list.add(diagnoseArr.get(j).toString());
                                }
                                diagnose = RecordHistoryUtil.getDiagnose(list);
                                resp.put("diagnosis", diagnose);
                            }
                        }
                        MedicalRecord medicalRecord = DataConvertUtils.jsonToEntity(resp, MedicalRecord.class);
                        medicalRecord.setLocal(false);
                        KJLoger.d(TAG, "Download medicalRecord: " + medicalRecord.getMid() + " - " + medicalRecord.getPatientName());
                        // checkLastEventTime runs before the insert; an exception from either one
                        // skips the records.add below.
                        ApiUtils.checkLastEventTime(medicalRecord);
                        MedicalRecordModel.getInstance().insertOrReplace(medicalRecord);
                        // Added only after the insert, so a child job is forked only for stored
                        // records.
                        records.add(medicalRecord);
                    } catch (Exception e) {
                        // A bad record is skipped and fails the job; the later records are still
                        // saved and forked.
                        e.printStackTrace();
                        setFailured();
                    }
                }
            }
        });
    }


    @Override
    public void onRunningStatus(int status) {
        super.onRunningStatus(status);
        // The status event is posted only when mPostStatus is true; super is called either way.
        if (mPostStatus) {
            EventBus.getDefault().post(new SyncStatusEvent(status));
        }
    }

    private void readObject(ObjectInputStream ios)
            throws IOException {
        mContext = AppContext.getInstance();
        records = new ArrayList<>();
    }

    @Override
    public void joinJob(NodeJob nodeJob) {
        super.joinJob(nodeJob);

        // Returns with no event when no child is left pending, so the call for the last child
        // posts nothing.
        if (mCounter.getCount() == 0) {
            return;
        }
        // Progress counts finished children of every outcome. With 2 successes, 1 empty, 1 failure
        // and 6 still pending, it posts SyncProgressEvent(4, 10).
        int doneCount = mJoinSuccessCounter.get() + mJoinEmptyCounter.get() + mJoinFailureCounter.get();
        int allCount = doneCount + (int) mCounter.getCount();

        EventBus.getDefault().post(new SyncProgressEvent(doneCount, allCount));
    }
}
