/*
 * Base for jobs that do their own work, then fork child jobs and wait for all of them. onRun calls
 * onBaseRun and then forkJob. Each child gets this job as parent, is added to the child list, adds
 * its weight, and is queued; then the thread blocks on a latch sized to the number of children.
 * Each child calls joinJob when done, which tallies its status, adds to the join weight, and
 * counts the latch down.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.AppContext;

import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CountDownJob extends NodeJob {

    private static final String TAG = CountDownJob.class.getSimpleName();
    /**
     * Transient, so default serialization skips it; writeObject and readObject save and rebuild it
     * from its remaining count. It starts at zero, so countDown before any fork changes nothing.
     */
    protected transient CountDownLatch mCounter = new CountDownLatch(0);
    /**
     * Returned by isPostStatus; set at construction and kept through serialization.
     */
    protected boolean mPostStatus;

    /**
     * Running totals updated as children join; atomics keep concurrent joins from losing updates.
     */
    protected AtomicInteger mJoinWeight = new AtomicInteger();
    protected AtomicInteger mJoinSuccessCounter = new AtomicInteger();
    protected AtomicInteger mJoinEmptyCounter = new AtomicInteger();
    protected AtomicInteger mJoinFailureCounter = new AtomicInteger();

    /**
     * status becomes mPostStatus; the one-argument constructor passes false.
     */
    public CountDownJob(Params params, boolean status) {
        super(params);
        mPostStatus = status;
    }

    public CountDownJob(Params params) {
        this(params, false);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        onBaseRun();

        List<NodeJob> forkJobs = forkJob();
        // With no children, onRun returns right after onBaseRun and nothing waits.
        if (!ListUtils.isListEmpty(forkJobs)) {

            try {
                // Block until every forked child job has joined back
                mCounter = new CountDownLatch(forkJobs.size());
                // The latch exists before the first child is queued, so an early join counts down
                // this latch and not the empty one.
                for (NodeJob job : forkJobs) {

                    // The parent is set before the child is queued, so a child that finishes
                    // quickly can already join back.
                    job.setParentJob(this);
                    getChildJobs().add(job);
                    increseWeight(job.getWeight());
                    AppContext.getInstance().getJobManager().addJobInBackground(job);
                }

                KJLoger.d(TAG, "CountDownLatch Job size " + forkJobs.size());
                // Blocks until joinJob has run once per child; for example, three children need
                // three joins.
                mCounter.await();
            } catch (Exception e) {

                // On an interrupt or other error the latch is replaced by an empty one, so later
                // joins count down nothing.
                mCounter = new CountDownLatch(0);
            }
            KJLoger.d(TAG, "Job finished");
        }
    }

    public abstract void onBaseRun();

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

    @Override
    public abstract List<NodeJob> forkJob();

    /**
     * Adds to this node's weight, then repeats on the parent while this job is forked and its
     * parent is a CountDownJob; for example, a child of weight 2 raises its parent and grandparent
     * by 2.
     */
    protected void increseWeight(int weight){

        mNodeWeight.addAndGet(weight);
        if (isForkedJob() && getParentJob() instanceof CountDownJob){
            ((CountDownJob)getParentJob()).increseWeight(weight);
        }
    }

    /**
     * Same upward walk as increseWeight, for the join weight.
     */
    protected void increseJoinWeight(int weight){
        mJoinWeight.addAndGet(weight);
        if (isForkedJob() && getParentJob() instanceof CountDownJob){
            ((CountDownJob)getParentJob()).increseJoinWeight(weight);
        }
    }

    @Override
    public void joinJob(NodeJob joinJob) {

        // A status outside these three counts toward no tally but still counts down the latch.
        switch (joinJob.getRunningStatus()) {

            case RUNNING_STATUS_SUCCESS:
                mJoinSuccessCounter.incrementAndGet();
                break;
            case RUNNING_STATUS_SUCCESS_EMPTY:
                mJoinEmptyCounter.incrementAndGet();
                break;
            case RUNNING_STATUS_FAILURE:
                mJoinFailureCounter.incrementAndGet();
                break;
        }
        KJLoger.d(TAG, joinJob + " finished. join to parent."
                + joinJob.getClass().getSimpleName() + " counter: " + mCounter.getCount());

        increseJoinWeight(joinJob.getWeight());
        mCounter.countDown();
    }

    @Override
    public void onFinish() {

        int total = mJoinSuccessCounter.get() + mJoinEmptyCounter.get() + mJoinFailureCounter.get();
        KJLoger.d(TAG, this.getClass().getSimpleName() + "Total: " + total
                + " Success: " + mJoinSuccessCounter.get()
                + " Empty: " + mJoinEmptyCounter.get()
                + " Failure: " + mJoinFailureCounter.get());
        // With no joined children, total is 0 and the empty count equals it, so the job is marked
        // empty. Mixed results, such as 2 empty and 1 failure, leave the status unchanged.
        if ( mJoinEmptyCounter.get() == total){

            setJobEmpty();
        }
        else if ( mJoinFailureCounter.get() == total){

            setFailured();
        }
        super.onFinish();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {

        // Only these values are written, and readObject must read them back in exactly this order.
        oos.writeInt((int) mCounter.getCount());
        oos.writeInt(mJoinWeight.get());
        oos.writeInt(mJoinSuccessCounter.get());
        oos.writeInt(mJoinFailureCounter.get());
        oos.writeInt(mJoinEmptyCounter.get());
        oos.writeBoolean(mPostStatus);
    }

    private void readObject(ObjectInputStream ios) throws IOException {

        // A restored job waits only for the joins that were still outstanding when it was written.
        mCounter = new CountDownLatch(ios.readInt());
        mJoinWeight = new  AtomicInteger(ios.readInt());
        mJoinSuccessCounter = new AtomicInteger(ios.readInt());
        mJoinFailureCounter = new  AtomicInteger(ios.readInt());
        mJoinEmptyCounter = new AtomicInteger(ios.readInt());
        mPostStatus = ios.readBoolean();
    }

    public boolean isPostStatus() {
        return mPostStatus;
    }
}
