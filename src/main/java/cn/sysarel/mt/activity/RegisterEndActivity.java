/*
 * Collects name, company, position and email after registration, then either moves on to
 * RecordIndexActivity or sends the profile to the server and stores it locally. initData finds the
 * views, adds validators and reads the token. setCustomActionBar adds a skip link, and initWidget
 * wires the submit button and the company and position pickers. The skip link, the back key,
 * submitting an all-empty form and a confirmed save all go to RecordIndexActivity through
 * skipCloseOtherActivity.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.UserOperateUtil;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.UserInfoModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;

import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.formedittextvalidator.PersonNameValidator;
import com.andreabaccega.widget.FormEditText;

import java.util.List;

import org.json.JSONObject;

public class RegisterEndActivity extends KJBaseActivity {
    private static final String TAG = "RegisterEndActivity";
    private Context mContext = this;
    private Button btnRegister;// 注册按钮
    private FormEditText etName;
    private TextView tvCompany;
    private TextView tvPosition;
    /**
     * Index into the position_type array for the current position text; it is passed to the picker
     * as the preselected entry. Text that matches no entry leaves the previous index in place.
     */
    private int positions = 0;
    private FormEditText etMail; // email

    private TextView textJump;

    private ProgressDialog pDialog; // 请求等待框

    private UserInfoModel mUserInfoModel;

    /**
     * Read from Config.Token in initData and put on the UserInfo both in the submit handler and
     * again in SaveInfo.
     */
    private String token;

    private int uid;



    @Override
    public void setRootView() {
        setContentView(R.layout.activity_register_end);
    }

    @Override
    protected void initData() {
        super.initData();
        mUserInfoModel = UserInfoModel.getInstance();
        btnRegister = (Button) findViewById(R.id.btnRegister);
        etName = (FormEditText) findViewById(R.id.etName);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        etMail = (FormEditText) findViewById(R.id.etMail);

        // 显示请输入姓名或不能为空
        etName.addValidator(new OrValidator(getString(R.string.tx_please_link_name), new PersonNameValidator(null)));

        // 邮箱格式校验
        etMail.addValidator(new OrValidator(getString(R.string.tx_please_link_email), new EmailValidator(null)));

        token = Config.Token.getToken();
    }

    @Override
    protected void setCustomActionBar() {
        // 获取ActionBar
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        // 显示自定义内容
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_register_end, null);
        textJump = (TextView) mCustomView.findViewById(R.id.tv_jump);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);

        textJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipCloseOtherActivity(aty, RecordIndexActivity.class);
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        etName.requestFocus();
        // The company id is kept as an Integer tag, and the submit handler casts it back to
        // Integer, so the tag must stay an Integer.
        tvCompany.setTag(0);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提交
                if (isEmpty(etName.getText().toString()) &&
                        isEmpty(tvCompany.getText().toString()) &&
                        isEmpty(tvPosition.getText().toString()) &&
                        isEmpty(etMail.getText().toString())) {
                    skipCloseOtherActivity(aty, RecordIndexActivity.class);
                } else {
                    // A filled field must pass its validator, while an empty field is accepted, so
                    // a partial profile can be sent; when either check fails nothing further
                    // happens here.
                    if ((TextUtils.isEmpty(etName.getText().toString()) || etName.testValidity()) && (TextUtils.isEmpty(etMail.getText().toString()) || etMail.testValidity())){
                        // Needs at least one stored UserInfo: the existing local user is updated,
                        // not a new one created.
                        UserInfo user = getUserData();
                        user.setUsername(etName.getText().toString());
                        user.setCompany(tvCompany.getText().toString());
                        user.setJob(tvPosition.getText().toString());
                        user.setEmail(etMail.getText().toString());
                        // The tag is turned into a string, e.g. the default tag 0 gives "0".
                        user.setCompany_id(String.valueOf((Integer)tvCompany.getTag()));
                        user.setToken(token);
                        SaveInfo(user);
                    }

                }
            }
        });

        tvCompany.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker gets a fresh UserInfo with a null company id together with tvCompany.
                UserInfo u = new UserInfo();
                u.setCompany_id(null);
                UserOperateUtil.CustomDialog(mContext, u, tvCompany);
            }
        });

        tvPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String poSitions = tvPosition.getText().toString();// 获得已经设置的职位信息
                // If the current text equals, say, the entry at index 2, positions becomes 2;
                // empty text resets it to 0.
                if (!"".equals(poSitions)) {
                    String[] arrString = getResources().getStringArray(R.array.position_type);
                    for (int i = 0; i < arrString.length; i++) {
                        if (poSitions.equals(arrString[i])) {
                            positions = i;
                            break;
                        }
                    }
                } else {
                    positions = 0; // 为空时让它为0
                }
                UserOperateUtil.showPosotionChoice(tvPosition, mContext, positions);
            }
        });
    }

    /**
     * Same result as TextUtils.isEmpty: true for a null or zero-length string.
     */
    private boolean isEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        } else
            return false;
    }

    /**
     * Returns the first stored user, or null when none is stored.
     */
    public UserInfo getUserData() {
        UserInfo user = null;
        List<UserInfo> list = mUserInfoModel.loadUserInfo();
        if (list.size() > 0) {
            user = list.get(0);
        }
        return user;
    }

    /**
     * On a successful response the user is saved locally, and only a confirmed save moves on;
     * "正在保存信息" is set as the request message in onPreSetting.
     */
    public void SaveInfo(final UserInfo u) {
        u.setToken(token);// 设置token
        Api.uProfile(this, u, new ApiHttpResponsehandlerMessage(this.getApplicationContext(), this) {
            @Override
            public void onPreSetting() {
                super.onPreSetting();
                setRequestMessages("正在保存信息", null, null, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (updateUser(u)) {
                    skipCloseOtherActivity(aty, RecordIndexActivity.class);
                }
            }
        });
    }
    /**
     * After insertOrReplace, it looks the user up again by phone number and reports success when
     * at least one row matches.
     */
    public boolean updateUser(UserInfo us) {
        boolean flag = false;
        mUserInfoModel.insertOrReplace(us);
        List<UserInfo> list = mUserInfoModel.getUserInfoByTel(us.getTel());
        if (list.size() > 0) {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // Back does not go to the previous screen; it goes to RecordIndexActivity, the same as the
        // skip link.
        skipCloseOtherActivity(this,RecordIndexActivity.class);
    }

    private void showToast(Context context, String str) {
        ViewInject.toastCenter(context, str);
    }


}
