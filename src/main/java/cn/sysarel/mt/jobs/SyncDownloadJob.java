/*
 * Pulls the server's event list newer than the stored last event time and sorts it. Events whose
 * device equals this device's Build.DEVICE clear older local pending events; the rest are kept in
 * remoteEvents. forkJob turns each kept event into a fetch or delete job chosen by processEvent,
 * and joinJob posts progress on EventBus when the parent SyncJob posts status. After a non-empty
 * list the last event's add time becomes the new last event time, while an empty list marks the
 * job empty.
 */
package cn.sysarel.mt.jobs;

import android.os.Build;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.events.SyncDownloadProgressEvent;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理下载远程事件的Job
 */
public class SyncDownloadJob extends CountDownJob {

    private static final String TAG = SyncDownloadJob.class.getSimpleName();

    /**
     * Filled only by the list success handler with events from other devices; forkJob reads it.
     */
    private List<SyncEvent> remoteEvents = new ArrayList<SyncEvent>();

    protected SyncDownloadJob() {
        // No persist() call, and grouped under sync_sub, so these jobs run one at a time.
        super(new Params(Priority.MID).requireNetwork().groupBy("sync_sub"));
    }

    @Override
    public void onBaseRun() {
        KJLoger.debug(TAG + ": " + "同步Service 请求远程事件. 本地事件时间: " + Config.Sync.getLastEventTime());
        // The request starts one past the stored time: with a stored time of 1200 the request is
        // made with 1201.
        SyncApi.listEvent(AppContext.getInstance(), Config.Sync.getLastEventTime() + 1, new ApiHttpResponseHandler("Downlad Remote Event List") {
            // The error and failure overrides add nothing to the base handler, so remoteEvents and
            // the stored time stay as they were.
            @Override
            public void onError(int errCode, String errMessage) {
                super.onError(errCode, errMessage);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
            }

            @Override
            public void onSuccess(JSONArray array) {
                super.onSuccess(array);
                KJLoger.d(TAG, "同步Service 请求远程事件成功");
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                // Gson maps the array by SyncEvent's field names.
                List<SyncEvent> mergedRemoteEvent = gson.fromJson(array.toString(), new TypeToken<List<SyncEvent>>() {
                }.getType());

                if (!ListUtils.isListEmpty(mergedRemoteEvent)) {
                    for (SyncEvent event : mergedRemoteEvent) {
                        String deviceId = Build.DEVICE;
                        // An event whose device equals Build.DEVICE comes back from a change made
                        // on this device. It clears the older pending local events for that object
                        // and forks no job.
                        if (deviceId.equalsIgnoreCase(event.getDevice())) {
                            processMergedLocalEvent(event);
                        } else {
                            KJLoger.d(TAG, ": 同步Service 处理远程事件");

                            remoteEvents.add(event);
                        }
                    }

                    /**
                     * 更新事件时间
                     * */
                    int eventTime = mergedRemoteEvent.get(mergedRemoteEvent.size() - 1).getAddTime();
                    // The last element's add time is stored, not the largest, and events from this
                    // device count too. For add times 1201, 1210, 1205 it stores 1205, so the list
                    // must come sorted by add time.
                    Config.Sync.setLastEventTime(eventTime);
                } else {
                    KJLoger.d(TAG, "Job empty. send SyncDownloadEvent");
                    // For an empty list the job is marked empty and the stored time is not
                    // changed.
                    setJobEmpty();
                }

            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
            }
        });
    }

    private void processMergedLocalEvent(SyncEvent event) {
        KJLoger.d(TAG, "同步Service 处理本地操作事件反馈. 事件时间: " + event.getAddTime());
        String syncObj = event.getSyncObj();
        String objId = event.getSyncObjId();
        String eventType = event.getSyncEvent();
        // Every pending event for the same object and id made before the echoed change is
        // deleted, whatever its event type. A later one, such as an edit saved after the upload,
        // stays to be uploaded.
        List<SyncEvent> events = SyncEventModel.getInstance().loadSyncEventBy(syncObj, objId);
        if (!ListUtils.isListEmpty(events)) {
            for (int i = 0; i < events.size(); i++) {
                // Only strictly earlier events are deleted: a pending event with time 1205 and an
                // echo added at 1205 is kept.
                if (events.get(i).getEventTime() < event.getAddTime()) {
                    SyncEventModel.getInstance().delete(events.get(i));
                }
            }
        }
    }

    @Override
    public List<NodeJob> forkJob() {
        List<NodeJob> joblist = new ArrayList<NodeJob>();
        for (SyncEvent event : remoteEvents) {
            NodeJob job = processEvent(event);
            // Events with no matching job are dropped and add no child.
            if (job != null) {
                joblist.add(job);
            }
        }

        return joblist;
    }

    private NodeJob processEvent(SyncEvent event) {
        // The object string and event string are joined and compared ignoring case. So d with
        // UPDATE gives dupdate and a RecordFetchJob, while r with update matches nothing and
        // returns null.
        String eventname = event.getSyncObj() + event.getSyncEvent();
        KJLoger.d("test_event", "event: " + eventname + " " + event.getSyncObjId());
        // 按同步对象与事件类型选择对应的Job，未知事件返回null
        if (eventname.equalsIgnoreCase("dadd") || eventname.equalsIgnoreCase("dupdate")) {
            return new RecordFetchJob(event);
        } else if (eventname.equalsIgnoreCase("ddel") || eventname.equalsIgnoreCase("ddelete")) {
            return new EntityRemoteDelJob(event);
        } else if (eventname.equalsIgnoreCase("cadd") || eventname.equalsIgnoreCase("cupdate")) {
            return new PathogenesisFetchJob(event);
        } else if (eventname.equalsIgnoreCase("cdel") || eventname.equalsIgnoreCase("cdelete")) {
            return new EntityRemoteDelJob(event);
        } else if (eventname.equalsIgnoreCase("radd")) {
            return new AttachmentFetchJob(event);
        } else if (eventname.equalsIgnoreCase("rdel") || eventname.equalsIgnoreCase("rdelete")) {
            return new EntityRemoteDelJob(event);
        }
        return null;
    }

    @Override
    public void joinJob(NodeJob nodeJob) {
        super.joinJob(nodeJob);

        // The parent is cast to SyncJob, so this job must run under a SyncJob or with no parent.
        // With no parent, or when the parent does not post status, no progress is sent.
        SyncJob parentJob = (SyncJob) getParentJob();
        if (parentJob == null || !parentJob.isPostStatus()) {
            return;
        }

        // No event once nothing is pending, so the last child's join posts nothing.
        if (mCounter.getCount() == 0) {
            return;
        }
        int doneCount = mJoinSuccessCounter.get() + mJoinEmptyCounter.get() + mJoinFailureCounter.get();
        // Same progress formula as RecordListJob: 3 done and 2 pending gives
        // SyncDownloadProgressEvent(3, 5).
        int allCount = doneCount + (int) mCounter.getCount();
        EventBus.getDefault().post(new SyncDownloadProgressEvent(doneCount, allCount));
    }
}
