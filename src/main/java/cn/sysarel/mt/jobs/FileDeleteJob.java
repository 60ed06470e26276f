/*
 * Removes files from disk by path in a background job. The job is persisted and grouped under one
 * key, so deletions run one after another and survive a restart. Null, empty or missing paths are
 * skipped, and exceptions are printed rather than rethrown.
 */
package cn.sysarel.mt.jobs;

import android.text.TextUtils;

import cn.sysarel.library.KJLoger;

import com.path.android.jobqueue.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FileDeleteJob. 删除文件
 */
public class FileDeleteJob extends NodeJob {

    private static final long serialVersionUID = -1L;
    private static final String TAG = FileDeleteJob.class.getSimpleName();

    /**
     * Starts empty for the single-path constructor; the list constructor replaces it with the
     * caller's list object itself.
     */
    private List<String> filePathList = new ArrayList<>();

    public FileDeleteJob(String filePath) {
        super(new Params(Priority.MID).persist().groupBy("FileDeleteJob"));
        this.filePathList.add(filePath);
    }

    public FileDeleteJob(List<String> filePathList) {
        super(new Params(Priority.MID).persist().groupBy("FileDeleteJob"));
        this.filePathList = filePathList;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        try {

            for (String filePath : filePathList) {
                // TextUtils.isEmpty treats null and "" alike, so both are passed over.
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }

                File tempFile = new File(filePath);
                if (tempFile.exists()) {
                    KJLoger.d(TAG, "Delete file " + tempFile.getAbsolutePath());
                    // The boolean result is ignored; a file that cannot be removed stays in place
                    // with no further log line.
                    tempFile.delete();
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
