/*
 * Downloads one file of an attachment, either its thumbnail or its main file, and records the
 * local path on the attachment row. onRun picks the URL and target path from the file type. If a
 * file is already at that path, it only updates the row; otherwise startDownload issues a raw GET
 * whose handler writes the body to that path, passes each stage to the registered
 * JobStatusListeners, and updates the row on success. A static map keyed by URL holds jobs whose
 * download has started.
 */
package cn.sysarel.mt.jobs;

import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.http.SyncApi;
import cn.sysarel.mt.util.AttachmentUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class AttachFileDownloadJob extends Job {

    private static final String TAG = AttachFileDownloadJob.class.getSimpleName();
    /**
     * Listeners are called in the order they were added, at each download stage; none are called
     * when the file already existed.
     */
    private List<JobStatusListener> mStatusListenerList = new ArrayList<>();
    /**
     * Shared by every instance: an entry is put in onStart and removed in onFinish, keyed by the
     * download URL.
     */
    private static HashMap<String, AttachFileDownloadJob> sDownloadJobs = new HashMap<>();
    /**
     * Values for the fileType argument: thumbnail or main file.
     */
    public final static int ATTACHMENT_THUMB = 1;
    public final static int ATTACHMENT_FILE = 2;
    private Attachment mAttachment;
    private int mFileType;

    public interface JobStatusListener {

        void onStart();

        void onFailure();

        void onProgress(int downloaded, int total);

        void onSuccess(File downlodedFile);

        void onFinish();
    }

    public AttachFileDownloadJob(Attachment attach, int fileType) {
        // Jobs that share a group run one at a time, so the group name takes a suffix from
        // AttachmentUtils.getRandomJobGroup(3) instead of being fixed; each download also waits
        // one second and needs network.
        super(new Params(Priority.LOW)
                .requireNetwork()
                .groupBy("attach_file_download_" + AttachmentUtils.getRandomJobGroup(3))
                .delayInMs(1000));
        mAttachment = attach;
        mFileType = fileType;
    }

    @Override
    public void onAdded() {

        KJLoger.d(TAG, "onAdded()");
    }

    @Override
    public void onRun() throws Throwable {

        // Without an attachment or a main URL nothing is done, even when only the thumbnail was
        // asked for.
        if (mAttachment == null || TextUtils.isEmpty(mAttachment.getUrl())) return;

        boolean isFileExists = false;
        String url = mAttachment.getUrl();
        String filePath = "";
        switch (mFileType) {

            case ATTACHMENT_THUMB:

                // The thumbnail is fetched from the thumb URL, and its local path and existence
                // check both come from that URL.
                url = mAttachment.getThumb();
                filePath = AttachmentUtils.getImageThumbFilePath(url);
                isFileExists = AttachmentUtils.isThumbFileExists(url);

                break;
            case ATTACHMENT_FILE:

                url = mAttachment.getUrl();
                // For the main file the path depends on the type: audio and video have their own
                // paths, and images use the compressed-file path.
                if ("audio".equals(mAttachment.getFiletype())) {

                    filePath = AttachmentUtils.getAudioFilePath(url);
                    isFileExists = AttachmentUtils.isAudioFileExists(url);
                } else if ("image".equals(mAttachment.getFiletype())) {

                    filePath = AttachmentUtils.getImageCompressFilePath(url);
                    isFileExists = AttachmentUtils.isCompressFileExists(url);
                } else if ("video".equals(mAttachment.getFiletype())) {

                    filePath = AttachmentUtils.getVideoFilePath(url);
                    isFileExists = AttachmentUtils.isVideoExists(url);
                }

                break;
        }

        // An existing file is not fetched again, but its path is still written to the attachment
        // row, just as after a download.
        if (isFileExists) {

            onDownloadSuccess(filePath);
            KJLoger.d(TAG + "_File", "mAttachment " + mAttachment.getAid()
                    + " filepath: " + filePath + " exists. Donot download again.");
        } else {

            KJLoger.d(TAG + "_File", "mAttachment " + mAttachment.getAid() + " filePath: " + filePath);
            File attachFile = new File(filePath);
            startDownload(url, attachFile);
        }
    }


    private void startDownload(final String url, File attachFile) {

        // The handler writes the response body into attachFile; each callback logs and then
        // forwards to every listener.
        FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(attachFile, url) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

                KJLoger.d(TAG + "_File", "Download " + this.getUrl() + " failed");
                if (throwable != null)
                    KJLoger.d(TAG, "Download " + this.getUrl() + " Failure  StatusCode: " + statusCode + " throwadble: " + throwable.getMessage());
                else
                    KJLoger.d(TAG, "Download " + this.getUrl() + " Failure  StatusCode: " + statusCode);

                for (JobStatusListener statusListener : mStatusListenerList) {

                    statusListener.onFailure();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                KJLoger.d(TAG + "_File", "Download " + this.getUrl() + " to " + file.getAbsolutePath() + " Success");

                // The row is saved before the listeners hear of success, so a listener that reads
                // the database sees the new path.
                onDownloadSuccess(file.getAbsolutePath());

                for (JobStatusListener statusListener : mStatusListenerList) {

                    statusListener.onSuccess(file);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                KJLoger.d(TAG, "Download " + this.getUrl() + " Finish");

                // onFinish follows both success and failure, so the map entry is dropped either
                // way.
                sDownloadJobs.remove(this.getUrl());
                for (JobStatusListener statusListener : mStatusListenerList) {

                    statusListener.onFinish();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                KJLoger.d(TAG, "Download " + this.getUrl() + " Start");

                // Registers this job under its URL once the transfer starts.
                sDownloadJobs.put(url, AttachFileDownloadJob.this);
                for (JobStatusListener statusListener : mStatusListenerList) {

                    statusListener.onStart();
                }
            }

            @Override
            public void onProgress(int downloaded, int total) {
                super.onProgress(downloaded, total);
                KJLoger.d(TAG + "_File_Progress", "Download " + this.getUrl() + "donwload: " + downloaded + " total: " + total);
                for (JobStatusListener statusListener : mStatusListenerList) {

                    statusListener.onProgress(downloaded, total);
                }
            }
        };

        // No request parameters are passed; the URL is fetched as is.
        SyncApi.rawGet(AppContext.getInstance(), url, null, fileAsyncHttpResponseHandler);
    }

    /**
     * Sets the thumb or main filepath according to mFileType, marks the attachment as not local,
     * and saves it with insertOrReplace over the existing row.
     */
    private void onDownloadSuccess(String filepath){

        switch (mFileType) {
            case ATTACHMENT_THUMB:
                mAttachment.setThumbFilepath(filepath);
                break;
            case ATTACHMENT_FILE:
                mAttachment.setFilepath(filepath);
                break;
        }

        mAttachment.setLocal(false);
        AttachmentModel.getInstance().insertOrReplace(mAttachment);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * A listener added after the download has started only receives the stages that follow.
     */
    public void attachStatusListener(JobStatusListener statusListener) {

        mStatusListenerList.add(statusListener);
    }
}
