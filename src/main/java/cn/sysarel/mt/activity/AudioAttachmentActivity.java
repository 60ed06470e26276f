/*
 * Shows the audio attachments of one pathogenesis record as swipeable pages, plays the selected
 * one and lets it be deleted. getIntent packs the list, start index and record id; initData reads
 * them back and loads the record, and initWidget builds one page per attachment. prepare binds the
 * shared playView, tvReady, tvShow, tvToatal, tvSplitLine and linTime fields to one page, so
 * pause, the playback callbacks and the timer act on the page prepared last. A play runs through
 * play, then onPreparePlayback starting the manager, then onPlayStart, which saves the measured
 * length and starts the one-second time refresh in handler.
 */
package cn.sysarel.mt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.TimeUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.ImageUtil;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.util.ViewUtils;

import com.mivolia.androidrecording.audio.AudioPlaybackManager;
import com.mivolia.androidrecording.video.PlaybackHandler;

import java.util.ArrayList;

/**
 * 展示附件
 * 
 */
public class AudioAttachmentActivity extends BaseActivity implements AudioPlaybackManager.AudioPlaybackListener {
    private static final String TAG = AudioAttachmentActivity.class.getName();

	protected static final String BUNDLE_KEY_ATTACH_LIST = "bundle_key_attach_list";
	protected static final String BUNDLE_KEY_ATTACH_INDEX = "bundle_key_attach_index";
	protected static final String BUNDLE_KEY_PATHOGENSIS = "bundle_key_pathogenesis";
    /**
     * Message what for the time refresh; it differs from MSG_WHAT_TOGGLE_TOOLBAR (1) so handler
     * can tell the two apart.
     */
    private static final int GET_SECOND = 1000;
    /**
     * Delay in milliseconds after onResume before the toolbars are toggled.
     */
    private static final int ANIMATION_DURATION = 3000;
    private ImageView playView;
    private View linTime;
    private TextView tvReady;
	@BindView(id = R.id.tv_camear_forward, click = true)
	protected TextView mIndexTv;
	@BindView(id = R.id.iv_menu_delete, click = true)
	protected ImageView mMenuDelIv;
	@BindView(id = R.id.tv_image_index)
	protected TextView mCameraTv;
    private TextView tvShow;
    private TextView tvToatal;
    private TextView tvSplitLine;

	@BindView(id = R.id.iv_menu_back, click = true)
	protected ImageView mMenuBackIv;
	@BindView(id = R.id.viewpager)
	protected ViewPager mAttachPager;

	private AttachmentModel mAttachmentModel;

	private PathogenesisModel mPathogenesisModel;

    private AudioPlaybackManager playbackManager;

	private LayoutInflater inflater;

	private ArrayList<Attachment> mAttachList = new ArrayList<Attachment>();

	private int mIndex = 0;
    private ImageUtil imgUtil;
	private View rl_head, rl_bottom;

	/**
	 * Current toolbar state, handed to animationVote and replaced by what it returns.
	 */
	private boolean isVisible = true; // 开关时的显隐
	private static final int MSG_WHAT_TOGGLE_TOOLBAR = 1;

	/**
	 * Set in onResume and cleared in onPause, onDestroy and on back; the time refresh only
	 * schedules its next tick while this is true.
	 */
	private boolean isContinue = false; // 是否继续刷新时间
	private Pathogenesis mPathogenesis;
	private String mPid;

