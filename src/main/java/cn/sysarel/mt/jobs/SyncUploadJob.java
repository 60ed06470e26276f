/*
 * Turns the locally stored pending sync events into upload child jobs, one per recognised event,
 * and reports upload progress to listeners. forkJob loads the events and maps each through
 * processEvent, which picks a record, pathogenesis or attachment post or delete job by name. As
 * each child joins, joinJob posts a progress event when the parent SyncJob posts status.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.events.SyncUploadProgressEvent;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * SyncUploadJob fork出具体负责上传的各种Job
 */
public class SyncUploadJob extends CountDownJob {
    private static final String TAG = SyncUploadJob.class.getSimpleName();

    protected SyncUploadJob() {
        // A separate group from the parent's "sync" group, so children are not serialized behind
        // the parent; jobs within "sync_sub" still run one at a time.
        super(new Params(Priority.MID).requireNetwork().groupBy("sync_sub"));
    }

    @Override
    public void onBaseRun() {
    }

    /**
     * fork task from local sync events
     *
     * @return Target Task List
     */
    @Override
    public List<NodeJob> forkJob() {
        // 读取本地待上传操作
        List<NodeJob> childs = new ArrayList<>();
        List<SyncEvent> events = SyncEventModel.getInstance().loadAllLocalEvent();
        if (ListUtils.isListEmpty(events)) {
            // 没有待同步的事件，返回上传完成
            KJLoger.d(TAG, "Job empty. send SyncUploadEvent");
            // Marks the job as having nothing to do before the empty list is returned.
            setJobEmpty();
            return childs;
        }

        for (SyncEvent event : events) {
            NodeJob childJob = processEvent(event);
            if (childJob != null) {
                childs.add(childJob);
            }
        }

        return childs;
    }

    private NodeJob processEvent(SyncEvent syncEvent) {

        // Names are matched case-insensitively and tested in order, and the first match wins;
        // attachments have no update case, so an attachment update yields null and forkJob leaves
        // it out.
        String eventName = syncEvent.getSyncObj() + syncEvent.getSyncEvent();
        syncEvent.getDevice();
        if (eventName.equalsIgnoreCase(SyncJob.RECORD_ADD)
                || eventName.equalsIgnoreCase(SyncJob.RECORD_UPDATE)) {
            //病历
            return new RecordPostJob(syncEvent);
        }
        if (eventName.equalsIgnoreCase(SyncJob.RECORD_DEL)
                || eventName.equalsIgnoreCase(SyncJob.RECORD_DELETE)) {
            //病历删除
            return new RecordDelJob(syncEvent);
        }
        if (eventName.equalsIgnoreCase(SyncJob.PATHOGENESIS_ADD)
                || eventName.equalsIgnoreCase(SyncJob.PATHOGENESIS_UPDATE)) {
            // 病程
            return new PathogenesisPostJob(syncEvent);
        }
        if (eventName.equalsIgnoreCase(SyncJob.PATHOGENESIS_DEL)
                || eventName.equalsIgnoreCase(SyncJob.PATHOGENESIS_DELETE)) {
            // 病程删除
            return new PathogenesisDelJob(syncEvent);
        }
        if (eventName.equalsIgnoreCase(SyncJob.ATTACHMENT_ADD)) {
            // 附件
            return new AttachmentPostJob(syncEvent);
        }
        if (eventName.equalsIgnoreCase(SyncJob.ATTACHMENT_DEL)
                || eventName.equalsIgnoreCase(SyncJob.ATTACHMENT_DELETE)) {
            // 附件删除
            return new AttachmentDelJob(syncEvent);
        }

        // 未知同步事件
        return null;
    }

    @Override
    public void joinJob(NodeJob joinJob) {
        super.joinJob(joinJob);
        // 通知进度
        SyncJob parentJob = (SyncJob) getParentJob();
        // The cast assumes the parent is a SyncJob. No event is posted without a parent, when the
        // parent was built without postStatus, or once no children remain.
        if (parentJob == null
                || !parentJob.isPostStatus()
                || mCounter.getCount() == 0) {
            return;
        }

        int completeCount = mJoinSuccessCounter.get() + mJoinEmptyCounter.get() + mJoinFailureCounter.get();
        // Counts are read after super.joinJob records this child; e.g. 2 successes, 1 failure, 0
        // empty and 3 remaining give progress 3 of 6.
        int totalCount = completeCount + (int) mCounter.getCount();
        // 发通知
        EventBus.getDefault().post(new SyncUploadProgressEvent(completeCount, totalCount));

    }
}
