/*
 * Shows the user's medical records as a categorized list, reloads it on every resume, and starts
 * server syncs from the sync button or a pull-to-refresh. Sync status and progress arrive as
 * EventBus events through the onEventMainThread methods, which post messages to the handler. The
 * handler drives the RequestDialog, stops the list refresh and, after a sync that succeeds or
 * finds nothing to do, reloads the list if the screen is resumed. The list's scroll state is kept
 * in mListState across state saves and record deletes, then reapplied once by the next load.
 * Startup also records analytics, checks for a newer app version and fetches a token when none is
 * stored.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.netstat.NetWorkUtil;
import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.ui.widget.xlistview.XListView;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.adapter.IndexListAdapter;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.events.RecordSyncCompleteEvent;
import cn.sysarel.mt.events.SyncDownloadProgressEvent;
import cn.sysarel.mt.events.SyncProgressEvent;
import cn.sysarel.mt.events.SyncStatusEvent;
import cn.sysarel.mt.events.SyncUploadProgressEvent;
import cn.sysarel.mt.events.VersionUpdateEvent;
import cn.sysarel.mt.jobs.RecordListJob;
import cn.sysarel.mt.jobs.SyncJob;
import cn.sysarel.mt.jobs.TokenFetchJob;
import cn.sysarel.mt.model.AppVersion;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.tasks.SimpleDataLoadTask;
import cn.sysarel.mt.util.UmengWrapper;
import cn.sysarel.mt.util.ViewUtils;
import cn.sysarel.mt.view.RequestDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordIndexActivity extends KJBaseActivity implements XListView.IXListViewListener {

    private static final String TAG = RecordIndexActivity.class.getName();
    /**
     * Bundle key under which the list's scroll state is saved and restored.
     */
    private static final String LIST_STATE = "listState";
    @BindView(id = R.id.list_index)
    private XListView mIndexList;

    @BindView(id = R.id.iv_empty)
    private ImageView mEmptyIv;

    @BindView(click = true, id = R.id.llv_bottom)
    private LinearLayout mBottomLlv;

    @BindView(click = true, id = R.id.linIndexTop)
    private View mLinIndexTop;

    /**
     * Replaced wholesale by each load, never edited in place.
     */
    private ArrayList<IndexListAdapter.Category> mListData = new ArrayList<IndexListAdapter.Category>();
    /**
     * Stays null until the first load finishes, which is why the sync-complete handler checks it
     * before redrawing.
     */
    private IndexListAdapter mIndexListAdapter;
    private MedicalRecordModel mMedicalRecordModel;
    private RequestDialog mRequestDialog;

    /**
     * Pending scroll state: set by a restore, a save or a delete, and consumed once by the next
     * load after it sets a fresh adapter.
     */
    private Parcelable mListState = null;

    private static final int MSG_WHAT_SYNC_START = 1;
    private static final int MSG_WHAT_SYNC_SUCCESS = 2;
    private static final int MSG_WHAT_SYNC_FAILURE = 3;
    private static final int MSG_WHAT_SYNC_EMPTY = 4;
    private static final int MSG_WHAT_SYNC_PROGRESS = 5;
    /**
     * Sent on its own, delayed, by onRefresh, separately from the sync status codes above.
     */
    private static final int MSG_WHAT_LIST_STOP_REFRESH = 16;
    /**
     * Kept as a field so checkUpdateStatus can swap its icon, so it must be set before a newer
     * version is found.
     */
    private ImageView mSettingIv;

    /**
     * Every sync event is turned into a message here, so each screen change runs from the
     * handler's queue after the event method returns. A Handler built with no Looper binds to the
     * thread that creates the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SYNC_START:
                    onSyncStart();
                    break;
                case MSG_WHAT_SYNC_SUCCESS:
                    onSyncSuccess();
                    break;
                case MSG_WHAT_SYNC_FAILURE:
                    onSyncFailure();
                    break;
                case MSG_WHAT_SYNC_EMPTY:
                    onSyncEmpty();
                    break;
                case MSG_WHAT_SYNC_PROGRESS:
                    // The object is the progress text already formatted by the progress event
                    // methods.
                    String progress = (String) msg.obj;
                    onSyncProgress(progress);
                    break;
                case MSG_WHAT_LIST_STOP_REFRESH:
                    mIndexList.stopRefresh();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengWrapper.init(this);
        // The wifi-only auto-sync setting is reported as "1" when on and "0" when off.
        int flag = 0;
        if (Config.Sync.isAutoSyncWifiOnly()) {
            flag = 1;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("isOnlyWifi", String.valueOf(flag));
        UmengWrapper.onEvent(this, "SynchronizeNetworkCondition", map);
        // Registration is what lets the onEventMainThread methods below receive sync and version
        // events.
        EventBus.getDefault().register(this);

        //更新版本检测
        this.checkUpdateStatus();

        // This flag is true only when the intent carries the splash extra set to true, so the
        // new-version check runs just on that path.
        boolean isFromSplah = getIntent().getBooleanExtra("bundle_splash_to_index", false);
        if (isFromSplah) {
            //发现新版本
            checkVersion();
        }

        if (Config.Token.isEmpty()) {
            // Queued in the background so startup does not wait for the token.
            mJobManager.addJobInBackground(new TokenFetchJob());
        }

        // Resets the sync record source held by SyncEventModel before any sync can be started from
        // this screen.
        SyncEventModel.getInstance().getSyncRecordSource().reset();

        mRequestDialog = new RequestDialog(this, false);
        // The literal texts are the message for success ("sync succeeded") and the message for the
        // case with nothing to sync; the two nulls leave the other texts unset.
        mRequestDialog.onPreSetting(getResources().getString(R.string.index_sync_mention), "同步成功", null, null, "没有要同步的数据");
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_record_index);
    }

    @Override
    protected void setCustomActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // A custom view replaces the default title, and its sync, setting and search icons send
        // their clicks to this activity, where widgetClick handles them by id.
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar_index, null);
        TextView mTitleTv = (TextView) mCustomView.findViewById(R.id.tv_title);
        mTitleTv.setText(R.string.activity_record_index);
        ImageView mSyncIv = (ImageView) mCustomView.findViewById(R.id.iv_menu_sync);
        mSettingIv = (ImageView) mCustomView.findViewById(R.id.iv_menu_setting);
        ImageView mSearchIv = (ImageView) mCustomView.findViewById(R.id.iv_menu_search);
        mSyncIv.setOnClickListener(this);
        mSettingIv.setOnClickListener(this);
        mSearchIv.setOnClickListener(this);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void initData() {
        super.initData();
        mMedicalRecordModel = MedicalRecordModel.getInstance();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // A hint of 0 is transparent. With the empty view set, the image shows whenever the
        // adapter has no rows. With pull-to-load turned off, pulling down only triggers onRefresh.
        mIndexList.setCacheColorHint(0);
        mIndexList.setDivider(null);
        mIndexList.setEmptyView(mEmptyIv);
        mIndexList.setPullLoadEnable(false);
        mIndexList.setXListViewListener(this);
        mIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KJLoger.d(TAG, "RecordIndexActivity item click position: " + position + " id: " + id);
                // Rows can be something other than a record, such as category entries; only a
                // MedicalRecord opens the browse screen, keyed by its mid.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof MedicalRecord) {
                    MedicalRecord medicalRecord = (MedicalRecord) parent.getAdapter().getItem(position);
                    showActivity(RecordIndexActivity.this, RecordBrowseActivity.getIntent(RecordIndexActivity.this, medicalRecord.getMid()));
                }

            }
        });
        mIndexList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof MedicalRecord) {
                    final MedicalRecord medicalRecord = (MedicalRecord) parent.getAdapter().getItem(position);
                    showDelDialog(medicalRecord);
                }
                // Returning true consumes the long press for every row, so a normal item click is
                // not also fired.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengWrapper.onResume(this);
        // Reloading on each resume picks up records added or changed in other screens.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengWrapper.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only stored here, because the adapter is set later by the asynchronous load, which
        // applies the state.
        mListState = state.getParcelable(LIST_STATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The current position is also kept in the field, not only in the bundle.
        mListState = mIndexList.onSaveInstanceState();
        state.putParcelable(LIST_STATE, mListState);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.llv_bottom:
                showActivity(this, RecordBuildActivity.class);
                break;
            case R.id.linIndexTop:
                showActivity(this, LoginActivity.class);
                break;
            case R.id.iv_menu_sync:
                UmengWrapper.onEvent(this, "ClickSynchronizeBtn");
                doSync();
                break;
            case R.id.iv_menu_setting:
                showActivity(this, SettingActivity.class);
                break;
            case R.id.iv_menu_search:
                UmengWrapper.onEvent(RecordIndexActivity.this, "ClickSearchBtn");
                showActivity(this, SearchListActivity.class);
                break;
        }
    }

    private void loadData() {
        // onRun builds the record list and onSuccess applies it to the views.
        new SimpleDataLoadTask<List<MedicalRecord>>(this) {

            @Override
            protected List<MedicalRecord> onRun() {
                List<MedicalRecord> medicalRecordList = mMedicalRecordModel.loadMedicalRecords();
                //应用当前状态
                Config.DataStatus.checkDataStatus(medicalRecordList);
                KJLoger.d(TAG, "status" +Config.DataStatus.currentStatus());
                // A null result becomes an empty list. In demo status one demo record is appended,
                // so 3 stored records give 4 entries.
                if (medicalRecordList == null) {
                    medicalRecordList = new ArrayList<MedicalRecord>();
                }
                if (Config.DataStatus.isDemoStatus()) {
                    MedicalRecord mrd = ModelFactory.buildDemoMedicalRecord(getApplicationContext());
                    medicalRecordList.add(mrd);
                }
                return medicalRecordList;
            }

            @Override
            protected void onSuccess(List<MedicalRecord> result) {
                // A new adapter is made on each load, and setAdapter resets the scroll position,
                // which is why the saved state is reapplied just after.
                mListData = IndexListAdapter.Category.buildCategory(result);
                mIndexListAdapter = new IndexListAdapter(RecordIndexActivity.this, RecordIndexActivity.this, mListData);
                mIndexList.setAdapter(mIndexListAdapter);

                // The top bar, which opens LoginActivity when clicked, shows only in the unbelong
                // data status.
                mLinIndexTop.setVisibility(Config.DataStatus.isUnBelongStatus() ? View.VISIBLE : View.GONE);

                if (mListState != null) {
                    // Cleared after use so later reloads do not jump back to an old position.
                    mIndexList.onRestoreInstanceState(mListState);
                    mListState = null;
                }
            }

        }.execute();
    }

    private void showDelDialog(final MedicalRecord medicalRecord) {
        String text;
        // In demo status the dialog says the demo record cannot be deleted, and its confirm button
        // does nothing.
        if (Config.DataStatus.isDemoStatus()) {
            text = "示范病历无法删除";
        } else {
            text = "确定删除此病历吗？";
        }
        ViewUtils.getCommonDialog(this, text, "确定", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!Config.DataStatus.isDemoStatus()) {
                    // The scroll position is captured before the cascade delete so the reload
                    // keeps the user near the removed row.
                    mListState = mIndexList.onSaveInstanceState();
                    mMedicalRecordModel.deleteMedicalRecordCascade(medicalRecord);
                    loadData();
                }
            }
        });
    }

    private void showSyncUnloginDialog() {
        ViewUtils.getCommonDialog(this, getString(R.string.dialog_message_sync_unlogin), getString(R.string.sure), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showActivity(RecordIndexActivity.this, LoginActivity.class);
            }
        });
    }

    @Override
    public void onRefresh() {
        UmengWrapper.onEvent(this, "PullSynchronize");
        // The refresh spinner is stopped 200 ms later whatever the sync does; further progress
        // shows in the dialog instead.
        handler.sendEmptyMessageDelayed(MSG_WHAT_LIST_STOP_REFRESH, 200);
        doSync();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * With no network only a toast is shown. Without a login, the user gets a dialog that leads to
     * LoginActivity. Only a connected, logged-in user reaches sendSyncJob.
     */
    private void doSync() {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            ViewInject.toastCenter(this, getString(R.string.network_no_connection));
        } else {
            if (Config.UserStatus.isLogin()) {
                sendSyncJob();
            } else {
                showSyncUnloginDialog();
            }
        }
    }

    /**
     * 发送同步task
     */
    private void sendSyncJob() {
        // Nothing happens when sync is disabled. A running SyncJob only produces a toast. An empty
        // local store queues a RecordListJob instead of a full SyncJob.
        if (Config.Sync.SYNC_ENABLE) {
            if (SyncJob.hasRunningJob()) {
                ViewInject.toastCenter(this, "正在同步中...");
            } else if (MedicalRecordModel.getInstance().isEmpty()) {
                mJobManager.addJobInBackground(new RecordListJob());
            } else {
                mJobManager.addJobInBackground(new SyncJob(true));
            }
        }
    }

    /**
     * *****************************************sync events*****************************************
     */
    public void onEventMainThread(SyncStatusEvent syncStatusEvent) {
        KJLoger.d("sync_test", "收到同步状态事件: " + syncStatusEvent.getStatus());
        // The checks run in this order and the first true one wins; a status matching none of them
        // posts nothing.
        if (syncStatusEvent.isStarted()) {
            handler.sendEmptyMessage(MSG_WHAT_SYNC_START);
        } else if (syncStatusEvent.isSuccess()) {
            handler.sendEmptyMessage(MSG_WHAT_SYNC_SUCCESS);
        } else if (syncStatusEvent.isEmpty()) {
            handler.sendEmptyMessage(MSG_WHAT_SYNC_EMPTY);
        } else if (syncStatusEvent.isFailure()) {
            handler.sendEmptyMessage(MSG_WHAT_SYNC_FAILURE);
        }
    }

    private void onSyncStart() {
        mRequestDialog.onStart();
    }

    private void onSyncSuccess() {
        onSyncEnd(true);
        mRequestDialog.onSuccess();
    }

    private void onSyncFailure() {
        String msg = "同步失败";
        // The failure text asks for another try on wifi; on other networks it says the data is
        // kept locally and suggests syncing over wifi.
        if (NetWorkUtil.isWifiConnected(this)) {
            msg += ", 请重新同步";
        } else {
            msg += ", 数据已保存到本地，建议使用wifi网络同步";
        }
        // No reload on failure, since local data did not change from the server.
        onSyncEnd(false);
        mRequestDialog.onFailure(msg);
    }

    private void onSyncEmpty() {
        // The sync source is reset again so the next sync starts from a fresh source, as at
        // startup.
        SyncEventModel.getInstance().getSyncRecordSource().reset();
        mRequestDialog.onEmpty(null);
        onSyncEnd(true);
    }

    private void onSyncProgress(String progress) {
        mRequestDialog.onProgress(getResources().getString(R.string.index_sync_mention) + " " + progress);
    }

    /**
     * Skipping the reload while paused is harmless, because onResume always calls loadData.
     */
    private void onSyncEnd(boolean reloadData) {
        mIndexList.stopRefresh();
        if (activityState == BaseActivity.ActivityState.RESUME && reloadData) {
            loadData();
        }
    }

    public void onEventMainThread(SyncProgressEvent progressEvent) {
        // For example, progress 3 of total 10 gives "3/10", and the dialog shows the sync mention
        // followed by " 3/10".
        String progress = progressEvent.getProgress() + "/" + progressEvent.getTotal();
        Message.obtain(handler, MSG_WHAT_SYNC_PROGRESS, progress).sendToTarget();
    }

    public void onEventMainThread(RecordSyncCompleteEvent recordSyncEvent) {
        String mid = recordSyncEvent.getRecordId();
        // The syncing flag is cleared only when the model still has a record with this mid.
        MedicalRecord record = MedicalRecordModel.getInstance().getMedicalRecordBymId(mid);
        if (record != null) {
            record.setSyncing(false);
        }
        // Redraws the list so the syncing state of the finished record is shown again. Before the
        // first load has set the adapter there is nothing to redraw; that load shows the record.
        if (mIndexListAdapter != null) {
            mIndexListAdapter.notifyDataSetChanged();
        }
    }
    public void onEventMainThread(SyncUploadProgressEvent uploadSyncEvent) {
        // The upload prefix is added before the count, giving text such as "(上传)2/5"; the download
        // handler below does the same with its own prefix.
        String progress = "(上传)" + uploadSyncEvent.getProgress() + "/" + uploadSyncEvent.getTotal();
        Message.obtain(handler, MSG_WHAT_SYNC_PROGRESS, progress).sendToTarget();
    }
    public void onEventMainThread(SyncDownloadProgressEvent downloadSyncEvent) {
        String progress = "(下载)" + downloadSyncEvent.getProgress() + "/" + downloadSyncEvent.getTotal();
        Message.obtain(handler, MSG_WHAT_SYNC_PROGRESS, progress).sendToTarget();
    }

    @Override
    public void onEventMainThread(VersionUpdateEvent updateEvent) {
        // After the base handling, the event's version is used to update the settings icon.
        super.onEventMainThread(updateEvent);
        this.checkUpdateStatus(updateEvent.getAppVersion());
    }

    private void checkUpdateStatus() {
        // Uses the newer version stored in Config, so the badge can show before any update event
        // arrives.
        AppVersion appVersion = Config.Version.getNewVersion();
        checkUpdateStatus(appVersion);
    }

    private void checkUpdateStatus(AppVersion appVersion) {
        // A null version means none is known. The icon changes only when the version is newer than
        // the installed one, and nothing here ever changes it back.
        if (appVersion != null) {
            if (appVersion.isNewVersion(this)) {
                mSettingIv.setImageResource(R.drawable.dm_menu_setting_update);
            }
        }
    }
}
