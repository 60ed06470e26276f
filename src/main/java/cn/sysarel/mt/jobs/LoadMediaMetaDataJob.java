/*
 * Reads an audio or video file's duration, plus a first-frame thumbnail for video, into its
 * attachment and reports the outcome on the default EventBus. It extends Job directly, so it gets
 * none of NodeJob's status tracking. On success it saves the attachment and posts
 * LoadMediaDataEvent with true. Any exception posts the same event with false, and the retriever
 * is released either way.
 */
package cn.sysarel.mt.jobs;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.events.LoadMediaDataEvent;
import cn.sysarel.mt.util.AttachmentUtils;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;

/**
 * LoadMediaMetaDataJob
 */
public class LoadMediaMetaDataJob extends Job {

    private static final String TAG = LoadMediaMetaDataJob.class.getSimpleName();

    private Attachment attachment;
    private String filepath;

    /**
     * Model singleton captured at construction and used for the save.
     */
    private AttachmentModel mAttachmentModel;

    public LoadMediaMetaDataJob(Attachment attachment, String filepath) {
        super(new Params(Priority.MID));
        this.attachment = attachment;
        this.filepath = filepath;
        this.mAttachmentModel = AttachmentModel.getInstance();
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filepath);
            String _time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration arrives as a string of milliseconds; a null or non-numeric value throws
            // here and ends in the failure event.
            int mediaTime = Integer.parseInt(_time);
            // Integer division truncates, so 65,400 ms becomes 65 s.
            attachment.setTimelength(mediaTime / 1000); // 转成秒

            if (attachment.isVideo()) {

                // The frame nearest time 0 is taken, then written as JPEG at quality 85 to a new
                // thumbnail path from AttachmentUtils.
                Bitmap bitmap = retriever.getFrameAtTime(0L);
                String thumbPath = AttachmentUtils.getImageThumbFilePath();

                // The stream is closed in finally even if compress or flush throws, and that
                // exception then reaches the outer catch.
                FileOutputStream out = new FileOutputStream(thumbPath);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                } finally {
                    out.close();
                }

                attachment.setThumbFilepath(thumbPath);
            }

            attachment.setLocal(false);
            mAttachmentModel.insertOrReplace(attachment);

            EventBus.getDefault().post(new LoadMediaDataEvent(true, attachment));
        } catch (Exception e) {
            EventBus.getDefault().post(new LoadMediaDataEvent(false, attachment));
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException e) {
                // Ignore failures while cleaning up.
            }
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
