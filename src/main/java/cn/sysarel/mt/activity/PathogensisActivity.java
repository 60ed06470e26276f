/*
 * Lets the user edit one pathogenesis record and attach images, videos and audio recordings to it.
 * initData takes the record from the launching intent. When the save flag is set it reloads the
 * record from the database, and in demo mode it swaps in the matching demo record. refreshData
 * then rebinds PathogensisView whenever the database holds the record: on every resume and after
 * new attachments are stored. The photo, album and video buttons post a handler message that
 * starts a capture activity, and its result comes back in onActivityResult. Audio is recorded in
 * AudioDialog through the shared AudioRecorder. Back press saves or deletes the record, except in
 * demo mode.
 */
package cn.sysarel.mt.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.utils.TimeUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.events.LoadMediaDataEvent;
import cn.sysarel.mt.jobs.ImageResizeJob;
import cn.sysarel.mt.jobs.LoadMediaMetaDataJob;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.model.PathogenesisTypeModel;
import cn.sysarel.mt.util.AttachmentUtils;
import cn.sysarel.mt.util.AudioRecorder;
import cn.sysarel.mt.util.PathogensysTypeWeelDialog;
import cn.sysarel.mt.view.PathogensisView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 病因界面的activity
 */
public class PathogensisActivity extends KJBaseActivity {
    public static final String CUSTOMECAMERA_PHOTO_PATH = "/cameraviewpicture/";
    /**
     * Intent extra keys written by getIntent and read in initData.
     */
    protected static final String BUNDLE_KEY_PATHOGENSIS = "bundle_key_pathogensis";
    protected static final String IS_SAVE = "save_key";
    protected static final String TAG = PathogensisActivity.class.getName();
    /**
     * Handler message codes: the handler starts album, camera or video with request codes 0, 1 and
     * 2.
     */
    private static final int MSG_WHAT_START_ALBUM = 1;
    private static final int MSG_WHAT_START_CAMERA = 2;
    private static final int MSG_WHAT_START_VEDIO = 3;

    /**
     * Set to the same object as mPathogenesis when the save flag is set; refreshData later
     * replaces mPathogenesis but not this field.
     */
    protected Pathogenesis mOriPathogenesis;
    /**
     * Record being edited. refreshData swaps it for a fresh database copy, and getAttachment links
     * new attachments to whichever object it holds at that moment.
     */
    protected Pathogenesis mPathogenesis;
    protected MedicalRecord mMedicalRecord;

    @BindView(id = R.id.pathogensis_view)
    protected PathogensisView mPathogensisView;

    @BindView(id = R.id.iv_pic, click = true)
    protected ImageView mTakePhotoIv;

    @BindView(id = R.id.iv_album, click = true)
    protected ImageView mAlbumIv;

    @BindView(id = R.id.iv_audio, click = true)
    protected ImageView mRecordIv;

    @BindView(id = R.id.iv_vedio, click = true)
    protected ImageView mVedioIv;

    @BindView(id = R.id.linBottom)
    protected LinearLayout linBottom;

    private MedicalRecordModel mMedicalRecordModel;

    private PathogenesisModel mPathogenesisModel;

    private PathogensysTypeWeelDialog mPathogensysTypeWeelDialog;

    private AudioDialog mAudioDialog;

    private AttachmentModel mAttachmentModel;

    private AudioRecorder mAudioRecorder;


