/*
 * Runs a sync as a persisted, network-bound job that forks an upload child and, when the user is
 * logged in, a download child, through the CountDownJob base. Each constructed instance takes a
 * number from a shared counter, and only the newest one forks or runs; older ones back off. Static
 * fields track the running instance and the id of the last finished one, and hasRunningJob reads
 * both. Status changes are posted on EventBus only when the instance was built with postStatus
 * true.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.events.SyncStatusEvent;

import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sync进入jobQueue流程
 * 同步时，SyncJob产生 syncUpload->syncDownload的Job流程
 */
public class SyncJob extends CountDownJob {
    private static final String TAG = SyncJob.class.getSimpleName();
    private transient static SyncJob sRunningJob = null;
    private transient static int sFinishJobId = 0;

    /**
     * The upload job matches these, ignoring case, against a sync event's object code followed by
     * its event name.
     */
    public static final String RECORD_ADD    = "dadd";
    public static final String RECORD_UPDATE = "dupdate";
    public static final String RECORD_DEL    = "ddel";
    public static final String RECORD_DELETE = "ddelete";

    public static final String PATHOGENESIS_ADD    = "cadd";
    public static final String PATHOGENESIS_UPDATE = "cupdate";
    public static final String PATHOGENESIS_DEL    = "cdel";
    public static final String PATHOGENESIS_DELETE = "cdelete";

    public static final String ATTACHMENT_ADD    = "radd";
    public static final String ATTACHMENT_DEL    = "rdel";
    public static final String ATTACHMENT_DELETE = "rdelete";

    public static boolean hasRunningJob() {
        KJLoger.d(TAG + "_Running", "hasRunningJob() - (sRunningJob != null): " + (sRunningJob != null));
        KJLoger.d(TAG + "_Running", "hasRunningJob() - (sFinishJobId < jobCounter.get()): " + (sFinishJobId < jobCounter.get()));
        // True while an instance is between onStart and onFinish, or when a newer instance has
        // been built than the last one finished; e.g. counter 3 with finished id 2 gives true.
        return sRunningJob != null || sFinishJobId < jobCounter.get();
    }

    private final int id;
    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    public SyncJob() {
        this(false);
    }

    public SyncJob(boolean postStatus) {
        // Jobs sharing the "sync" group are run one at a time by the queue, and persist keeps the
        // job across restarts.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("sync"), postStatus);
        this.id = jobCounter.incrementAndGet();
    }

    @Override
    public List<NodeJob> forkJob() {
        // Only the most recently built instance forks; with instances 1 and 2 built, instance 1
        // sees 1 != 2 and returns null.
        if (id != jobCounter.get()) {
            KJLoger.d(TAG, "id " + id + " forkJob() abandon.");
            return null;
        }
        KJLoger.d(TAG, "id " + id + " forkJob().");
        List<NodeJob> childJobs = new ArrayList<>();

        SyncUploadJob uploadJob = new SyncUploadJob();
        KJLoger.d(TAG, "add SyncUploadJob");
        childJobs.add(uploadJob);
        if (!Config.UserStatus.isLogin()) {
            // 用户未登录，不下载数据
            return childJobs;
        }
        SyncDownloadJob downloadJob = new SyncDownloadJob();
        KJLoger.d(TAG, "add SyncDownloadJob");
        childJobs.add(downloadJob);
        return childJobs;
    }

    @Override
    public void onBaseRun() {
    }

    @Override
    public void onStart() {
        super.onStart();
        KJLoger.d(TAG + "_Running", "Running SyncJob: " + id);
        sRunningJob = this;
    }

    @Override
    public void onFinish() {
        sRunningJob = null;
        sFinishJobId = id;
        KJLoger.d(TAG + "_Running", "Finish SyncJob: " + id);
        super.onFinish();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

    @Override
    public void onRunningStatus(int status) {
        super.onRunningStatus(status);

        // 发通知
        if (mPostStatus) {
            EventBus.getDefault().post(new SyncStatusEvent(status));
        }
    }

    @Override
    public void onRun() throws Throwable {
        if (id == jobCounter.get()) {
            super.onRun();
        }
    }
}
