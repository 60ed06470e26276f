/*
 * Uploads a locally stored attachment file and clears the sync event that asked for it. onRun
 * reads the event time, loads the attachment by id, and sends its file through
 * SyncApi.uploadAttachment when it has a file path. A plain string reply is taken as the remote
 * URL: it is saved on the attachment, which is then marked not local.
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

import com.path.android.jobqueue.Params;

import java.io.File;

import org.json.JSONObject;

public class AttachmentPostJob extends NodeJob {

    private static final String TAG = AttachmentPostJob.class.getSimpleName();
    private static final long serialVersionUID = -1;

    private SyncEvent mEvent;

    public AttachmentPostJob(SyncEvent syncEvent) {
        super(new Params(Priority.MID)
                .requireNetwork()
                .groupBy("attachment_" + syncEvent.getSyncObjId()));
        mEvent = syncEvent;
    }

    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {

        final Context context = AppContext.getInstance();
        // The event's object id is the attachment id used for the lookup below.
        final String aid = mEvent.getSyncObjId();
        // A change saved from now on moves the event's time (SyncEventModel.onObjectEvent)
        final Integer eventTime = mEvent.getEventTime();
        // Read once here; the string-reply callback saves this same object back.
        final Attachment attachment = AttachmentModel.getInstance().getAttachmentBymId(aid);

        try {

            KJLoger.d(TAG, "processLocalNewAttachment: " + aid);
            // With no attachment row or no file path nothing is sent, and the event is left in
            // place.
            if (attachment != null && !TextUtils.isEmpty(attachment.getFilepath())) {

                KJLoger.d(TAG, " processLocalNewAttachment attachFilepath : " + attachment.getFilepath());
                File attachFile = new File(attachment.getFilepath());

                if (attachFile != null) {

                    SyncApi.uploadAttachment(context, attachment, attachFile, new ApiHttpResponseHandler(TAG + ": " + aid){

                        @Override
                        public void onSuccess(JSONObject response) {
                            // A JSON reply only clears the event, unless a change was saved after
                            // the attachment was read; the attachment row is left as it was.
                            super.onSuccess(response);
                            SyncEventModel.getInstance().deleteIfUnchanged(mEvent, eventTime);
                        }

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // The whole string body is stored as the attachment URL, unchanged.
                            attachment.setUrl(response);
                            attachment.setLocal(false);
                            AttachmentModel.getInstance().insertOrReplace(attachment);

                            // The same check as in the JSON branch, made only after the updated
                            // row is saved.
                            SyncEventModel.getInstance().deleteIfUnchanged(mEvent, eventTime);
                        }
                    });
                }

            }


        } catch (Exception e) {
            // Errors are printed and swallowed, so onRun returns normally and the event stays.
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
}
