/*
 * Settings screen that shows login state, a Wi-Fi-only sync toggle and an update indicator, with
 * entries for feedback, account editing and logout. initData binds the rows and registers the
 * activity as their click listener, and widgetClick routes each click by view id to a private
 * handler. onResume loads login state, update state and the Wi-Fi flag from Config into fields.
 * The toggle only changes the isUseWIFI field, which onPause writes back, so the stored setting
 * changes when the screen is paused. Logout clears preferences, tokens, local record tables, sync
 * state and queued jobs before navigating.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysarel.mt.Config;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.db.model.UserInfoModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;
import cn.sysarel.mt.jobs.TokenFetchJob;
import cn.sysarel.mt.model.AppVersion;
import cn.sysarel.mt.util.UmengWrapper;
import cn.sysarel.mt.util.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends KJBaseActivity {
    private static final String TAG = SettingActivity.class.getSimpleName();
    private LinearLayout linearUser;
    private LinearLayout linearWIFI;
    private LinearLayout linearFeedbaack;
    private FrameLayout linearUpdate;

    private LinearLayout buttonExit;
    private TextView buttonWIFI;
    private TextView textUser;
    private TextView imageUpdate;

    private UserInfoModel mUserInfoModel;

    /**
     * Working copy of the Wi-Fi-only setting: loaded from Config in onResume, flipped by
     * showWifiDialog, and written back in onPause.
     */
    private boolean isUseWIFI = false;
    /**
     * User id cached by isLogin, where 0 means no user is logged in; userInfo reads this cached
     * value instead of asking Config again.
     */
    private int UID = 0;
    /**
     * Right-hand icon of the Wi-Fi row, shared by onResume and by both toggle branches, which swap
     * it.
     */
    Drawable drawable = null;


    @Override
    public void setRootView() {
        setContentView(R.layout.ui_setting);
    }

    @Override
    protected void initData() {

        linearUser = (LinearLayout) findViewById(R.id.linear_user);
        linearUser.setOnClickListener(this);

        linearWIFI = (LinearLayout) findViewById(R.id.linear_wifi);
        linearWIFI.setOnClickListener(this);

        linearFeedbaack = (LinearLayout) findViewById(R.id.linear_feedback);
        linearFeedbaack.setOnClickListener(this);

        linearUpdate = (FrameLayout) findViewById(R.id.linear_update);
        linearUpdate.setOnClickListener(this);

        buttonExit = (LinearLayout) findViewById(R.id.linear_login_key);
        buttonExit.setOnClickListener(this);

        buttonWIFI = (TextView) findViewById(R.id.button_wifi);
        textUser = (TextView) findViewById(R.id.text_user);
        imageUpdate = (TextView) findViewById(R.id.text_update);

    }

    @Override
    protected void setCustomActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_regiter_head,
                null);
        ImageView ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
        TextView text = (TextView) mCustomView.findViewById(R.id.tvMe);
        text.setText(getString(R.string.seting));
        ivBack.setOnClickListener(this);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLogin();
        isUpdate();
        // Re-read on each resume, so a value saved by onPause or changed elsewhere is shown when
        // the screen returns.
        isUseWIFI = Config.Sync.isAutoSyncWifiOnly();
        if(isUseWIFI){
            drawable = getResources().getDrawable(R.drawable.ic_sync_setting_wifi_checked);
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_sync_setting_wifi_unchecked);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; with unset bounds the icon would take no space.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        buttonWIFI.setCompoundDrawables(null, null, drawable, null);
    }

    private void isLogin(){
        UID = Config.UserStatus.getUserId();
        // An id of 0 is the logged-out case: the row prompts for login and the logout row is
        // hidden.
        if(UID == 0){
            textUser.setText(getString(R.string.text_press_login));
            buttonExit.setVisibility(View.GONE);

        }else{
            // Looks up the stored profile for the logged-in id and shows its getTel value in the
            // user row.
            mUserInfoModel = UserInfoModel.getInstance();
            UserInfo user = mUserInfoModel.getUserInfoBymId(UID);
            textUser.setText(user.getTel());
            buttonExit.setVisibility(View.VISIBLE);
        }
    }

    private void isUpdate(){
        // With a known newer version, the row gets only the badge background; otherwise it gets
        // fixed text and loses any background.
        if (Config.Version.hasNewVersion()) {
            imageUpdate.setBackgroundResource(R.drawable.ic_new_version);
        } else {
            imageUpdate.setText("已经是最新版本");
            imageUpdate.setBackgroundDrawable(null);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.linear_user:
                userInfo();
                break;
            case R.id.linear_wifi:
                showWifiDialog();
                break;
            case R.id.linear_feedback:
                startFeedbackIntent();
                break;
            case R.id.linear_update:
                updateVersion();
                break;
            case R.id.linear_login_key:
                exitLoginDialog();
                break;
            default:
                break;
        }
        // The base handler still runs after the switch for every id, including the back button
        // that has already called finish.
        super.widgetClick(v);
    }


    private void showWifiDialog(){
        // Turning the option off asks for confirmation and changes nothing unless the positive
        // button is pressed; turning it on applies at once.
        if(isUseWIFI){
            ViewUtils.getCommonDialog(aty, getString(R.string.dailog_select_wifi), getString(R.string.dialog_continue),
                    true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    drawable = getResources().getDrawable(R.drawable.ic_sync_setting_wifi_unchecked);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    buttonWIFI.setCompoundDrawables(null, null, drawable, null);
                    isUseWIFI = false;
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Each change is sent as an analytics event whose map value and numeric value
                    // match the new state: "0" and 0 for off, "1" and 1 for on.
                    map.put("isOnlyWifi", "0");
                    UmengWrapper.onEventValue(SettingActivity.this, "SynchronizeNetworkCondition", map, 0);
                }
            });
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_sync_setting_wifi_checked);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            buttonWIFI.setCompoundDrawables(null, null, drawable, null);
            isUseWIFI = true;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("isOnlyWifi", "1");
            UmengWrapper.onEventValue(this, "SynchronizeNetworkCondition", map, 1);

        }

    }


    private void startFeedbackIntent(){
        showActivity(aty, ProductFeedbackActivity.class);
    }

    /**
     * 未登录进入登录页面，已登录进入用户信息编辑页面
     */
    private void userInfo(){
        // Relies on UID having been set by isLogin during onResume, so it reflects the login state
        // at the last resume.
        if(UID == 0){
            showActivity(aty, LoginActivity.class);
        }else{
            showActivity(aty, EditorUserInfo.class);
        }
    }

    /**
     * 保存仅WiFi同步设置
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Saving here stores the choice from showWifiDialog whenever the screen leaves the
        // foreground, including when it is finished.
        Config.Sync.setAutoSyncWifiOnly(isUseWIFI);
    }

    /**
     * 退出登录按钮
     */
    //YES退出登录
    private void exitLoginDialog(){
        ViewUtils.getCommonDialog(this, getString(R.string.dailog_select_exit),
                getString(R.string.sure), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout order: drop the saved usersinfo preferences and the login and token
                // state, delete local medical records, pathogenesis entries and attachments, then
                // empty the sync event table and reset its record source.
                SharedPreferences sp = getSharedPreferences("usersinfo", MODE_PRIVATE);
                SharedPreferences.Editor edt = sp.edit();
                edt.clear();
                edt.commit();
                Config.UserStatus.onLogout();
                Config.Token.clearToken();
                MedicalRecordModel.getInstance().deleteMedicalRecordAll();
                PathogenesisModel.getInstance().deletePathogenesisAll();
                AttachmentModel.getInstance().deleteAttachmentAll();
                SyncEventModel.getInstance().clearTable();
                SyncEventModel.getInstance().getSyncRecordSource().reset();
                // The job queue is cleared before the TokenFetchJob is queued, so the new token
                // job is not removed along with the jobs left from the old session.
                mJobManager.clear();
                mJobManager.addJobInBackground(new TokenFetchJob());
                Config.Sync.clearLastEventTime();
                // Navigation runs last, after every store above has been cleared, with
                // SettingActivity itself as the target.
                skipCloseOtherActivity(SettingActivity.this, SettingActivity.class);
            }
        });
    }

    /**
     * If Config already holds a newer version, the dialog opens from that cached AppVersion
     * without a request; otherwise the installed version name goes to Api.updateVersion and the
     * server reply decides.
     */
    public void updateVersion() {

        if (Config.Version.hasNewVersion()) {
            final AppVersion appVersion = Config.Version.getNewVersion();
            showUpdateDialog(appVersion.getVersionName(), appVersion.getDownloadUrl());
        } else {

            final String version = NetConUtils.getVersion(aty);
            Log.d(TAG, "chujun" + version);
            Api.updateVersion(this,version, new ApiHttpResponsehandlerMessage(getApplicationContext(),this) {
                @Override
                public void onPreSetting() {
                    super.onPreSetting();
                    setRequestMessages("检测版本", "已经是最新版", null, null);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // A reply with update 1 sets the new version as the success message and opens
                    // the dialog with its url; any other value sets the up-to-date text. A missing
                    // or mistyped field throws, the stack trace is printed, no dialog appears, and
                    // super.onSuccess still runs.
                    try {
                        int update = response.getInt("update");
                        final String newversion = response.getString("version");
                        final String downUrl = response.getString("url");
                        if (update == 1) {
                            setSuccessMsg(newversion);
                            showUpdateDialog(newversion, downUrl);
                        } else {
                            setSuccessMsg("已经是最新版");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(response);
                }
            });
        }


    }
}
