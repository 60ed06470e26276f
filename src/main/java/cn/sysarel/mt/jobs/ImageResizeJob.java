/*
 * Shrinks an attachment's image when its file exceeds 1 MiB and points the attachment at the
 * smaller copy. A new compressed path is taken, and the image is sampled into it with 1960 as both
 * the width and the height limit. Only if that file then exists is the attachment updated, marked
 * not local and saved. Jobs are persisted and grouped per attachment id, so two resizes of one
 * attachment run in turn.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.ImageUtil;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.util.AttachmentUtils;

import com.path.android.jobqueue.Params;

import java.io.File;

/**
 * ImageResizeJob
 */
public class ImageResizeJob extends NodeJob {

    private static final long serialVersionUID = 1L;
    private static final String TAG = ImageResizeJob.class.getSimpleName();
    private static final int MAX_IMAGE_WIDTH = 1960;

    private Attachment mAttachment;

    public ImageResizeJob(Attachment attachment) {
        super(new Params(Priority.MID).persist().groupBy("attachment_" + attachment.getAid()));
        this.mAttachment = attachment;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String originFilePath = mAttachment.getFilepath();
        String compressFilePath = AttachmentUtils.getImageCompressFilePath();
        try {
            KJLoger.d(TAG, "Deal with file: " + originFilePath);
            File originFile = new File(originFilePath);
            // 如果超过1M，压缩
            if (originFile.length() > 1024 * 1024 * 1) {
                KJLoger.d(TAG, "file: " + originFilePath + " length: " + originFile.length());
                ImageUtil.samplePictureThenSave(originFilePath, compressFilePath, MAX_IMAGE_WIDTH, MAX_IMAGE_WIDTH);
                if (AttachmentUtils.isFileExists(compressFilePath)) {
                    mAttachment.setLocal(false);
                    mAttachment.setFilepath(compressFilePath);
                    // The original file stays on disk; only the stored path is swapped to the
                    // compressed copy.
                    AttachmentModel.getInstance().insertOrReplace(mAttachment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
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
