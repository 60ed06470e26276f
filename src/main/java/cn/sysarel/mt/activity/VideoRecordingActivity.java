/*
 * Records one or more clips from the camera preview into separate files, starting or stopping a
 * recording on each tap of the capture button. A MediaRecorder exists only while recording, so a
 * non-null mRecorder is the recording state that widgetClick and stopRecording test. Saving,
 * cancelling, pressing back and pausing all call stopRecording first. Saving returns the collected
 * paths, while cancelling hands them to a job for deletion.
 */
package cn.sysarel.mt.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.utils.TimeUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.jobs.FileDeleteJob;
import cn.sysarel.mt.util.AttachmentUtils;
import cn.sysarel.mt.view.CustomCameraView;

import java.io.File;
import java.util.ArrayList;

/**
 * 录像：iv_TakeVideo 开始/停止录制，可录多段。保存时以 resultCode 1 返回视频路径集合，
 * 取消时删除录好的视频。
 */
public class VideoRecordingActivity extends BaseActivity {

    /** PathogensisActivity.onActivityResult 中 1 表示视频 */
    private static final int RESULT_VIDEO = 1;

    /**
     * The three views marked click = true are the ones widgetClick switches on.
     */
    @BindView(id = R.id.camera_preview)
    private CustomCameraView mPreview;
    @BindView(id = R.id.iv_TakeVideo, click = true)
    private ImageView mTakeVideoIv;
    @BindView(id = R.id.tv_VideoCancel, click = true)
    private TextView mCancelTv;
    @BindView(id = R.id.tv_VideoSure, click = true)
    private TextView mSureTv;
    @BindView(id = R.id.tv_timeTask)
    private TextView mTimeTv;

    private MediaRecorder mRecorder;
    /**
     * Output file of the clip now being recorded; it is added to mVideoPaths only if stop
     * succeeds.
     */
    private String mVideoPath;
    /** 返回的视频路径集合 */
    private ArrayList<String> mVideoPaths = new ArrayList<String>();
    /**
     * Elapsed seconds of the current clip, reset at each start and shown by timeTask.
     */
    private int mSeconds;

    private Handler handler = new Handler();
    // 录制中每秒刷新时长
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            // The pre-increment makes the first tick, one second after start, show 1 second
            // instead of 0.
            mTimeTv.setText(TimeUtils.secondToMinute(++mSeconds));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.ui_video_recording);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_TakeVideo:
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
            case R.id.tv_VideoSure:
                // A clip still in progress is finished and added before the list is returned; the
                // list may be empty.
                stopRecording();
                Intent intent = new Intent();
                intent.putStringArrayListExtra(Config.ACTIVITY_RESULT_KEY_IMAGE_LIST, mVideoPaths);
                setResult(RESULT_VIDEO, intent);
                finish();
                break;
            case R.id.tv_VideoCancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        stopRecording();
        if (!mVideoPaths.isEmpty()) {
            // The kept files are handed to the job manager for deletion, and no job is queued when
            // no clip was kept.
            AppContext.getInstance().getJobManager().addJobInBackground(new FileDeleteJob(mVideoPaths));
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 预览界面销毁时相机会被释放，先结束录制
        stopRecording();
    }

    private void startRecording() {
        Camera camera = mPreview.getCamera();
        if (camera == null) {
            return;
        }
        mVideoPath = AttachmentUtils.getVideoFilePath();
        // The camera must be unlocked before setCamera so that MediaRecorder can use it;
        // releaseRecorder locks it again.
        camera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(camera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Both sources are set before setProfile, which also sets the output format and encoders
        // that setOutputFile and prepare depend on.
        mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        mRecorder.setOrientationHint(90);
        mRecorder.setOutputFile(mVideoPath);
        mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and the camera relocked, leaving mRecorder null
            // so the next tap starts a fresh attempt.
            releaseRecorder();
            ViewInject.toastCenter(this, "录像失败");
            return;
        }
        // 录制时不因晃动对焦
        mPreview.isPreview = false;
        mTakeVideoIv.setSelected(true);
        mSeconds = 0;
        mTimeTv.setText(TimeUtils.secondToMinute(0));
        handler.postDelayed(timeTask, 1000);
    }

    /**
     * 结束录制，录好的文件加入返回集合。未在录制时什么也不做。
     */
    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        // The timer stops first so it does not keep counting after the clip ends.
        handler.removeCallbacks(timeTask);
        try {
            mRecorder.stop();
            mVideoPaths.add(mVideoPath);
            mSureTv.setText("保存(" + mVideoPaths.size() + ")");
        } catch (RuntimeException e) {
            // 录制太短没有数据时 stop 失败，文件无效
            new File(mVideoPath).delete();
        }
        releaseRecorder();
        mPreview.isPreview = true;
        mTakeVideoIv.setSelected(false);
    }

    private void releaseRecorder() {
        mRecorder.release();
        mRecorder = null;
        // Relocks the camera unlocked in startRecording so the preview has it again.
        mPreview.getCamera().lock();
    }
}
