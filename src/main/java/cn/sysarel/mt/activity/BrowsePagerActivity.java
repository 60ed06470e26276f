/*
 * Displays a swipeable pager of one entry's attachments (images, audio clips and videos), lets the
 * user zoom images, play the clips and videos, and delete the current attachment. initData reads
 * the attachment list, start index and entry id from the intent, inflates one page per attachment
 * into AttachPagerAdapter, and starts a download for each attachment whose local file is missing.
 * onResume starts a one-second timer and a page listener, then calls setResetContorl, which
 * rebuilds the controls for the selected page. Callbacks change the UI through the handler's
 * numbered messages. mIndex, mAttachment, mediaManage, isPlaying and the pending-download map are
 * shared by all these paths.
 */
package cn.sysarel.mt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.StringUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.ImageUtil;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.listener.PlayerListener;
import cn.sysarel.mt.model.AudioContorl;
import cn.sysarel.mt.model.MediaPlayInterafce;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.model.VideoContorl;
import cn.sysarel.mt.util.AttachmentUtils;
import cn.sysarel.mt.util.ImageLoaderAbs;
import cn.sysarel.mt.util.ImageLoaderSub;
import cn.sysarel.mt.util.TimerRunable;
import cn.sysarel.mt.util.UmengWrapper;
import cn.sysarel.mt.util.ViewUtils;
import cn.sysarel.mt.view.CircleProgressBar;
import cn.sysarel.mt.view.HackyViewPager;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivolia.androidrecording.video.AdaptiveSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BrowsePagerActivity extends BaseActivity implements PlayerListener,SurfaceHolder.Callback {

    /**
     * Intent extra keys written by getIntent and read back in initData.
     */
    protected static final String BUNDLE_KEY_ATTACH_LIST = "bundle_key_attach_list";
    protected static final String BUNDLE_KEY_ATTACH_INDEX = "bundle_key_attach_index";
    protected static final String BUNDLE_KEY_PATHOGENSIS = "bundle_key_pathogenesis";

    /**
     * The list travels as a Serializable extra, index is the page shown first, and pid must name
     * an existing entry, because loadData throws when it cannot find it.
     */
    public static Intent getIntent(Context context, ArrayList<Attachment> imageAttachList, int index, String pid){
        Intent intent = new Intent(context, BrowsePagerActivity.class);
        intent.putExtra(BUNDLE_KEY_ATTACH_LIST, imageAttachList);
        intent.putExtra(BUNDLE_KEY_ATTACH_INDEX, index);
        intent.putExtra(BUNDLE_KEY_PATHOGENSIS, pid);
        return intent;
    }

    private PathogenesisModel   mPathogenesisModel;

    private Pathogenesis                mPathogenesis;
    private MedicalRecord               mMedicalRecord;
    private Attachment mAttachment;
    private String mPid;

    private AttachmentModel mAttachmentModel;

    private HackyViewPager mHackyViewPager;
    /**
     * Index of the selected page, kept equal to the pager's current item by onPageSelected; it
     * indexes both mAttachList and the adapter's views, which stay parallel.
     */
    private int mIndex = 0;
    private ArrayList<Attachment> mAttachList = new ArrayList<Attachment>();

    //播放控制按钮
    private ImageView imageControl;
    //显示文字的控件
    private TextView textInfo;

    private AttachPagerAdapter mAdapter;
    //播放录音或视频
    private MediaPlayInterafce mediaManage;

    private View mView;
    private ImageView imageVisibility;
    //录音的播放和暂停
    private TextView textControl;
    // 视频的播放时间
    private TextView timeVideo;
    //显示当前页
    private TextView textNumber;

    //点击删除事件
    private TextView textDelete;
    //点击取消事件
    private TextView textCancel;

    /**
     * Set in surfaceCreated and cleared in onStop; setResetContorl builds a video controller
     * directly only when it is true.
     */
    public boolean isCreateSurface = false;

    private RelativeLayout relativeTop;
    private RelativeLayout relativeBottom;

    private ImageUtil imageUtils;

    private Timer timer;
    private TimerRunable timerRunable;

    /**
     * Passed to ImageUtil.animationVote and flipped by message 0; setResetContorl shows the top
     * and bottom bars when it is true and hides them when it is false.
     */
    private boolean isHide = true;

    /**
     * Whether the current page's audio or video is playing; every page change resets it to false.
     */
    private boolean isPlaying = false;
    //拿到当前的时间长度
    private int timeLength = 0;
    /**
     * Each video attachment's surface holder, filled while pages are inflated and read by
     * findVideoSurfaceView to build the player for that attachment.
     */
    private Map<Attachment,SurfaceHolder> map = new HashMap<Attachment,SurfaceHolder>();

    private ImageLoaderAbs imageLoader;

    /**
     * Suppresses the edge toast after a real page change: SETTLING clears it, the next IDLE only
     * restores it, so the toast appears only when IDLE follows a drag that never settled.
     */
    private boolean isShow = true;

    /**
     * isScrollState blocks surfaceCreated from building a video player mid-scroll; isChange, set
     * by message 1, forces it back to false on the next scroll event.
     */
    private boolean isScrollState = false;
    private boolean isChange = false;

    /**
     * Last position the pager instantiated, which may be a neighbour of the visible page because
     * the pager builds pages ahead.
     */
    private int mPosition = 0;

    /**
     * Count of image pages, raised when they are inflated and lowered when one is deleted; above
     * 15, images are released when their page leaves the window.
     */
    private int mPhotoCount = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.ui_pager);
        imageLoader = new ImageLoaderSub();
    }

    @Override
    protected void initData() {
        super.initData();


        mPathogenesisModel = PathogenesisModel.getInstance();
        mAttachmentModel    = AttachmentModel.getInstance();
        Intent intent = getIntent();
        // The extra must be present, because the loop below iterates over this list.
        mAttachList = (ArrayList<Attachment>) intent.getSerializableExtra(BUNDLE_KEY_ATTACH_LIST);
        mIndex = intent.getIntExtra(BUNDLE_KEY_ATTACH_INDEX,0);
        mPid = intent.getStringExtra(BUNDLE_KEY_PATHOGENSIS);

        textDelete = (TextView)findViewById(R.id.tv_delete);
        textDelete.setOnClickListener(this);

        textCancel = (TextView)findViewById(R.id.tv_cancel);
        textCancel.setOnClickListener(this);

        textInfo = (TextView)findViewById(R.id.tv_info);
        textNumber = (TextView) findViewById(R.id.tv_number);

        relativeBottom = (RelativeLayout)findViewById(R.id.layout_bottom);
        relativeTop = (RelativeLayout)findViewById(R.id.layout_top);
        timeVideo = (TextView)findViewById(R.id.tv_timeVideo);

        imageUtils = new ImageUtil(aty);

        mAdapter = new AttachPagerAdapter();

        // Views are appended in list order, so adapter position i always shows mAttachList.get(i).
        for (Attachment attachment : mAttachList) {
            addAttachmentViewToPager(attachment);
        }

        mHackyViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        // The adapter is attached only after every page view exists, so the pager's first layout
        // sees the full count.
        mHackyViewPager.setAdapter(mAdapter);

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengWrapper.onResume(this);
        // A cancelled java.util.Timer cannot be scheduled again, and onPause cancels it, so each
        // resume needs a fresh timer.
        timer = new Timer();
        // textControl may not exist yet here; setResetContorl later points the task at the current
        // page's text view.
        timerRunable = new TimerRunable(textControl,0);
        timer.schedule(timerRunable, 0, 1000);


        mHackyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // The timer is stopped and reset before the controls are rebuilt, so the old
                // page's count does not carry over.
                mIndex = arg0;
                timerRunable.isState = false;
                timerRunable.reset();

                setResetContorl();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Scroll events after a surface exists mark a scroll in progress, unless message 1
                // has just set isChange.
                if (isCreateSurface) {
                    isScrollState = true;
                }

                if (isChange) {
                    isScrollState = false;
                }

                // Example: on page 0 a drag to the right goes DRAGGING then IDLE with no SETTLING,
                // isShow stays true, and the "already at front" toast shows; a normal swipe passes
                // SETTLING, and the IDLE that follows only restores isShow.
                if (mAttachList.size() > 1) {
                    if (arg0 == HackyViewPager.SCROLL_STATE_SETTLING) {
                        isShow = false;
                    } else if (arg0 == HackyViewPager.SCROLL_STATE_IDLE) {
                        if (isShow) {
                            if (mIndex == 0) {
                                ViewInject.toastCenter(BrowsePagerActivity.this,
                                        getString(R.string.pager_already_front));
                            } else if (mIndex == mAttachList.size() - 1) {
                                ViewInject.toastCenter(BrowsePagerActivity.this,
                                        getString(R.string.pager_already_after));
                            }
                        } else {
                            isShow = true;
                        }
                    }
                }
            }
        });

        // Selecting the item the pager already shows fires no onPageSelected, so the controls are
        // also rebuilt explicitly.
        mHackyViewPager.setCurrentItem(mIndex);
        setResetContorl();
    }

    /**
     * 设置播放或者显示的View 的 添加和删除,播放的回调和暂停
     */
    private void setResetContorl () {
        // The previous page's player is paused and the cancel and delete buttons shown again
        // before the new page takes over.
        if (mediaManage != null) {
            setChangeVisibility(true, textCancel, textDelete);
            mediaManage.pause();
        }

        // Needs a valid mIndex and a non-empty adapter; getView throws when there are no views.
        mAttachment = mAttachList.get(mIndex);
        View view = mAdapter.getView(mIndex);

        // Each audio page gets a new AudioContorl; message 4 shows the clip length and the play
        // icon resets.
        if (mAttachment.getFiletype().equals("audio")) {
            mediaManage = new AudioContorl(aty,this);

            setTextContorl(view);

            timerRunable.setTextView(textControl);
            handler.sendEmptyMessage(4);

            imageControl.setImageResource(R.drawable.btn_play_press);
            setChangeVisibility(false,timeVideo);

            if (isHide) {
                setChangeVisibility(true, relativeBottom, relativeTop);
            } else {
                setChangeVisibility(false, relativeBottom, relativeTop);
            }

            //如果是视频的控制
        } else if (mAttachment.getFiletype().equals("video")) {
            // The view is kept so surfaceCreated can build the video player later if the surface
            // is not ready yet.
            mView = view;
            setTextContorl(view);

            timerRunable.setTextView(timeVideo);
            handler.sendEmptyMessage(5);

            // The loader's stub image is switched off here and switched back on for image pages.
            imageLoader.setShowStubImage(0);

            //判断当前界面是否已经创建了视频的Surface
            if (isCreateSurface) {
                //判断是否进入的右滑阶段
                if (isScrollState || mPosition <= 1) {
                    // The player is built now only when a surface exists and either a scroll
                    // occurred or the pager has not instantiated beyond position 1; otherwise
                    // surfaceCreated builds it.
                    setChangeVisibility(true,textControl,imageControl);
                    imageControl.setImageResource(R.drawable.btn_play_press);

                    findVideoSurfaceView(view);
                }
            }
            // The top bar and time label stay visible on video pages whatever isHide is.
            setChangeVisibility(true, relativeTop, timeVideo);
            //是一个显示的图片
        } else if (mAttachment.getFiletype().equals("image")) {
            setChangeVisibility(false, timeVideo);
            imageLoader.setShowStubImage(R.drawable.ic_image_stub2);
            if (isHide) {
                setChangeVisibility(true, relativeBottom, relativeTop);
            } else {
                setChangeVisibility(false, relativeBottom, relativeTop);
            }
        }

        // Message 6 refreshes the page counter; every newly selected page starts stopped.
        handler.sendEmptyMessage(6);
        isPlaying = false;
    }

    /**
     * 设置视频和音频的控制UI,并且设置当前的时间
     */
    private void setTextContorl (View view) {
        // Audio and video layouts must both contain iv_control and tv_control, because these
        // lookups are used without null checks later.
        imageControl = (ImageView)view.findViewById(R.id.iv_control);
        imageControl.setOnClickListener(this);
        textControl = (TextView)view.findViewById(R.id.tv_control);

        // A missing length becomes 0, which lets playPrepare fill it from the player; for example,
        // a stored 37 gives the timer a 37-second limit.
        timeLength = mAttachment.getTimelength() == null ? 0 : mAttachment.getTimelength()
                 .intValue();

        timerRunable.setLongTime(timeLength);
        timerRunable.isState = false;
        timerRunable.reset();
    }

    private void loadData() {
        // In demo mode the entry comes from a built-in record; otherwise from the database, where
        // a failure to load the parent record is printed and mMedicalRecord stays null.
        if (Config.DataStatus.isDemoStatus()) {
            mMedicalRecord = ModelFactory.buildDemoMedicalRecord(getApplicationContext());
            mPathogenesis = mMedicalRecord.getPathogenesisByPid(mPid);
        } else {
            mPathogenesis = mPathogenesisModel.getPathogenesisBymId(mPid);
            try {
                mMedicalRecord = mPathogenesis.getMedicalRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The info line below needs the entry, so a missing one stops the activity here.
        if (mPathogenesis == null) {
            throw new RuntimeException("error: mPathogenesis is null!");
        }

        textInfo.setText(mPathogenesis.getItemdate() + " " + mPathogenesis.getItemtype());
    }

    /**
     * 控制视频的播放与暂停
     */
    private void setVideo () {
        // Does nothing until a VideoContorl exists, that is, until a surface has been built for
        // the page.
        if (null != mediaManage) {
            // Pausing shows the controls and stops the timer; playing hides them and the thumbnail
            // overlay, starts the timer, then plays the stored file path.
            if (isPlaying) {
                imageUtils.animationVote(null, relativeBottom, false);
                setChangeVisibility(true,textCancel,textDelete,imageControl,textControl);

                mediaManage.pause();
                timerRunable.isState = false;

                isHide = false;
                isPlaying = false;
            } else {
                timerRunable.isState = true;
                imageUtils.animationVote(null, relativeBottom, true);
                setChangeVisibility(false,textCancel,textDelete,imageControl,textControl,
                        imageVisibility);
                isPlaying = true;
                mediaManage.play(mAttachment.getFilepath());
                isHide = true;
            }
        }
    }

    /**
     * Pads to two digits without splitting minutes: 7 gives "07", 42 gives "42", and 125 gives
     * "125", so a 125-second clip shows "00:00/00:125".
     */
    private String setTimeFormat (int time) {
        return (time < 10 ? "0" + time : time) + "";
    }

    private void addAttachmentViewToPager (Attachment attachment) {
        View view = null;
        if (attachment.getFiletype().equals("video")) {
            view = LayoutInflater.from(aty).inflate(R.layout.video_play, null);
            AdaptiveSurfaceView mAdaptiveSurfaceView = (AdaptiveSurfaceView) view
                    .findViewById(R.id.videoViews);
            SurfaceHolder holder = mAdaptiveSurfaceView.getHolder();
            // The activity receives surface callbacks for every video page it inflates, not only
            // the visible one.
            holder.addCallback(this);
            map.put(attachment, holder);
        } else if (attachment.getFiletype().equals("audio")) {
            view = LayoutInflater.from(aty).inflate(R.layout.record_play, null);
        } else if (attachment.getFiletype().equals("image")) {
            mPhotoCount++;
            view = LayoutInflater.from(aty).inflate(R.layout.scale_imageview, null);
        }


        // Outside demo mode, an attachment without a local file but with a valid URL gets a
        // download bound to this page's progress views.
        if (!Config.DataStatus.isDemoStatus()) {
            String filePath = attachment.getFilepath();
            if (!AttachmentUtils.isFileExists(filePath) && StringUtils.isUrl(attachment.getUrl())) {
                attachAttachmentToDownload(attachment, view);
            }
        }

        mAdapter.addView(view);
    }

    private void showImage(ImageView imageView, String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            String uriImage = "";

            try {
                Integer.valueOf(imagePath);
                uriImage = ImageDownloader.Scheme.DRAWABLE.wrap(imagePath);
                imageLoader.displayImage(uriImage, imageView);
            } catch (NumberFormatException e) {
                uriImage = StringUtils.isUrl(imagePath) ? imagePath : "file://" + imagePath;
                imageLoader.displayImage(uriImage, imageView);
            }
        }
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            // Video pages toggle through setVideo; audio pages toggle here, resetting the time
            // text and play icon on pause.
            case R.id.iv_control:
                if (mAttachment.getFiletype().equals("video")) {
                    setVideo();
                } else {
                    if (isPlaying) {
                        timerRunable.isState = false;
                        timerRunable.reset();
                        mediaManage.pause();
                        textControl.setText("00:00/00:" + setTimeFormat(timeLength));
                        imageControl.setImageResource(R.drawable.btn_play_press);
                        isPlaying = false;
                    } else {
                        // The timer is reset before ticking resumes, so each playback counts from
                        // zero.
                        timerRunable.reset();
                        timerRunable.isState = true;
                        isPlaying = true;
                        mediaManage.play(mAttachment.getFilepath());
                        imageControl.setImageResource(R.drawable.btn_pause_press);
                    }
                }
                break;
            case R.id.tv_delete:
                doDelete();
                break;
        }
        // The base class still receives every click after the local handling.
        super.widgetClick(view);
    }

    private void doDelete() {
        // Deletion is not offered in demo mode; otherwise a confirmation dialog calls
        // removeAttach.
        if (!Config.DataStatus.isDemoStatus()) {
            ViewUtils.getCommonDialog(aty, getString(R.string.pager_sure_delete), getString(R.string.sure), true, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeAttach();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengWrapper.onPause(this);

        // Playback is paused when the activity leaves the foreground, using the same steps as the
        // pause button for each type.
        if (mAttachment.getFiletype().equals("video") && isPlaying) {
            imageUtils.animationVote(null, relativeBottom,false);

            setChangeVisibility(true,textCancel,textDelete,imageControl,textControl);
            mediaManage.pause();
            timerRunable.isState = false;
            isHide = false;
            isPlaying = false;
        } else if (mAttachment.getFiletype().equals("audio") && isPlaying) {
            timerRunable.isState = false;
            timerRunable.reset();
            mediaManage.pause();
            isPlaying = false;
            handler.sendEmptyMessage(3);
        }

        // Cancels the timer; onResume creates a new one.
        timer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Surfaces are expected to be recreated, so the flag is cleared, and the player is
        // disposed and nulled so the next page setup builds a new one.
        isCreateSurface = false;
        if (mediaManage != null) {
            mediaManage.dispose();
            mediaManage = null;
        }

        isScrollState = false;
        Api.cancelRequest(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mediaManage != null) {
            mediaManage.pause();
            mediaManage = null;
        }

        if (null != mAdapter) {
            mAdapter = null;
        }
    }

    private void setTopAndBottom (View view) {
        // For audio and video pages, a tap on the page while media plays pauses the video or
        // toggles the bars; taps are ignored while the attachment is still downloading.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!attachToDownloadAdapterMap.containsKey(mAttachment)) {
                    if (isPlaying) {

                        if (mAttachment.getFiletype().equals("video")) {
                            setVideo();
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        });
    }

    private void removeAttach() {
        // The download is invalidated first, so a late success callback cannot write the deleted
        // attachment back through onDownloadSuccess.
        detachAttachmentToDownload(mAttachList.get(mIndex));
        mAttachmentModel.deleteAttachment(mAttachList.get(mIndex));

        // The photo count is checked before removal, while the attachment can still be read.
        if (mAttachList.get(mIndex).isImage()) {
            mPhotoCount--;
        }

        mAttachList.remove(mIndex);

        // The last deletion closes the activity; otherwise the page is removed while
        // getCurrentPage still returns the deleted attachment's view, and the list is already one
        // shorter, so indexes line up again.
        if (ListUtils.isListEmpty(mAttachList)) {
            finish();
        } else {
            mIndex = removeView(getCurrentPage());
            textNumber.setText(String.valueOf(mIndex + 1) + "/" + mAttachList.size());
        }
    }

    public int removeView(View defunctPage) {
        // The adapter resets the pager, which rebuilds every page and returns to item 0.
        int pageIndex = mAdapter.removeView(mHackyViewPager, defunctPage);
        int count = mAdapter.getCount();
        // Example: with three pages, deleting index 2 leaves count 2, so pageIndex 2 equals count
        // and drops to 1, and the counter reads "2/2".
        if (pageIndex == count && count != 0) {
            pageIndex--;
        }

        // A video page is selected through message 1, which runs after the pager has been rebuilt
        // and also sets the surface flags. Other pages are selected directly; the rebuilt pager
        // is already at page 0, so selecting it fires no onPageSelected and the controls are reset
        // here, as message 1 does.
        if (mAttachList.get(pageIndex).getFiletype().equals("video")) {
            Message.obtain(handler, 1, pageIndex, 0).sendToTarget();
        } else {
            mHackyViewPager.setCurrentItem(pageIndex);
            if (pageIndex == 0) {
                mIndex = pageIndex;
                setResetContorl();
            }
        }
        return pageIndex;
    }

    /**
     * Returns the view at the pager's current item, so it must be read before the adapter removes
     * anything.
     */
    public View getCurrentPage() {
        return mAdapter.getView(mHackyViewPager.getCurrentItem());
    }

    @Override
    public void playFailure() {
        // The timer is stopped, the player paused, and the controls and time text restored for the
        // current type.
        timerRunable.isState = false;
        timerRunable.reset();
        isPlaying = false;

        mediaManage.pause();

        if (mAttachment.getFiletype().equals("video")) {
            imageUtils.animationVote(null, relativeBottom,false);

            setChangeVisibility(true,textCancel,textDelete,imageControl,textControl);

            handler.sendEmptyMessage(2);
        } else if (mAttachment.getFiletype().equals("audio")) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void playCompletion() {
        // Same restore as a failure, but the player is stopped instead of paused.
        if (mAttachment.getFiletype().equals("video")) {

            imageUtils.animationVote(null, relativeBottom,false);

            setChangeVisibility(true,textCancel,textDelete,imageControl,textControl);

            mediaManage.stop();
            timerRunable.isState = false;
            timerRunable.reset();
            isPlaying = false;
            handler.sendEmptyMessage(2);
        } else if (mAttachment.getFiletype().equals("audio")) {
            timerRunable.isState = false;
            timerRunable.reset();
            mediaManage.stop();
            isPlaying = false;
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Holds the page views in the same order as mAttachList; positions are shared between the two
     * lists.
     */
    public class AttachPagerAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<View>();

        @Override
        public int getItemPosition(Object object) {
            // A view still in the list keeps its index; one removed from the list reports
            // POSITION_NONE.
            int index = views.indexOf(object);
            if (index == -1) {
                index = POSITION_NONE;
            }
            return index;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the latest instantiated position for the surface logic.
            mPosition = position;
            View v = views.get(position);
            final Attachment attachment = mAttachList.get(position);

            if (attachment.getFiletype().equals("image")) {
                final PhotoView photoView = (PhotoView) v.findViewById(R.id.siv);

                // Images still downloading are left blank here; onDownloadSuccess or the failure
                // fallback shows them later.
                if (!attachToDownloadAdapterMap.containsKey(attachment)) {
                    showImage(photoView, attachment.getFilepath());

                    // 图片较多时,移出窗口后释放图片
                    if (mPhotoCount > 15) {

                        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View view) {  }

                            @Override
                            public void onViewDetachedFromWindow(View view) {
                                photoView.setImageDrawable(null);
                            }
                        });
                    }
                }

                // A tap on an image posts message 0 to toggle the bars.
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        Message.obtain(handler, 0).sendToTarget();
                    }
                });

            } else {
                // Audio and video pages get the tap handler that pauses playback.
                setTopAndBottom(v);
            }
            // The page view itself is the key object, which isViewFromObject compares by identity.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at that position in the list, so the list must still match the
            // pager's positions.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public int addView(View v) {
            return addView(v, views.size());
        }

        /**
         * Inserts at the position and returns it unchanged.
         */
        public int addView(View v, int position) {
            views.add(position, v);
            return position;
        }

        public int removeView(ViewPager pager, View v) {
            return removeView(pager, views.indexOf(v));
        }

        public int removeView(ViewPager pager, int position) {
            // Detaching and reattaching makes the pager drop all pages and rebuild them against
            // the shortened list.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);

            return position;
        }

        public View getView(int position) {
            // An empty list throws; an out-of-range position throws from the list itself.
            if (views.size() == 0) {
                throw new RuntimeException("views为空！");
            }
            return views.get(position);
        }
    }

    /**
     * UI updates: 0 toggles the bars, 1 selects a page after a deletion, 2 and 3 reset video and
     * audio time text, 4 and 5 show clip lengths, and 6 refreshes the page counter.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The current value is passed to the animation and then flipped.
                    if (isHide) {
                        imageUtils.animationVote(relativeTop, relativeBottom, isHide);
                        isHide = false;
                    } else {
                        imageUtils.animationVote(relativeTop, relativeBottom, isHide);
                        isHide = true;
                    }
                    break;
                case 1:
                    int pageIndex = msg.arg1;
                    // Beyond index 1 the old player is dropped and both surface flags are set, so
                    // the reselected video page builds a new controller.
                    if (pageIndex > 1) {
                        isChange = true;
                        isScrollState = true;
                        mediaManage = null;
                    }
                    mHackyViewPager.setCurrentItem(pageIndex);
                    // Selecting item 0 on the rebuilt pager fires no selection event, so the
                    // controls are rebuilt here.
                    if (pageIndex == 0) {
                        mIndex = pageIndex;
                        setResetContorl();
                    }
                    break;
                case 2:
                    // Shows zero elapsed against the full length, as in "00:00/00:37".
                    timeVideo.setText("00:00/00:" + setTimeFormat(timeLength));
                    break;
                case 3:
                    imageControl.setImageResource(R.drawable.btn_play_press);
                    textControl.setText("00:00/00:" + setTimeFormat(timeLength));
                    break;
                case 4:
                    textControl.setText(getString(R.string.pager_player_record_time) + timeLength + getString(R.string.seconds));
                    break;
                case 5:
                    textControl.setText(getString(R.string.pager_player_video_time) + timeLength + getString(R.string.seconds));
                    timeVideo.setText("00:00/00:" + setTimeFormat(timeLength));
                    break;
                case 6:
                    // Counter is one-based: mIndex 0 with four attachments shows "1/4".
                    textNumber.setText(mIndex + 1 + "/" + mAttachList.size());
                    break;
            }
        }
    };

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceCreated (SurfaceHolder holder) {
        // After the first surface, later ones count only once the pager has instantiated beyond
        // position 0.
        if (mPosition >= 1 || !isCreateSurface) {
            isCreateSurface = true;

            // The player is built only when none exists, a video page has been set up, and no
            // scroll is in progress.
            if (null == mediaManage && isCreateSurface && mView != null && !isScrollState) {
                findVideoSurfaceView(mView);
                isChange = false;
            }
        }
    }

    private void findVideoSurfaceView (View view) {
        AdaptiveSurfaceView mAdaptiveSurfaceView = (AdaptiveSurfaceView) view
                .findViewById(R.id.videoViews);
        // mAttachment must be a video attachment registered in the map, so the player gets its own
        // surface holder.
        mediaManage = new VideoContorl(aty, map.get(mAttachment),
                mAdaptiveSurfaceView, this);

        imageVisibility = (ImageView) view.findViewById(R.id.iv_visibility);
        // The thumbnail covers the surface until setVideo hides it when playback starts.
        imageLoader.displayImage("file://" + mAttachment.getThumbFilepath(), imageVisibility);
        setChangeVisibility(true, imageVisibility);
    }

    @Override
    public void surfaceDestroyed (SurfaceHolder holder) { }

    private void setChangeVisibility (boolean isVisibilty, View... views) {
        for (View v : views) {
            // Null views are skipped, such as controls not looked up yet; false means GONE, not
            // INVISIBLE.
            if (v != null) {
                if (isVisibilty) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Downloads still running, keyed by attachment; an entry is removed on success or deletion,
     * and while one is present image display and page taps hold back.
     */
    private HashMap<Attachment, AttachmentDownloadAdapter> attachToDownloadAdapterMap = new HashMap<Attachment, BrowsePagerActivity.AttachmentDownloadAdapter>();

    private void detachAttachmentToDownload(Attachment attachment) {
        // Marking the download invalid stops its progress updates and success handling.
        if (attachToDownloadAdapterMap.containsKey(attachment)) {
            attachToDownloadAdapterMap.get(attachment).setValid(false);
            attachToDownloadAdapterMap.remove(attachment);
        }
    }

    private void attachAttachmentToDownload(Attachment attachment, View v) {
        int progressId = R.id.pb_progress;
        int progressContainerId = R.id.llv_progress;
        int controlId = R.id.iv_control;
        // Images use the PhotoView as controller so a finished download can display straight into
        // it; other types use the play button.
        if ("image".equals(attachment.getFiletype())) {
            controlId = R.id.siv;
        }
        AttachmentDownloadAdapter downloadAdapter = new AttachmentDownloadAdapter(attachment, v, progressId, controlId, progressContainerId);
        // The entry is stored before the job starts because an already cached file finishes
        // synchronously and removes it again.
        attachToDownloadAdapterMap.put(attachment, downloadAdapter);

        downloadAdapter.attachProgressToJob();
    }

    public class AttachmentDownloadAdapter {

        private View mProgressContainer;
        private CircleProgressBar mProgress;
        private View mController;
        private Attachment mAttachment;

        private boolean isValid = true;

        /**
         * Shows the progress container and disables the play control for audio and video until the
         * file exists; lookup or cast failures are printed, leaving fields null.
         */
        public AttachmentDownloadAdapter(Attachment attachment, View v, int progressId, int controllerId,int progressContainerId){
            mAttachment = attachment;
            try {
                mProgress = (CircleProgressBar) v.findViewById(progressId);
                mController = v.findViewById(controllerId);
                mProgressContainer = v.findViewById(progressContainerId);
                setChangeVisibility(true, mProgressContainer);

                if (!mAttachment.isImage()) {
                    mController.setEnabled(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void attachProgressToJob() {
            // The target path is derived from the URL for each type; a cached file is used at once
            // instead of downloading again.
            final String url = mAttachment.getUrl();
            boolean isFileExists = false;
            String filePath = "";
            if (mAttachment.isAudio()) {
                filePath= AttachmentUtils.getAudioFilePath(url);
                isFileExists = AttachmentUtils.isAudioFileExists(url);
            } else if (mAttachment.isImage()) {
                filePath=AttachmentUtils.getImageCompressFilePath(url);
                isFileExists = AttachmentUtils.isCompressFileExists(url);
            } else if (mAttachment.isVideo()) {
                filePath= AttachmentUtils.getVideoFilePath(url);
                isFileExists = AttachmentUtils.isVideoExists(url);
            }

            if (isFileExists) {
                onDownloadSuccess(filePath);
                KJLoger.d("AttachmentDownloadAdapter", "mAttachment " + mAttachment.getAid() + " filepath: " + filePath + " exists. Donot download again.");
            } else {

                // The HTTP client writes the response into this file.
                final File attachFile = new File(filePath);
                FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(attachFile, url) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, File file) {
                        KJLoger.d("AttachmentDownloadAdapter", "Download " + getUrl() + " failed");
                        if (throwable != null) {
                            KJLoger.d("AttachmentDownloadAdapter", "Download " + getUrl() + " Failure  StatusCode: " + statusCode + " throwadble: " + throwable.getMessage());
                        } else {
                            KJLoger.d("AttachmentDownloadAdapter", "Download " + getUrl() + " Failure  StatusCode: " + statusCode);
                        }
                        // A partial file is deleted; image pages then fall back to loading the
                        // remote URL directly.
                        attachFile.delete();
                        if (BrowsePagerActivity.this != null && !BrowsePagerActivity.this.isFinishing() && mAttachment.isImage()) {
                            setChangeVisibility(false, mProgressContainer);
                            showImage((PhotoView)mController, mAttachment.getUrl());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          File file) {
                        KJLoger.d("AttachmentDownloadAdapter", "Download " + getUrl() + " to " + file.getAbsolutePath() + " Success");
                        onDownloadSuccess(file.getAbsolutePath());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        KJLoger.d("AttachmentDownloadAdapter", "attachment url: "+ url +" finish.");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        KJLoger.d("AttachmentDownloadAdapter", "Download " + url + " Start");
                    }

                    @Override
                    public void onProgress(int done, int total) {
                        super.onProgress(done, total);
                        // Example: 512 of 2048 bytes gives (int)(0.25 × 100) = 25 percent.
                        if (isValid()) {
                            int progress = (int) (done / (float) total * 100);
                            KJLoger.d("AttachmentDownloadAdapter", "attachment url: "+ url +" progress: " + progress);
                            if (BrowsePagerActivity.this != null && !BrowsePagerActivity.this.isFinishing()) {
                                mProgress.setProgress(progress);
                            }
                        }
                    }
                };
                Api.rawGet(AppContext.getInstance(), url, null, fileAsyncHttpResponseHandler);
            }
        }

        private void onDownloadSuccess(String filePath) {
            // Only a still-valid download updates the attachment: it stores the local path, clears
            // the local flag, persists it, and leaves the pending map.
            if (isValid()) {
                mAttachment.setFilepath(filePath);
                mAttachment.setLocal(false);
                AttachmentModel.getInstance().insertOrReplace(mAttachment);
                attachToDownloadAdapterMap.remove(mAttachment);

                // The UI is touched only while the activity is not finishing: the control is
                // re-enabled, progress hidden, and an image shown.
                if (BrowsePagerActivity.this != null && !BrowsePagerActivity.this.isFinishing()) {
                    if (mController != null) {
                        mController.setEnabled(true);
                    }
                    setChangeVisibility(false, mProgressContainer);
                    if (mAttachment.isImage()) {
                        showImage((PhotoView)mController, mAttachment.getFilepath());
                    }
                }
            }
        }

        /**
         * Cleared by detachAttachmentToDownload when the attachment is deleted.
         */
        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean isValid) {
            this.isValid = isValid;
        }
    }

    @Override
    public void playPrepare() {
        // When no length was stored, the player's duration in milliseconds is converted: 37500
        // gives 37 seconds for the timer.
        if (timeLength == 0) {
            timeLength = mediaManage.getDuration() / 1000;
            timerRunable.setLongTime(timeLength);
        }
    }
}
