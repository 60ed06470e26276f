/*
 * Base for jobs that can form a tree and report a running status. safeRun wraps the queue's run:
 * on the first attempt it sets START. When the base safeRun returns true, it resolves a final
 * status and, for a job with a parent, hands itself to the parent's joinJob. Failure and empty
 * flags set during the run decide that status, with failure taking precedence. Fork and join do no
 * work by default, and weight starts at 1.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.library.KJLoger;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NodeJob
 */
public abstract class NodeJob extends Job {

    private static final String TAG = NodeJob.class.getSimpleName();

    public static final int RUNNING_STATUS_START = 1;
    public static final int RUNNING_STATUS_SUCCESS = 2;
    public static final int RUNNING_STATUS_SUCCESS_EMPTY = 3;
    public static final int RUNNING_STATUS_FAILURE = 4;

    /**
     * Holds one of the RUNNING_STATUS_* codes; it is 0 until onStart runs.
     */
    private int mRunningStatus;

    private boolean isFailure = false;
    private boolean isEmpty = false;

    protected NodeJob parentJob;

    /**
     * Defaults to an empty list; setChildJobs replaces it with the given list object rather than
     * copying it.
     */
    protected List<NodeJob> childJobs = new ArrayList<>();

    protected AtomicInteger mNodeWeight = new AtomicInteger();

    protected NodeJob(Params params) {
        super(params);
        mNodeWeight.set(1);
    }

    public int getRunningStatus() {
        return mRunningStatus;
    }

    public NodeJob getParentJob() {
        return parentJob;
    }

    public void setParentJob(NodeJob parentJob) {
        this.parentJob = parentJob;
    }

    public List<NodeJob> getChildJobs() {
        return childJobs;
    }

    public void setChildJobs(List<NodeJob> childJobs) {
        this.childJobs = childJobs;
    }

    protected boolean isForkedJob() {
        return getParentJob() != null;
    }

    /**
     * Follows parent links upward until a job has no parent; a job without a parent is its own
     * root.
     */
    protected NodeJob getRootJob() {
        NodeJob rootNodeJob = this;

        while (rootNodeJob.isForkedJob()) {
            rootNodeJob = rootNodeJob.getParentJob();
        }
        return rootNodeJob;
    }

    public List<NodeJob> forkJob() {
        return null;
    }

    public void joinJob(NodeJob job) {
    }

    /**
     * 子节点的权重
     */
    public void setWeight(int weight) {
        mNodeWeight.set(weight);
    }

    /**
     * 获取子节点的权重
     */
    public int getWeight() {
        return mNodeWeight.get();
    }

    @Override
    public boolean safeRun(int currentRunCount) {
        // Run counts begin at 1, so START is set once even when the queue runs the job again.
        if (currentRunCount == 1) {
            onStart();
        }
        boolean canStartRun = super.safeRun(currentRunCount);
        // onFinish runs only on a true return from the base; on false no final status is set and
        // the parent is not joined.
        if (canStartRun) {
            onFinish();
        }
        return canStartRun;
    }

    public void onRunningStatus(int status) {
        mRunningStatus = status;
    }

    protected void onStart() {
        KJLoger.d(TAG, "Job onStart()");
        onRunningStatus(RUNNING_STATUS_START);
    }

    protected void onFinish() {
        KJLoger.d(TAG, "Job onFinish()");
        // The order sets precedence: a job flagged both failed and empty reports
        // RUNNING_STATUS_FAILURE (4).
        if (isFailure) {
            onRunningStatus(RUNNING_STATUS_FAILURE);
        } else if (isEmpty) {
            onRunningStatus(RUNNING_STATUS_SUCCESS_EMPTY);
        } else {
            onRunningStatus(RUNNING_STATUS_SUCCESS);
        }

        KJLoger.d(TAG, getClass().getSimpleName() + " status: " + getRunningStatus());

        if (isForkedJob()) {
            getParentJob().joinJob(this);
        }
    }

    @Override
    protected void onCancel() {
        KJLoger.d(TAG, "Job onCancel()");
        // Sets the failure flag, so any later onFinish on this job reports RUNNING_STATUS_FAILURE.
        setFailured();
    }

    protected void setFailured() {
        isFailure = true;
    }

    protected void setJobEmpty() {
        isEmpty = true;
    }

}
