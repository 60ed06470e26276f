/*
 * Fetches one attachment's record from the server, saves it locally, and queues downloads of its
 * files. On success the reply's duration becomes a whole number, the JSON becomes an Attachment
 * stored as not local, the last event time is checked, download jobs are queued, and the
 * triggering sync event is deleted. Images always get a thumbnail download. The main file is
 * queued only when the root job is a SyncJob whose post status is false.
 */
package cn.sysarel.mt.jobs;

import android.content.Context;
import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;
import cn.sysarel.mt.util.ApiUtils;
import cn.sysarel.mt.util.DataConvertUtils;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

/**
 * Fetch the attachment info from server and insert into local db
 */
public class AttachmentFetchJob extends NodeJob {

    private static final String TAG = AttachmentFetchJob.class.getSimpleName();
    /**
     * Object id of the attachment, taken from the event's sync object id or given directly.
     */
    private String aid;

    private SyncEvent mEvent;

    public AttachmentFetchJob(SyncEvent syncEvent) {
        super(new Params(Priority.MID)
                .requireNetwork()
                .groupBy("attachment_" + syncEvent.getSyncObjId()));
        mEvent = syncEvent;
        if (mEvent != null){

            aid = mEvent.getSyncObjId();
        }
    }

    /**
     * A job built from an id alone has no event, so a successful fetch deletes nothing.
     */
    public AttachmentFetchJob(String aid) {
        super(new Params(Priority.MID)
                .requireNetwork()
                .groupBy("attachment_" + aid));
        this.aid = aid;
    }


    @Override
    public void onAdded() {

        KJLoger.d(TAG, "onAdded()");
    }

    @Override
    public void onRun() throws Throwable {

        final Context context = AppContext.getInstance();
        SyncApi.getAttachment(context, aid, new ApiHttpResponseHandler(TAG + ": " + this.aid) {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                // Must run before conversion so the entity receives an integer duration; for
                // example, 12.7 becomes 12 and a missing key becomes 0.
                floorDuration(response);
                Attachment attachment = DataConvertUtils.jsonToEntity(response, Attachment.class);
                KJLoger.d(AttachmentFetchJob.TAG, "Download attachment : " + attachment.getAid()
                        + " - " + attachment.getFiletype()
                        + " - " + attachment.getFileName()
                        + " - " + attachment.getFilepath());

                attachment.setLocal(false);
                // Saved before the download jobs are queued; those jobs later save this same
                // object again with a filepath set.
                AttachmentModel.getInstance().insertOrReplace(attachment);
                ApiUtils.checkLastEventTime(attachment);

                downloadRemoteAttachmentFile(attachment);

                // The event is removed only after the record is stored and the downloads are
                // queued.
                onFetchSuccess();
                KJLoger.d(AttachmentFetchJob.TAG, "Download attachment " + attachment.getAid() + " finished.");
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                onFetchFailure();
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
                onFetchFailure();
            }

            @Override
            public void onFailure(int statusCode, int responseStringId) {
                super.onFailure(statusCode, responseStringId);
                onFetchFailure();
            }
        });
    }

    private void onFetchFailure() {


    }

    private void onFetchSuccess() {

        // Only an event that is not local and already has a database id is deleted.
        if (mEvent != null && !mEvent.isLocal() && mEvent.getId() != null) {

            SyncEventModel.getInstance().delete(mEvent);
        }
    }

    /**
     * Edits the reply in place. The (int) cast truncates toward zero, and on a JSON error the
     * trace is printed and the reply is left as it was.
     */
    private void floorDuration(JSONObject response){

        try {
            if (response.has("duration")) {

                double duration = response.getDouble("duration");
                response.put("duration", (int) duration);
                KJLoger.d(TAG + "_duration", "set duration from " + duration + " to " + (int) duration);
            }
            else{

                response.put("duration", 0);
                KJLoger.d(TAG + "_duration", "set duration with 0");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected void onCancel() {

    }

    private void downloadRemoteAttachmentFile(Attachment attachment) {

        // Nothing is queued when the attachment has no main URL.
        if (attachment == null || TextUtils.isEmpty(attachment.getUrl())) return;

        if ("image".equals(attachment.getFiletype())) {

            KJLoger.d(TAG + "_test", "SyncJob Mode. Try to download thumb picture");
            AttachFileDownloadJob thumbFileDownloadJob = new AttachFileDownloadJob(attachment, AttachFileDownloadJob.ATTACHMENT_THUMB);
            AppContext.getInstance().getJobManager().addJobInBackground(thumbFileDownloadJob);
        }

        // The full file is fetched only inside a SyncJob tree that is not posting.
        if (isInBackSyncJobTree()) {

            KJLoger.d(TAG + "_test", "SyncJob Mode. Try to download origin file");
            AttachFileDownloadJob compressFileDownloadJob = new AttachFileDownloadJob(attachment, AttachFileDownloadJob.ATTACHMENT_FILE);
            AppContext.getInstance().getJobManager().addJobInBackground(compressFileDownloadJob);
        }
    }

    /**
     * True when the root of this job's tree, as returned by getRootJob, is a SyncJob.
     */
    private boolean isInSyncJobTree() {
        return (getRootJob() instanceof SyncJob);
    }

    private boolean isInBackSyncJobTree() {
        // False outside a SyncJob tree; inside one, true only when the root's isPostStatus is
        // false.
        return isInSyncJobTree() ? !((SyncJob)getRootJob()).isPostStatus() : false;
    }
}
