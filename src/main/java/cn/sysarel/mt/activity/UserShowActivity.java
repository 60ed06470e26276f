/*
 * Profile page that shows the first stored user's name and company and the app version, and offers
 * profile editing, an update check, logout and two rows that show a timed loading dialog. initData
 * fetches the model singletons and views, and initWidget fills the views and attaches listeners.
 * onResume refreshes name and company, so edits made in ModifyUserActivity show on return. The
 * update check asks the server through Api.updateVersion and, when the reply flags a newer
 * version, opens showUpdateDialog with the download URL. Logout clears saved preferences, login
 * and token state and local record tables before moving to RecordIndexActivity.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.Province;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.db.model.ProvinceModel;
import cn.sysarel.mt.db.model.UserInfoModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserShowActivity extends KJBaseActivity {

    private TextView tvName;
    private TextView tvCompany;
    private TextView tvLine;
    private View linExit;
    private TextView tvVersionshow;
    private View linUpVersion;
    private View linProduct;
    private View linSetting;

    /**
     * Last loading dialog created by showDialog, kept in a field so onDestroy can dismiss it.
     */
    private Dialog aDialog;
    private View linDetail;

    private ImageView ivBack;
    private String version;

    private UserInfoModel muserInfoModel;
    private MedicalRecordModel mMedicalRecordModel;
    private PathogenesisModel mPathogenesisModel;
    private AttachmentModel mAttachmentModel;
    private ProvinceModel mProvinceModel;

    private static final String TAG = "UserShowActivity";

    private UserInfo user;

    /**
     * The field initializer runs on the instance, so this is the activity itself, used wherever a
     * Context is needed.
     */
    private Context mContext = UserShowActivity.this;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_user_show);

    }

    @Override
    protected void initData() {
        super.initData();
        muserInfoModel = UserInfoModel.getInstance();
        mMedicalRecordModel = MedicalRecordModel.getInstance();
        mPathogenesisModel = PathogenesisModel.getInstance();
        mAttachmentModel = AttachmentModel.getInstance();
        mProvinceModel = ProvinceModel.getInstance();

        tvName = (TextView) findViewById(R.id.tvName);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvLine = (TextView) findViewById(R.id.tvLine);
        tvVersionshow = (TextView) findViewById(R.id.tvVersionshow);
        linDetail = findViewById(R.id.linDetail);
        linProduct = findViewById(R.id.linProduct);
        linUpVersion = findViewById(R.id.linUpVersion);
        linSetting = findViewById(R.id.linSetting);
        linExit = findViewById(R.id.linExit);

        // Loads the province table here only to log its size; the list is not kept.
        List<Province> pList = mProvinceModel.loadProvince();
        Log.d(TAG,"===================>"+pList.size());
    }

    @Override
    protected void setCustomActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_regiter_head,
                null);
        ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
        TextView me = (TextView) mCustomView.findViewById(R.id.tvMe);
        me.setText("我");
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initWidget() {
        super.initWidget();
        UserInfo user = getUserData();
        // getUserData returns null when no user row exists; the labels then keep their layout
        // text.
        if (user != null) {
            Log.d(TAG,"----------token1name"+user.getUsername());
            Log.d(TAG,"----------token1company"+user.getCompany());
            tvName.setText(user.getUsername());
            tvCompany.setText(user.getCompany());
        }


        version = NetConUtils.getVersion(mContext);
        tvVersionshow.setText("当前版本" + version);

        linDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: with no network, one toast; when the connection type matches its
                // own connectivity check, ModifyUserActivity opens; in every other case, the other
                // toast.
                if (NetConUtils.isNetworkConnected(mContext)) {
                    int type = NetConUtils.getConnectedType(mContext);
                    // && binds tighter than ||, so this reads (type 1 and Wi-Fi connected) or
                    // (type 0 and mobile connected); any other type code fails both and reaches
                    // the else branch.
                    if (type == 1 && NetConUtils.isWifiConnected(mContext)
                            || type == 0 && NetConUtils.isMobileConnected(mContext)) {
                        showActivity(UserShowActivity.this,ModifyUserActivity.class);
                    } else {
                        ViewInject.toastCenter(mContext, "网络连接不可用");
                    }
                } else {
                    ViewInject.toastCenter(mContext, "无网络连接，请检查网络设置");
                }
            }
        });

        linExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog();
            }
        });

        linUpVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVersion();
            }
        });

        // The settings row and the product row both only show the three-second loading dialog.
        linSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        linProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because ModifyUserActivity may have changed the stored user row.
        UserInfo user = getUserData();
        if (user != null) {
            tvName.setText(user.getUsername());
            tvCompany.setText(user.getCompany());
        }

    }

    public void showMyDialog() {
        final Dialog mDialog = new Dialog(this, R.style.MyDialog);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.exit_dialog, null);
        mDialog.setContentView(view);

        // The params are read and sized here but applied only after show().
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelOffset(R.dimen.exit_dialog_width);
        params.height = getResources().getDimensionPixelOffset(R.dimen.exit_dialog_height);
        TextView btnSure = (TextView) view.findViewById(R.id.btnSure);
        btnSure.setText(getResources().getString(R.string.sure_exit));
        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears the saved usersinfo preferences, the login state and the
                // token, deletes local medical records, pathogenesis entries and attachments, then
                // moves to RecordIndexActivity.
                SharedPreferences sp = getSharedPreferences("usersinfo", MODE_PRIVATE);
                SharedPreferences.Editor edt = sp.edit();
                edt.clear();
                edt.commit();
                Config.UserStatus.onLogout();
                Config.Token.clearToken();

                mMedicalRecordModel.deleteMedicalRecordAll();
                mPathogenesisModel.deletePathogenesisAll();
                mAttachmentModel.deleteAttachmentAll();
                skipCloseOtherActivity(UserShowActivity.this, RecordIndexActivity.class);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
        // Applied after show() so the width and height from the dimen resources take effect on the
        // displayed window.
        mDialog.getWindow().setAttributes(params);
    }

    /**
     * Treats the first row from loadUserInfo as the current user; an empty table yields null,
     * which every caller here checks.
     */
    public UserInfo getUserData() {
        UserInfo user = null;
        List<UserInfo> list = muserInfoModel.loadUserInfo();
        if (list.size() > 0) {
            user = list.get(0);
        }
        return user;
    }

    //版本更新
    public void updateVersion() {
        // This always queries the server and never reads a cached version from Config first.
        final String version = NetConUtils.getVersion(mContext);
        Log.d(TAG, "chujun" + version);
        Api.updateVersion(this,version, new ApiHttpResponsehandlerMessage(getApplicationContext(),this) {
            @Override
            public void onPreSetting() {
                super.onPreSetting();
                setRequestMessages("检测版本", "已经是最新版", null, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "-------------------->" + response.toString());
                // A reply with update 1 sets the new version as the success text and opens
                // showUpdateDialog with its url; any other value sets the up-to-date text. A
                // missing or mistyped field throws, the stack trace is printed, and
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

    /**
     * Reuses the exit_dialog layout with its own texts and a larger size; the confirm button hands
     * the URL to whatever app handles ACTION_VIEW for it, then closes the dialog.
     */
    @Override
    public void showUpdateDialog(String newversion, final String url) {
        final Dialog mDialog = new Dialog(this, R.style.MyDialog);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.exit_dialog, null);
        mDialog.setContentView(view);
        mDialog.setTitle("更新提示");

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelOffset(R.dimen.updateversion_dialog_width);
        params.height = getResources().getDimensionPixelOffset(R.dimen.updateversion_dialog_height);

        TextView tvMentionInfo = (TextView) view.findViewById(R.id.tvMentionInfo);
        TextView btnSure = (TextView) view.findViewById(R.id.btnSure);
        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);

        tvMentionInfo.setText("有新版本 " + newversion + "可以更新拉!");
        btnSure.setText("现在更新");
        btnCancel.setText("以后再说");

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                mDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
        mDialog.getWindow().setAttributes(params);
    }


    private void showDialog() {
        // Each call creates a new dialog and overwrites aDialog, so only the latest one is tracked
        // for onDestroy.
        aDialog = new Dialog(mContext, R.style.MyDialog);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.my_loading, null);
        aDialog.setContentView(view);

        WindowManager.LayoutParams params = aDialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelOffset(R.dimen.updateversion_dialog_width);
        params.height = getResources().getDimensionPixelOffset(R.dimen.job_item_height);

        aDialog.show();
        // 3秒后自动关闭加载框
        final Timer time = new Timer();
        // A one-shot Timer dismisses the dialog 3000 ms after it is shown, then ends its thread.
        time.schedule(new TimerTask() {
            @Override
            public void run() {
                aDialog.dismiss();
                time.cancel();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // aDialog is null until showDialog has run once; dismissing it here keeps the dialog
        // window from outliving the activity.
        if (aDialog != null) {
            aDialog.dismiss();
        }
    }
}
