/*
 * Lets the user edit name, phone, company, position and email. initWidget starts a server fetch
 * through Api.getUserInfo, and its success fills the fields, stores the company id as tvCompany's
 * tag and sets isModify, which gates change tracking and saving. Edits to text, company and
 * position set isCanSave. Leaving through linBack or the back key calls Save only when both flags
 * are set, and otherwise just finishes. Save checks phone and email, copies the fields into the
 * fetched UserInfo and posts it with uProfile; on success the record is written to the local
 * UserInfoModel store before the activity closes.
 */
package cn.sysarel.mt.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.RegUtil;
import cn.sysarel.mt.UserOperateUtil;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.UserInfoModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;
import cn.sysarel.mt.util.UmengWrapper;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * 修改用户信息
 */

public class ModifyUserActivity extends BaseActivity {
    private final static String TAG = "ModifyUserActivity";
    private Context mContext = this;
    private TextView tvSave, tvCompany, tvLine;
    private EditText etName, etTel, etMail;
    private TextView tvPosition;
    private ImageView ivBack, ivNext;
    private View linName, linTel, linCompany, linPosition, linMail, linUserHeadDetail, linBack;
    private UserInfoModel mUserInfoModel;
    private String token;
    private UserInfo user;
    private String vercode;
    /**
     * Becomes true only inside the fetch success handler, so until then the watchers and the
     * company picker mark nothing and leaving never saves.
     */
    private boolean isModify = false;
    /**
     * Index handed to the position picker; it keeps its previous value when the shown title
     * matches no array entry.
     */
    private int positions = 0;
    private boolean isCanSave = false;

    public void setRootView() {
        setContentView(R.layout.user_modify);
    }

    @Override
    protected void initData() {
        super.initData();
        mUserInfoModel = UserInfoModel.getInstance();
        // Token is read once here, and Save and SaveInfo both attach this value to the outgoing
        // record.
        token = Config.Token.getToken();
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvLine = (TextView) findViewById(R.id.tvLine);
        etName = (EditText) findViewById(R.id.etName);
        etTel = (EditText) findViewById(R.id.etTel);
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        etMail = (EditText) findViewById(R.id.etMail);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        linName = findViewById(R.id.linName);
        linTel = findViewById(R.id.linTel);
        linCompany = findViewById(R.id.linCompany);
        linPosition = findViewById(R.id.linPosition);
        linMail = findViewById(R.id.linMail);
        linUserHeadDetail = findViewById(R.id.linUserHeadDetail);
        linBack = findViewById(R.id.linBack);
        ivNext = (ImageView) findViewById(R.id.ivNext);

    }

