/*
 * Records audio into a given file through MediaRecording, reports progress and outcome to a single
 * RecordingListener, and opens a playback screen for a finished file. A listener must be set
 * before startRecord, which otherwise only logs. Once recording starts, the recorder's start
 * callback posts a self-reposting handler message that carries the start time; each second it
 * reports the elapsed seconds and stops at the maximum length. The save, success and error
 * callbacks move to the UI thread through the stored activity before calling the listener, and
 * stopRecord both releases the recorder and cancels the pending tick.
 */
package cn.sysarel.mt.util;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.mediarecorder.MediaRecording;
import cn.sysarel.library.mediarecorder.MediaRecordingHandler;
import cn.sysarel.library.ui.ViewInject;

import com.mivolia.androidrecording.AudioPlaybackActivity;
import com.mivolia.androidrecording.video.MediaPlayerManager;

/**
 * Single shared recorder. The maximum length from the first getInstance call is kept for all later
 * callers; the activity is the one from the latest call.
 */
public class AudioRecorder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = AudioRecorder.class.getName();
    private static AudioRecorder instance;
    private static final int MSG_WHAT_RECORD = 2;
    private static final int DEF_MAX_RECORD_SECOND = 300;
    private static final int HANDLER_DELAY_TIME = 1000;

    /**
     * Wall-clock milliseconds cut to int; their difference is still exact for short recordings,
     * because int subtraction wraps the same way the cut does.
     */
    private int mRecordStartTime;
    private int mRecordStopTime;

    /**
     * Compared with the whole elapsed seconds in the tick handler; reaching it stops the
     * recording.
     */
    private int mMaxTimeLength = 0;

    private Activity mActivity;

    private MediaRecording mediaRecord;
    private MediaPlayerManager playerManager;
    private boolean isPlayerPrepared;

    /**
     * Set to true before the recorder is built, so a second startRecord stops the running one
     * first; cleared by stopRecord, the error callback and the catch block.
     */
    private boolean mIsRecording;

    private RecordingListener mListener;

    // 更新录音时长的Handler
    Handler mRecorderHandler = new Handler() {
        // Runs on the looper of the thread that created the singleton, because the handler was
        // built without an explicit looper; the tick and the limit toast run there.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_RECORD) {
                // msg.obj holds the start time in milliseconds; elapsed seconds are floored, so
                // 2.9 s reports 2.
                long recordTime = (System.currentTimeMillis() - (Long) msg.obj) / 1000;
                int recordSecond = (int) recordTime;

                // The next tick carries the same start time, so each report is measured from the
                // start rather than summed, and delays in message delivery do not add up.
                Message m = this.obtainMessage(MSG_WHAT_RECORD);
                m.what = MSG_WHAT_RECORD;
                m.obj = msg.obj;

                if (mListener != null) {
                    mListener.onRecordUpdateTime(recordSecond);
                }
                // With the default limit of 300, the first tick that sees 300 elapsed seconds
                // shows the toast and stops; stopRecord removes any pending tick, so the loop ends
                // there.
                if (recordSecond >= mMaxTimeLength) {
                    // 显示录音到达上限的toast
                    Toast.makeText(mActivity, "录音已经达到300秒", Toast.LENGTH_SHORT).show();
                    stopRecord();
                } else {
                    sendMessageDelayed(m, HANDLER_DELAY_TIME);
                }
            }

            super.handleMessage(msg);
        }
    };

    private AudioRecorder(Activity activity, int maxRecordSecond) {
        mActivity = activity;
        mMaxTimeLength = maxRecordSecond;
    }

    /**
     * Once an instance exists, the limit passed here is ignored and the activity replaces the
     * stored one.
     */
    public static AudioRecorder getInstance(Activity activity) {
        if (instance == null)
            instance = new AudioRecorder(activity, DEF_MAX_RECORD_SECOND);
        instance.mActivity = activity;

        return instance;
    }

    public static AudioRecorder getInstance(Activity activity, int maxlength) {
        if (instance == null)
            instance = new AudioRecorder(activity, maxlength);
        instance.mActivity = activity;

        return instance;
    }

    /**
     * Called while idle, it only clears pending ticks; nulling mediaRecord means a repeated call
     * does not stop the same recorder twice.
     */
    public void stopRecord() {
        if (mediaRecord != null) {
            mediaRecord.stopRecordAndFile();
            mediaRecord = null;
            mIsRecording = false;
        }
        mRecorderHandler.removeMessages(MSG_WHAT_RECORD);
    }

    /**
     * fileName is the output path and is passed back unchanged in onRecordSuccess.
     */
    public void startRecord(final String fileName) {
        try {
            if (mListener == null) {
                KJLoger.debug("You need set record listener first.");
            } else {
                ViewInject.debugToast(mActivity, "startRecord()");

                // Restarting while a recording runs stops the current recorder first, so only one
                // is active at a time.
                if (mIsRecording) {
                    stopRecord();
                }

                mIsRecording = true;
                mediaRecord = new MediaRecording(fileName, new MediaRecordingHandler() {
                    @Override
                    public void onRecordStart() {
                        // 录音开始成功
                        mRecordStartTime = (int) System.currentTimeMillis();
                        // The first tick is posted one second after start, so the first
                        // onRecordUpdateTime normally reports 1.
                        Message msg = mRecorderHandler.obtainMessage();
                        msg.obj = System.currentTimeMillis();
                        msg.what = MSG_WHAT_RECORD;
                        mRecorderHandler.sendMessageDelayed(msg, HANDLER_DELAY_TIME);
                        if (mListener != null) {
                            mListener.onRecordStart();
                        }
                    }

                    @Override
                    public void onRecordSaveError() {
                        // 录音成功，文件保存失败
                        // finish录音
                        mRecordStopTime = (int) System.currentTimeMillis();
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ViewInject.debugToast(mActivity, "onRecordingError()");
                                stopRecord();
                                if (mListener != null) {
                                    mListener.onRecordSaveError();
                                }
                            }
                        });
                    }

                    @Override
                    public void onRecordSuccess() {
                        // 录音成功
                        mRecordStopTime = (int) System.currentTimeMillis();
                        // Rounds to the nearest second: 2600 ms gives (2600 + 500) / 1000 = 3,
                        // while anything under 500 ms gives 0, which shows the too-short toast
                        // instead of calling the listener.
                        final int recordSeconds = (mRecordStopTime - mRecordStartTime + 500) / 1000;
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (recordSeconds == 0) {
                                    // 显示录制时间太短的toast
                                    Toast.makeText(mActivity, "录音太短...", Toast.LENGTH_SHORT).show();
                                } else if (mListener != null) {

                                    mListener.onRecordSuccess(fileName, recordSeconds);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRecordingError() {
                        // 录音开始失败
                        // finish录音
                        mRecordStopTime = (int) System.currentTimeMillis();
                        // Nothing is left running (a failed start, or a failed stop that already
                        // released the recorder), so stopRecord below has nothing to stop.
                        mediaRecord = null;
                        mIsRecording = false;
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                stopRecord();
                                if (mListener != null) {
                                    mListener.onRecordingError();
                                }
                            }
                        });
                    }
                });

                // If starting throws, the catch below clears the state set above and calls
                // onRecordingError directly on the calling thread.
                mediaRecord.startRecordAndFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ViewInject.debugToast(mActivity, "启动录音失败");
            mediaRecord = null;
            mIsRecording = false;
            if (mListener != null) {
                mListener.onRecordingError();
            }
        }
    }

    /**
     * Playback runs in a separate activity started for result with request code 0, so its result
     * arrives in the current activity's onActivityResult.
     */
    public void playRecord(String fileName) {
        Intent intent = new Intent(mActivity, AudioPlaybackActivity.class);
        intent.putExtra(AudioPlaybackActivity.FileNameArg, fileName);
        mActivity.startActivityForResult(intent, 0);
    }

    public boolean ismIsRecording() {
        return mIsRecording;
    }

    public void setmIsRecording(boolean mIsRecording) {
        this.mIsRecording = mIsRecording;
    }

    public RecordingListener getmListener() {
        return mListener;
    }

    public void setmListener(RecordingListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        KJLoger.debug("record play completion");
        playerManager.releasePlayer();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPlayerPrepared = true;
        KJLoger.debug("record play start");
        playerManager.startPlaying();
    }

    /**
     * onRecordSaveError, onRecordSuccess and the callback-driven onRecordingError are delivered
     * through runOnUiThread; onRecordingError from the catch block runs on the thread that called
     * startRecord.
     */
    public interface RecordingListener {

        void onRecordStart();

        void onRecordingError();

        void onRecordSaveError();

        void onRecordSuccess(String fileName, int recordSeconds);

        void onRecordUpdateTime(int seconds);
    }
}
