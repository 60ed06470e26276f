/*
 * Reconciles the folder of original images with the attachment table. onRun first collects every
 * attachment path that contains the originals folder path and queues an ImageResizeJob for each of
 * those attachments. It then lists the folder and deletes each file whose rebuilt path is not
 * among those collected. The job is persisted and grouped under its own name, so runs of it do not
 * overlap.
 */
package cn.sysarel.mt.jobs;

import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.db.model.AttachmentModel;

import com.path.android.jobqueue.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ImageOriginDataCleanJob
 */
public class ImageOriginDataCleanJob extends NodeJob {
    private static final long serialVersionUID = -1L;
    private static final String TAG = ImageOriginDataCleanJob.class.getSimpleName();

    public ImageOriginDataCleanJob() {
        super(new Params(Priority.MID).persist().groupBy("ImageOriginDataCleanJob"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        List<Attachment> attachmentList = AttachmentModel.getInstance().lazyLoadAttachment();

        List<String> originPathList = new ArrayList<>();
        for (Attachment attachment : attachmentList) {

            if (TextUtils.isEmpty(attachment.getFilepath())) {
                continue;
            }

            // A substring test, so any stored path containing the folder string counts; for
            // example "F/a.jpg" under folder F is kept and sent to resizing.
            if (attachment.getFilepath().contains(Config.Storage.sImageOriginalFolder)) {
                originPathList.add(attachment.getFilepath());

                // Resize jobs run later in the background; the files they read are the ones this
                // loop keeps out of the delete pass below.
                AppContext.getInstance().getJobManager().addJobInBackground(new ImageResizeJob(attachment));
            }
        }

        try {

            File rootImageOriginDir = new File(Config.Storage.sImageOriginalFolder);
            if (rootImageOriginDir != null && rootImageOriginDir.isDirectory()) {
                String[] children = rootImageOriginDir.list();
                // 删除目录中不再被附件引用的文件
                for (int i = 0; i < children.length; i++) {
                    // Kept paths are compared by exact string. A child "a.jpg" under folder F
                    // becomes "F/a.jpg" and is spared only if an attachment stored exactly that
                    // string; a differently written path to the same file does not match.
                    String originPath = Config.Storage.sImageOriginalFolder + "/" + children[i];
                    if (originPathList.contains(originPath)) {
                        continue;
                    }

                    if (TextUtils.isEmpty(originPath)) {
                        continue;
                    }

                    File tempFile = new File(originPath);
                    if (tempFile.exists()) {
                        KJLoger.d(TAG, "Dlete file " + tempFile.getAbsolutePath());
                        tempFile.delete();
                    }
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