    protected void initWidget() {
        super.initWidget();
        vercode = NetConUtils.versioncodeString(getApplication());
        // Asynchronous, so the fields stay empty and isModify stays false until the response
        // arrives.
        getUserInfo();
        // Only mail and name get the watcher, so editing the phone alone does not set isCanSave.
        etMail.addTextChangedListener(myTextWatcher);
        etName.addTextChangedListener(myTextWatcher);
        tvCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The company dialog works on the fetched user object, so it opens only after the
                // fetch succeeded.
                if (isModify) {
                    modifyCompany();
                    isCanSave = true;

                }

            }
        });
        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanSave && isModify) {
                    Save();
                } else {
                    finish();

                }
            }
        });

        linPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String poSitions = tvPosition.getText().toString();
                // Looks up the shown title in position_type; for example, the third entry gives
                // index 2, and an empty label resets the index to 0.
                if (!"".equals(poSitions)) {
                    String[] arrString = getResources().getStringArray(R.array.position_type);
                    for (int i = 0; i < arrString.length; i++) {
                        if (poSitions.equals(arrString[i])) {
                            positions = i;
                            break;
                        }
                    }
                } else {
                    positions = 0;
                }
                UserOperateUtil.showPosotionChoice(tvPosition, mContext, positions);
                // Set without checking isModify, but saving on exit still requires isModify as
                // well.
                isCanSave = true;

            }
        });

    }

    public void onBackPressed() {
        if (isCanSave && isModify) {
            Save();
        } else {
            finish();

        }
    }

    private TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isModify) {
                isCanSave = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public void Save() {
        String username = etName.getText().toString();
        String tel = etTel.getText().toString();
        String company = tvCompany.getText().toString();
        // The tag holds the Integer stored when the profile loaded, which is 0 when the server
        // gave no company.
        int company_id = (Integer) tvCompany.getTag();
        String job = tvPosition.getText().toString();
        // The picker's placeholder title is sent as an empty job.
        if (!"".equals(job)) {
            if (job.equals("请选择医生职称")) {
                job = "";
            }
        }
        Log.d(TAG, "------------job" + job);
        String email = etMail.getText().toString();
        // If either check fails, nothing is sent and the activity stays open.
        if (RegUtil.regTel(tel, this) == true && RegUtil.regEmail(email, this) == true) {
            user.setUsername(username);
            user.setTel(tel);
            user.setCompany(company);
            user.setJob(job);
            user.setEmail(email);
            user.setCompany_id(String.valueOf(company_id));
            user.setToken(token);
            Log.d(TAG, "---------------chjun---->+++" + user.getCompany_id());

            // The activity finishes only after both the server call and the local store succeed.
            SaveInfo(user);

        }
    }

    // 获取用户信息
    public void getUserInfo() {
        Api.getUserInfo(this, new ApiHttpResponsehandlerMessage(getApplicationContext(), this) {
            @Override
            public void onPreSetting() {
                super.onPreSetting();

                setRequestMessages("正在获取用户信息", "获取用户信息成功", null, null);

            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);

                Log.d(TAG, "------------------>chujun----------获取失败" + statusCode + "==" + responseString);
            }

            public void onSuccess(org.json.JSONObject response) {
                super.onSuccess(response);
                try {
                    Gson gson = new Gson();
                    // The response JSON maps straight onto UserInfo; any parse or number error
                    // goes to the catch below and leaves isModify false.
                    user = gson.fromJson(response.toString(), UserInfo.class);
                    // uid is derived from the id field; for example, an id of "57" gives uid 57.
                    user.setUid(Integer.parseInt(user.getId().toString()));
                    Log.d(TAG, "------------>------------------uid" + user.getUid());
                    etName.setText(user.getUsername());
                    etTel.setText(user.getTel());
                    Log.d(TAG, "------------>------------------" + user.getCompany_id());
                    // Null, "" and "0" all become "0", so Integer.valueOf below always gets a
                    // number.
                    if (user.getCompany_id() == null || "0".equals(user.getCompany_id()) || "".equals(user.getCompany_id())) {
                        user.setCompany_id("0");
                    }
                    Log.d(TAG, "------------>------------------" + user.getCompany());
                    tvCompany.setTag(Integer.valueOf(user.getCompany_id()));
                    tvCompany.setText(user.getCompany());
                    tvPosition.setText(user.getJob());
                    etMail.setText(user.getEmail());
                    // Set last, so an exception earlier in this block keeps editing disabled.
                    isModify = true;
                    Log.d(TAG, "------------------>chujun----------" + user.getCompany_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void SaveInfo(UserInfo u) {
        u.setToken(token);

        // The request is tagged with this activity, so the cancelRequest call in onDestroy covers
        // it.
        Api.uProfile(this, u, new ApiHttpResponsehandlerMessage(getApplicationContext(), this) {
            @Override
            public void onPreSetting() {
                super.onPreSetting();
                setRequestMessages("正在保存信息", "保存修改成功", null, null);
            }

            public void onSuccess(org.json.JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, "-------------->response" + response.toString());
                // 用户保存信息成功就进行更新本地信息库
                if (updateUser(user)) {
                    Log.d(TAG, "-------------->response更新到数据库成功");
                    finish();
                } else {
                    // On a local store failure the activity stays open after the server save.
                    Log.d(TAG, "-------------->response更新到数据库失败");
                }

            }

        });
    }

    public boolean updateUser(UserInfo us) {
        boolean flag = false;
        mUserInfoModel.insertOrReplace(us);
        List<UserInfo> list = mUserInfoModel.loadUserInfo();
        // Success means the table is non-empty after insertOrReplace, not that this exact record
        // was read back.
        if (list.size() > 0) {
            System.out.println("------------->" + String.valueOf(list.get(0)));
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, including the fetch and the save above.
        Api.cancelRequest(this);
    }
    
    
	  public void modifyCompany(){
	    	// Passes the fetched user and the company label to the shared dialog helper.
	    	UserOperateUtil.CustomDialog(mContext, user, tvCompany);
	    }

    /**
     * 友盟统计 （当前）
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page session for Umeng analytics; onPause ends it.
        UmengWrapper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengWrapper.onPause(this);
    }
}