	// Toggles the toolbars, or refreshes the played time once a second
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_TOGGLE_TOOLBAR:
				// animationVote receives the current state and returns the new one, which is kept
				// for the next toggle.
				isVisible = imgUtil.animationVote(rl_head, rl_bottom, isVisible);
				break;
			case GET_SECOND:
				Message msg1 = Message.obtain();
				msg1.what = GET_SECOND;
				// Position in milliseconds cut to whole seconds, e.g. 12500 becomes 12.
				int currentTime = playbackManager.getCurrentPosition() / 1000;
				tvShow.setText(TimeUtils.secondToMinute(currentTime));
				// The chain stops when the shown second reaches the duration second, e.g. a 65400
				// ms clip stops at 65, or when isContinue is cleared.
				if (isContinue && currentTime != playbackManager.getDuration() / 1000) {
					sendMessageDelayed(msg1, 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Packs the list, start index and record id under the keys initData reads back.
	 */
	public static Intent getIntent(Context context, ArrayList<Attachment> imageAttachList, int index, String pid) {
		Intent intent = new Intent(context, AudioAttachmentActivity.class);
		intent.putExtra(BUNDLE_KEY_ATTACH_LIST, imageAttachList);
		intent.putExtra(BUNDLE_KEY_ATTACH_INDEX, index);
		intent.putExtra(BUNDLE_KEY_PATHOGENSIS, pid);
		return intent;
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_attachment);
		rl_head = findViewById(R.id.rl_head);
		rl_bottom = findViewById(R.id.rl_bottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
        mPathogenesisModel = PathogenesisModel.getInstance();
        mAttachmentModel = AttachmentModel.getInstance();

		Intent intent = getIntent();
		mAttachList = (ArrayList<Attachment>) intent.getSerializableExtra(BUNDLE_KEY_ATTACH_LIST);
		mIndex = intent.getIntExtra(BUNDLE_KEY_ATTACH_INDEX, 0);
		mPid = intent.getStringExtra(BUNDLE_KEY_PATHOGENSIS);
		loadData();
		inflater = LayoutInflater.from(this);
		imgUtil = new ImageUtil(this);
	}

	/**
	 * Demo mode looks the record up in a built demo record, otherwise in the model; initWidget and
	 * onDestroy read mPathogenesis without a null check.
	 */
	private void loadData() {
		if (Config.DataStatus.isDemoStatus()) {
			MedicalRecord deoMedicalRecord = ModelFactory.buildDemoMedicalRecord(getApplicationContext());
			mPathogenesis = deoMedicalRecord.getPathogenesisByPid(mPid);
		} else {
			mPathogenesis = mPathogenesisModel.getPathogenesisBymId(mPid);
		}
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		mCameraTv.setText(mPathogenesis.getItemdate() + " " + mPathogenesis.getItemtype());
		// The counter is 1-based: mIndex 0 with 3 attachments shows "1/3".
		mIndexTv.setText(String.valueOf(mIndex + 1) + "/" + mAttachList.size());
		mAdapter = new AttachPagerAdapter();
		// All pages are added before the adapter is set, so the pager sees the full count from the
		// start.
		for (Attachment attachment : mAttachList) {
			addAttachmentViewToPager(attachment);
		}
		mAttachPager.setAdapter(mAdapter);
		mAttachPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
                // Pause runs before prepare rebinds the shared view fields, so the icon and time
                // of the page being left are the ones reset.
                pause();
              prepare(index); // 选择页面后进入prepare
				mIndexTv.setText(String.valueOf(index + 1) + "/" + mAttachList.size());
				// mIndex is updated after prepare; play reads it when the play button is tapped.
				mIndex = index;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// A scroll that ends in idle without passing through settling did not change page,
				// so at the first or last page a toast says there is nothing further; a settled
				// scroll only re-arms isShow.
				if (mAttachList.size() > 1) {
					if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
						isShow = false;
					} else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
						if (isShow) {
							if (mIndex == 0) {
								ViewInject.toastCenter(AudioAttachmentActivity.this, "已经是第一个了");
							} else if (mIndex == (mAttachList.size() - 1)) {
								ViewInject.toastCenter(AudioAttachmentActivity.this, "已经是最后一个了");
							}
						} else {
							isShow = true;
						}

					}
				}
			}
		});
		mAttachPager.setCurrentItem(mIndex);
        // For a start index of 0 the pager is already there, so no page selection is raised and
        // the page must be prepared here.
        if (mIndex == 0){
            prepare(mIndex);
        }

	}



    /**
     * Binds the shared view fields to the page at index, shows the recorded length and wires its
     * play button to toggle play and pause.
     */
    private void prepare(int index) {
        ViewInject.debugToast(this, "Audio " + index + " is selected");
        View view = mAdapter.getView(index);
        playView = (ImageView) view.findViewById(R.id.iv_play);
        tvReady = (TextView) view.findViewById(R.id.tvReady);
        tvShow = (TextView) view.findViewById(R.id.tvShow);
        tvToatal = (TextView) view.findViewById(R.id.tvToatal);
        tvSplitLine = (TextView) view.findViewById(R.id.tvSplitLine);
        linTime = view.findViewById(R.id.linTime);
        // TODO 保护
        Attachment mAttachment = mAttachList.get(index);
        int tLength = mAttachment.getTimelength();
        // A length of 0 leaves the ready text as the layout has it.
        if (tLength != 0) {
            // The length is split on ":"; when the minute part is "00" the raw seconds are shown,
            // e.g. 45 gives "录音时长：45秒".
            String[] timeArr = TimeUtils.secondToMinute(tLength).split(":");
            String minute = timeArr[0];
            String second = timeArr[1];
            if ("00".equals(minute)) {
                tvReady.setText("录音时长：" + tLength + "秒");
            } else {
                tvReady.setText("录音时长：" + minute + "分" + second + "秒");
            }
        }
        playView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // A tap while playing pauses, any other tap starts a new play.
               if(playbackManager !=null && playbackManager.isPlaying()){
                   if (playbackManager != null || playbackManager.isPlaying()) {
                       pause();
                       // 防止停止之后首个为00:00 而修改为录音时长
                       linTime.setVisibility(View.GONE);
                       tvReady.setVisibility(View.VISIBLE);
                   }
               }else{
                   play();
               }
               
            }
        });
    }
    /**
     * Each play disposes the previous manager and creates a new one for the attachment at mIndex;
     * any exception ends in a "播放失败" toast.
     */
    private void play() {

        try {
            String filename = mAttachList.get(mIndex).getFilepath();
            if (playbackManager != null) {
                playbackManager.dispose();
            }

              tvShow.setText("00:00");
              tvReady.setVisibility(View.GONE);

            playbackManager = new AudioPlaybackManager(this, playbackHandler);
            playbackManager.setPlaybackListener(this);
            playbackManager.setupPlayback(filename);
           


        } catch (Exception e) {
            e.printStackTrace();
            ViewInject.toastCenter(this, "播放失败");

        }

    }

    /**
     * Acts only while playing and after a page was prepared; restores the play icon and the
     * recorded-length text.
     */
    private void pause() {
        try {
            if (playbackManager != null && playbackManager.isPlaying()) {
                if (playView != null) {
                    playbackManager.pause();
                    playView.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_press));
                    linTime.setVisibility(View.GONE);
                    tvReady.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
	/**
	 * Starts the manager once playback is set up, provided a manager exists and a page was
	 * prepared.
	 */
	private PlaybackHandler playbackHandler = new PlaybackHandler() {

        @Override
        public void onPlayError() {
        }

        @Override
        public void onPreparePlayback() {
			KJLoger.debug("PlaybackHandler.onPreparePlayback()");
            if (playbackManager != null && playView != null) {
                try {
                    playbackManager.start();
                } catch (Exception e) {
                    e.printStackTrace();
					KJLoger.debug("Play Audio catch error." + e.getMessage());
                }
            }
        }
    };

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Message msgs = Message.obtain();
			msg.arg1 = 1;
			sendMessageDelayed(msgs, 1000);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Re-allows the time refresh and hides or shows the toolbars after ANIMATION_DURATION.
		isContinue = true;
		handler.sendEmptyMessageDelayed(MSG_WHAT_TOGGLE_TOOLBAR, ANIMATION_DURATION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the refresh loop and pauses playback when the screen leaves the front.
		isContinue = false;
        pause();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isContinue = false;
        // Releases the player when the screen is destroyed.
        if (playbackManager != null) {
            playbackManager.dispose();
            playbackHandler = null;
    }

		// A changed list only produces a debug toast here.
		if (!Attachment.isAttachmentListEqual(mPathogenesis.getAttachList(), mAttachList)) {
			ViewInject.debugToast(this, "Append Pathogenesis Update Event");
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu_back:
			isContinue = false;
			finish();
			break;
		case R.id.iv_menu_delete:
			// Deletion is ignored in demo mode.
			if (!Config.DataStatus.isDemoStatus()) {
				doDelete();
			}
			break;
		default:
			break;
		}
		super.widgetClick(v);
	}

	// AttachmentViewPager
	public class AttachPagerAdapter extends PagerAdapter {
		private ArrayList<View> views = new ArrayList<View>();

        /**
         * Views still held keep their index; removed ones report POSITION_NONE so the pager drops
         * them.
         */
        public int getItemPosition(Object object) {
			int index = views.indexOf(object);
			if (index == -1)
				index = POSITION_NONE;
			return index;
		}

		/**
		 * Reuses the prebuilt view instead of inflating; tapping a page toggles the toolbars at
		 * once.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			container.addView(v);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message.obtain(handler, MSG_WHAT_TOGGLE_TOOLBAR).sendToTarget();
					}
				});
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int addView(View v) {
			return addView(v, views.size());
		}

		public int addView(View v, int position) {
			views.add(position, v);
			return position;
		}

		public int removeView(ViewPager pager, View v) {
			return removeView(pager, views.indexOf(v));
		}

		public int removeView(ViewPager pager, int position) {
			// Detach the adapter before removing the view, then set it again
			// so the pager rebuilds its pages.
			pager.setAdapter(null);
			views.remove(position);
			pager.setAdapter(this);

			return position;
		}

		public View getView(int position) {
			return views.get(position);
		}
	}

	private AttachPagerAdapter mAdapter;

	/**
	 * Attachments whose file path is "video" get no page; every other one gets an item_audio_play
	 * view.
	 */
	private void addAttachmentViewToPager(Attachment attachment) {
		if (!attachment.getFilepath().equals("video")) {
			View view = inflater.inflate(R.layout.item_audio_play, null);
			mAdapter.addView(view);
		}

	}

	/**
	 * Deletes the current attachment from storage and the list, then removes its page and takes
	 * the new current index from removeView; an empty list requests finish but the remaining steps
	 * still run.
	 */
	private void removeAttach() {
		ViewInject.debugToast(this, "Delete attachmen index: " + mIndex);
		mAttachmentModel.deleteAttachment(mAttachList.get(mIndex));
		mAttachList.remove(mIndex);
		if (ListUtils.isListEmpty(mAttachList)) {
			finish();
		}
		mIndex = removeView(getCurrentPage());
		mIndexTv.setText(String.valueOf(mIndex + 1) + "/" + mAttachList.size());
	}

	public void addView(View newPage) {
		int pageIndex = mAdapter.addView(newPage);
		// Note: this needs to be after 'mAdapter.addView(newPage)'
		mAttachPager.setCurrentItem(pageIndex, true);
	}

	/**
	 * Returns the page that becomes current, e.g. with 3 pages removing index 2 leaves 2 and lands
	 * on 1.
	 */
	public int removeView(View defunctPage) {
		int pageIndex = mAdapter.removeView(mAttachPager, defunctPage);
		// Keep the index in range after removal
		if (pageIndex == mAdapter.getCount())
			pageIndex--;
		mAttachPager.setCurrentItem(pageIndex);
		// The rebuilt pager is already on page 0, so selecting it raises no onPageSelected and
		// that page is prepared directly, as in initWidget.
		if (pageIndex == 0) {
			prepare(pageIndex);
		}
		return pageIndex;
	}

	/**
	 * Looks up the view shown at the pager's current position.
	 */
	public View getCurrentPage() {
		return mAdapter.getView(mAttachPager.getCurrentItem());
	}

	/**
	 * Finds the page's position through getItemPosition and scrolls there.
	 */
	public void setCurrentPage(View pageToShow) {
		mAttachPager.setCurrentItem(mAdapter.getItemPosition(pageToShow), true);
	}

	/**
	 * Cleared when a scroll settles, read when it returns to idle, to detect swipes past the first
	 * or last page.
	 */
	private boolean isShow = true;

    @Override
    public void onPlayStart() {
        playView.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_press));
        ViewInject.debugToast(this, "PlayStart");
        // 计时开始
		Attachment att = mAttachList.get(mIndex);
        // TODO 保护
		int duration = playbackManager.getDuration() / 1000;
		int musicTime;
        if (att.getTimelength() == 0) {
            musicTime = duration;
        } else {
            musicTime = mAttachList.get(mIndex).getTimelength();
        }
		// The measured duration is saved either way, so later opens show it.
		att.setTimelength(duration);
		mAttachmentModel.insertOrReplace(att);

        tvShow.setText("00:00");
        linTime.setVisibility(View.VISIBLE);
        tvSplitLine.setVisibility(View.VISIBLE);
        tvToatal.setText(TimeUtils.secondToMinute(musicTime));
        Message msg = Message.obtain();
        msg.what = GET_SECOND;
        // The first refresh tick runs one second after playback starts.
        handler.sendMessageDelayed(msg, 1000);

    }

    @Override
    public void onPlayError() {
        ViewInject.debugToast(this, "PlayError");
        if (playView != null) {
            playView.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_press));
            linTime.setVisibility(View.GONE);
            tvReady.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayComplete() {
        ViewInject.debugToast(this, "onPlayComplete");
        if (playView != null) {
            playView.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_press));
            linTime.setVisibility(View.GONE);
            tvReady.setVisibility(View.VISIBLE);
        }

    }

	/**
	 * Asks for confirmation before deleting the current attachment.
	 */
	private void doDelete() {
		ViewUtils.getCommonDialog(AudioAttachmentActivity.this, "确认删除吗？", "确定", true, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    // Stops playback and the time refresh before the current attachment is removed; the
			    // screen stays in front, so the time refresh is allowed again for the next play.
			    onPause();
                removeAttach();
                isContinue = true;
            }
        });
    }

}