    /**
     * The record travels as a Serializable extra, which initData casts back. isSave tells initData
     * to use only its pid and reload the stored copy.
     */
    public static Intent getIntent(Context context, Pathogenesis pathogenesis, boolean isSave) {
        Intent intent = new Intent(context, PathogensisActivity.class);
        intent.putExtra(BUNDLE_KEY_PATHOGENSIS, pathogenesis);
        intent.putExtra(IS_SAVE, isSave);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_pathogensis);
    }


    @Override
    protected void initWidget() {
        super.initWidget();
    }

    @Override
    protected void initData() {
        // The model singletons must be set before the intent is read, because the save branch
        // already queries mPathogenesisModel.
        super.initData();

        mMedicalRecordModel = MedicalRecordModel.getInstance();
        mPathogenesisModel = PathogenesisModel.getInstance();
        mAttachmentModel = AttachmentModel.getInstance();
        mAudioRecorder = AudioRecorder.getInstance(this);
        Intent intent = getIntent();
        mPathogenesis = (Pathogenesis) intent.getSerializableExtra(BUNDLE_KEY_PATHOGENSIS);
        // With the save flag, the passed object supplies only its pid. If no stored record has
        // that pid, mPathogenesis becomes whatever the model returns for a missing id.
        if (intent.getBooleanExtra(IS_SAVE, false)) {
            mPathogenesis = mPathogenesisModel.getPathogenesisBymId(mPathogenesis.getPid());
            mOriPathogenesis = mPathogenesis;
        }
        // Demo mode replaces the record with the demo one of the same pid. If none matches, the
        // earlier record is kept.
        if (Config.DataStatus.isDemoStatus()) {
            MedicalRecord medicalRecord = ModelFactory.buildDemoMedicalRecord(getApplicationContext());
            for (Pathogenesis pathogenesis : medicalRecord.getPathogenesisList()) {
                if (pathogenesis.getPid().equals(mPathogenesis.getPid())) {
                    mPathogenesis = pathogenesis;
                    break;
                }
            }
        }
        // Only demo mode binds the view here; otherwise binding happens in refreshData, which
        // onResume calls next.
        if (Config.DataStatus.isDemoStatus()) {
            mPathogensisView.initData(this, mPathogenesis);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新数据
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Recording also stops when a capture activity or another screen covers this one.
        mAudioRecorder.stopRecord();
    }

    /**
     * In demo mode nothing is saved or deleted and finish is not called here. An empty record is
     * deleted; otherwise the view first writes its edits and attachments through doSave, then the
     * record is stored. The toast shows only when insertOrReplace reports success.
     */
    protected void onClose() {
        if (!Config.DataStatus.isDemoStatus()) {
            if (mPathogenesis.isEmpty()) {
                mPathogenesisModel.deletePathogenesis(mPathogenesis);
            } else {
                mPathogensisView.doSave(mPathogenesisModel, mAttachmentModel);
                boolean insert = mPathogenesisModel.insertOrReplace(mPathogenesis);
                if (insert) {
                    ViewInject.toastCenter(this, getResources().getString(R.string.toast_save_success));
                }
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // onClose runs before super, so the record is saved or deleted before the activity is
        // closed.
        onClose();
        super.onBackPressed();
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        // Each media button disables all four, so a second tap cannot open another screen or
        // dialog. onWindowFocusChanged re-enables them once the window gets focus back. In demo
        // mode the buttons do nothing.
        switch (view.getId()) {
            case R.id.iv_pic:
                if (!Config.DataStatus.isDemoStatus()) {
                    mAlbumIv.setClickable(false);
                    mTakePhotoIv.setClickable(false);
                    mRecordIv.setClickable(false);
                    mVedioIv.setClickable(false);
                    // The launch is posted to the handler, so startActivityForResult runs after
                    // this click callback has returned.
                    handler.sendEmptyMessage(MSG_WHAT_START_CAMERA);
                }
                break;
            case R.id.iv_album:
                if (!Config.DataStatus.isDemoStatus()) {
                    mAlbumIv.setClickable(false);
                    mTakePhotoIv.setClickable(false);
                    mRecordIv.setClickable(false);
                    mVedioIv.setClickable(false);
                    handler.sendEmptyMessage(MSG_WHAT_START_ALBUM);
                }
                break;
            case R.id.iv_audio:
                if (!Config.DataStatus.isDemoStatus()) {
                    mAlbumIv.setClickable(false);
                    mTakePhotoIv.setClickable(false);
                    mRecordIv.setClickable(false);
                    mVedioIv.setClickable(false);
                    showRecordDialog();
                }
                break;
            case R.id.iv_vedio:
                if (!Config.DataStatus.isDemoStatus()) {
                    mAlbumIv.setClickable(false);
                    mTakePhotoIv.setClickable(false);
                    mRecordIv.setClickable(false);
                    mVedioIv.setClickable(false);
                    handler.sendEmptyMessage(MSG_WHAT_START_VEDIO);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        mAudioRecorder.stopRecord();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after a started activity or the audio dialog closes, which reactivates the
        // buttons disabled in widgetClick.
        if (hasFocus) {
            mVedioIv.setClickable(true);
            mAlbumIv.setClickable(true);
            mTakePhotoIv.setClickable(true);
            mRecordIv.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == 2) {
                String chooseData = data.getStringExtra("activity_result_key_image_list");
                mPathogensysTypeWeelDialog.refreshData(chooseData);
            } else {
                ArrayList<String> picPaths = data.getStringArrayListExtra("activity_result_key_image_list");
                List<Attachment> appendAttachList = new ArrayList<Attachment>();
                KJLoger.debug("onActivityResult() requestCode: " + requestCode + " paths size: " + picPaths.size());
                if (resultCode == RESULT_OK) {
                    for (String imgpath : picPaths) {
                        KJLoger.debug("onActivityResult() imgpath: " + imgpath);
                        appendAttachList.add(getAttachment(imgpath, "image", 0));
                    }
                } else if (resultCode == 1) {
                    for (String imgpath : picPaths) {
                        KJLoger.debug("onActivityResult() imgpath: " + imgpath);
                        appendAttachList.add(getAttachment(imgpath, "video", 0));
                    }
                }
                // Any other result code with data still runs the task, with an empty array; it
                // then only calls refreshData.
                new StoreAppendAttachmentTask().execute(appendAttachList.toArray(new Attachment[appendAttachList.size()]));
            }
        }

    }

    /**
     * Name is the last path segment, so "/x/y/a.jpg" becomes "a.jpg". timeLength is stored as
     * given: 0 for images and video, the recorder's length for audio.
     */
    private Attachment getAttachment(String filePath, String fileType, int timeLength) {
        Attachment attachment = ModelFactory.buildAttachment(getApplicationContext(), mPathogenesis);

        attachment.setFilepath(filePath);
        attachment.setFiletype(fileType);
        attachment.setFileName(new File(filePath).getName());
        attachment.setPathogenesis(mPathogenesis);
        attachment.setTimelength(timeLength);
        return attachment;
    }


    /**
     * Anonymous Handler bound to the looper of the thread that creates the activity, which is the
     * main thread. It turns message codes into capture activities for onActivityResult.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_START_ALBUM:
                    // 跳转到进入相册的页面
                    startActivityForResult(new Intent(PathogensisActivity.this,
                            AlbumSelectActivity.class), 0);
                    break;
                case MSG_WHAT_START_CAMERA:
                    // 跳转到摄像头的页面
                    startActivityForResult(
                            new Intent(PathogensisActivity.this,
                                    MyCameraActivity.class), 1);
                    break;
                case MSG_WHAT_START_VEDIO:
                    // 跳转到录像的页面
                    startActivityForResult(
                            new Intent(PathogensisActivity.this,
                                    VideoRecordingActivity.class), 2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 插入Attachment到数据库
     *
     * @param attachment
     */
    private void insertAppendAttachment(Attachment attachment) {
        String fileType = attachment.getFiletype();
        String filePath = attachment.getFilepath();
        if (fileType.equals("video")) {
            mJobManager.addJobInBackground(new LoadMediaMetaDataJob(
                    attachment, filePath));
        } else if (fileType.equals("image")) {
            KJLoger.d(TAG, "addAttachment addJobInBackground before:" + System.currentTimeMillis());
            mJobManager.addJobInBackground(new ImageResizeJob(attachment));
            KJLoger.d(TAG, "addAttachment addJobInBackground after:" + System.currentTimeMillis());
        } else if (fileType.equals("audio")) {
            mPathogensisView.addMediaAttach(attachment);
            KJLoger.d(TAG, "ddAttachment PathogensisView.addMediaAttach:" + System.currentTimeMillis());
        }
        mAttachmentModel.insertOrReplace(attachment);
    }

    /**
     * Used by the audio path, which stores one attachment directly rather than through
     * StoreAppendAttachmentTask.
     */
    private void addAttachment(String filePath, String fileType, int timeLength) {
        Attachment attachment = getAttachment(filePath, fileType, timeLength);
        insertAppendAttachment(attachment);
    }

    /**
     * Stores the attachments from onActivityResult off the main thread one by one. It refreshes
     * the view in onPostExecute, which runs on the main thread after all of them are inserted.
     */
    private class StoreAppendAttachmentTask extends AsyncTask<Attachment, Void, Void> {

        @Override
        protected Void doInBackground(Attachment... attachments) {
            for (Attachment attachment : attachments) {
                insertAppendAttachment(attachment);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 结束，刷新数据
            refreshData();
        }
    }

    /**
     * Created once and reused. Its onCreate, which runs on the first show, registers it as the
     * recorder listener.
     */
    public void showRecordDialog() {
        if (mAudioDialog == null) {
            mAudioDialog = new AudioDialog(this, R.style.DialogSlideAnim);
        }
        mAudioDialog.show();
    }

    /**
     * On first use the dialog is built with selectStartData as the initial choice. Later calls
     * ignore that argument and reset the dialog with an empty string.
     */
    public void showPathonsisTypeDialog(String selectStartData) {
        List<String> listString = PathogenesisTypeModel.getInstance().getData();
        if (mPathogensysTypeWeelDialog == null) {
            mPathogensysTypeWeelDialog = new PathogensysTypeWeelDialog(this,
                    this, listString, selectStartData, R.style.DialogSlideAnimPathon);
        } else {
            mPathogensysTypeWeelDialog.refreshData("");
        }
        mPathogensysTypeWeelDialog.show();
        // The listener is set again on every show and writes the chosen type into the view only
        // when the wheel reports completion.
        mPathogensysTypeWeelDialog.setOnResultChange(
            new PathogensysTypeWeelDialog.OnResultChange() {
                @Override
                public void onResultChangeMethod(boolean isComplete, String str) {
                    if (isComplete) {
                        mPathogensisView.mTypeTv.setText(str);
                    }
                }
            }
        );

    }

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the main thread. The view is
     * updated only for a successful event carrying a video attachment.
     */
    public void onEventMainThread(LoadMediaDataEvent loadMediaDataEvent){
        if(loadMediaDataEvent.getResult()  && loadMediaDataEvent.getAttachment() != null && loadMediaDataEvent.getAttachment().isVideo()){
            mPathogensisView.updateView(loadMediaDataEvent.getAttachment());
        }
    }

    /**
     * The record is rebound only if the database still finds it by pid; otherwise the current
     * object and view are left as they are. resetAttachList clears the old object's cached list
     * before it is replaced by the fresh copy.
     */
    private void refreshData() {
        // 刷新
        if (mPathogenesisModel.getPathogenesisBymId(mPathogenesis.getPid()) != null) {
            mPathogenesis.resetAttachList();
            mPathogenesis = mPathogenesisModel.getPathogenesisBymId(mPathogenesis.getPid());
            mPathogensisView.initData(this, mPathogenesis);
        }
    }
    /**
     * Bottom sheet that starts and stops audio recording with the activity's AudioRecorder. It
     * receives the recorder's callbacks and closes after any recording outcome.
     */
    class AudioDialog extends Dialog implements View.OnClickListener, AudioRecorder.RecordingListener {
        private Context mContext;
        private ImageView mRecordStartIv;
        private TextView mRecordTimeTv;
        private TextView mRecordCancelTv;
        /**
         * Set when the user confirms abandoning a recording, so the next onRecordSuccess discards
         * the file's attachment. It is then reset.
         */
        private boolean isAudioCancel;

        public AudioDialog(Context context, int theme) {
            super(context, theme);
            this.mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.dialog_audio, null);
            setContentView(view);
            // The dialog becomes the recorder's listener here, so callbacks reach it only after
            // its first show.
            mAudioRecorder.setmListener(this);
            // 获取布局资源对象
            mRecordStartIv = (ImageView) view.findViewById(R.id.iv_record_start);
            mRecordTimeTv = (TextView) view.findViewById(R.id.tv_record_time);
            mRecordCancelTv = (TextView) view.findViewById(R.id.tv_record_stop);
            // 获得点击事件
            mRecordStartIv.setOnClickListener(this);
            mRecordCancelTv.setOnClickListener(this);
            mRecordTimeTv.setOnClickListener(this);
            // 点击外部不关闭
            setCanceledOnTouchOutside(false);
            // 设置属性
            Window window = getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Full-width sheet at the bottom of the screen, dimming what lies behind to 20%.
            wlp.dimAmount = 0.2f;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.BOTTOM);

        }

        @Override
        public void onClick(View v) {
            // tv_record_time is registered for clicks but has no case here, so tapping it does
            // nothing.
            switch (v.getId()) {
                case R.id.tv_record_stop:
                    // Dismiss dialog
                    if (mAudioRecorder.ismIsRecording()) {
                        ViewInject.getCommonDialog(PathogensisActivity.this, getResources().getString(R.string.dialog_message_abandon_audio), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isAudioCancel = true;
                                mAudioRecorder.stopRecord();
                                KJLoger.debug("test: click record stop");
                            }
                        });
                    } else {
                        dismiss();
                    }
                    break;
                case R.id.iv_record_start:
                    KJLoger.debug("test: record_start click");
                    // The same icon toggles recording. Stopping here keeps the file, which
                    // onRecordSuccess then stores as an "audio" attachment. Starting uses a new
                    // path from AttachmentUtils.
                    if (mAudioRecorder.ismIsRecording()) {
                        KJLoger.debug("test: precording. stop");
                        mAudioRecorder.stopRecord();
                    } else {
                        // Start to record
                        String audioName = AttachmentUtils.getAudioFilePath();
                        KJLoger.debug("test: start to record " + audioName);
                        mAudioRecorder.startRecord(audioName);
                    }
                    // call back onRecordSart on success
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRecordStart() {
            mRecordStartIv.setImageDrawable(getResources().getDrawable(R.drawable.audio_record_started));
            mRecordTimeTv.setText(TimeUtils.secondToMinute(0));
        }

        @Override
        public void onRecordUpdateTime(int currentSecond) {
            mRecordTimeTv.setText(TimeUtils.secondToMinute(currentSecond));
        }

        /**
         * After storing or discarding, refreshData reloads the record, and onRecordEnd resets the
         * controls and closes the dialog.
         */
        @Override
        public void onRecordSuccess(String fileName, int timelength) {
            if (isAudioCancel) {
                ViewInject.debugToast(PathogensisActivity.this, "Record success. but canceled.");
                isAudioCancel = false;
            } else {
                ViewInject.debugToast(PathogensisActivity.this, "Record success. file: " + fileName + " length: " + timelength);
                addAttachment(fileName, "audio", timelength);
            }
            refreshData();
            KJLoger.debug("test: onRecordSuccess()");
            onRecordEnd();
        }

        @Override
        public void onRecordingError() {
            ViewInject.debugToast(PathogensisActivity.this, "Record error.");
            onRecordEnd();
        }

        @Override
        public void onRecordSaveError() {
            ViewInject.debugToast(PathogensisActivity.this, "Record save error.");
            onRecordEnd();
        }

        /**
         * All three outcome callbacks end here. The icon and time text are reset before dismissal,
         * so the reused dialog opens in its idle state.
         */
        private void onRecordEnd() {
            mRecordStartIv.setImageDrawable(getResources().getDrawable(R.drawable.audio_record_stoped));
            mRecordTimeTv.setText(getResources().getString(R.string.preapare_record));
            dismiss();
        }
    }

}
