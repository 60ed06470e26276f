/*
 * Downloads the course entries of one record, identified by mid, saves each one to the local
 * database, and turns the attachment ids listed in the entries into child fetch jobs. onBaseRun
 * fills mAids from the list response and forkJob reads it, making one AttachmentFetchJob per id.
 * forkJob therefore only sees the ids the success handler has added by the time it is called. A
 * bad entry marks the job failed through setFailured but does not stop the loop.
 */
package cn.sysarel.mt.jobs;

import android.content.Context;
import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;
import cn.sysarel.mt.model.PathogenesisTypeModel;
import cn.sysarel.mt.util.ApiUtils;
import cn.sysarel.mt.util.DataConvertUtils;

import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathogenesisListJob extends CountDownJob {


    /**
     * Set only by the event constructor; the mid-only constructor, which RecordListJob.forkJob
     * uses, leaves it null.
     */
    private SyncEvent mEvent;
    private String mid;
    /**
     * Attachment ids gathered in the current run, with duplicates kept, so two entries naming the
     * same id give two fetch jobs.
     */
    private List<String> mAids = new ArrayList<>();
    private Context mContext = AppContext.getInstance();

    private static final String TAG = PathogenesisListJob.class.getSimpleName();

    public PathogenesisListJob(SyncEvent event) {
        // Every instance shares the group pathogenesis_list, so the job queue runs these list jobs
        // one at a time whatever the record.
        super(new Params(Priority.MID).requireNetwork().groupBy("pathogenesis_list"));

        mEvent = event;
        mid = mEvent.getSyncObjId();
    }

    public PathogenesisListJob(String mid) {
        super(new Params(Priority.MID).requireNetwork().groupBy("pathogenesis_list"));
        this.mid = mid;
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
    public void onBaseRun() {
        // Cleared first so that a rerun of the same job does not fork the ids of an earlier run
        // again.
        mAids.clear();
        SyncApi.listPathogenesis(mContext, mid, new ApiHttpResponseHandler(TAG + " " + "mid: " + mid) {
            @Override
            public void onSuccess(JSONArray array) {
                super.onSuccess(array);
                /**
                 * 保存pathogenesis病理信息到数据库
                 * */
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        Pathogenesis pathogenesis = DataConvertUtils.jsonToEntity(obj, Pathogenesis.class);
                        KJLoger.d(TAG, "Download pathogenesis : " + mid + " - " + pathogenesis.getPid() + " - " + pathogenesis.getItemdate() + " - "
                                + pathogenesis.getItemtype());

                        // The type is recorded before the insert, so it stays recorded even if
                        // saving the entry then throws.
                        PathogenesisTypeModel.getInstance().add(pathogenesis.getItemtype());

                        pathogenesis.setLocal(false);
                        PathogenesisModel.getInstance().insertOrReplace(pathogenesis);
                        ApiUtils.checkLastEventTime(pathogenesis);

                        KJLoger.d(TAG, "Download pathogenesis : " + mid + " - " + pathogenesis.getPid() + " - " + "resources: " + obj.getString("resource"));

                        /**
                         * 获取附件列表
                         * */
                        String resources = obj.getString("resource");
                        // getString throws when the entry has no resource key, which lands in the
                        // catch and fails the job after the entry has already been saved. A value
                        // such as ["a1","a2"] adds a1 and a2, and an empty string adds nothing.
                        if (!TextUtils.isEmpty(resources)) {
                            JSONArray resourceArray = new JSONArray(obj.getString("resource"));

                            for (int j = 0; j < resourceArray.length(); j++) {
                                mAids.add(resourceArray.getString(j));
                            }
                        }

                    } catch (Exception e) {
                        // A bad entry is skipped and fails the job; the later entries are still
                        // saved and their ids collected.
                        e.printStackTrace();
                        setFailured();
                    }
                }
            }
        });
    }

    @Override
    public List<NodeJob> forkJob() {
        List<NodeJob> joblist = new ArrayList<NodeJob>();
        for (String aid : mAids) {
            joblist.add(new AttachmentFetchJob(aid));
        }
        return joblist;
    }

    /**
     * Runs on deserialization: the context is taken again from AppContext and the id list starts
     * empty.
     */
    private void readObject(ObjectInputStream ios)
            throws IOException {
        mContext = AppContext.getInstance();
        mAids = new ArrayList<>();
    }


}
