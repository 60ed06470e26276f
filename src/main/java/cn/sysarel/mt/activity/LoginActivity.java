/*
 * Logs the user in with a validated phone number and password, sent with a fixed phone type, the
 * app version and the version code. On success, the JSON reply becomes a UserInfo that replaces
 * all locally stored users. The token and uid are saved, a download is started, and the app moves
 * to RecordIndexActivity. A custom action bar offers registration and exit, and the
 * forgot-password link opens FindPassword.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sysarel.library.utils.SystemTool;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.UserOperateUtil;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.UserInfoModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @Description: 登录
 */
public class LoginActivity extends KJBaseActivity
{
	private static final String TAG = "LoginActivity";
	
	private View linCenter;
	private View linResgiter;
	private Button tvRegister;
	private ProgressDialog pDialog;
	private ImageView tvReturn;
	private FormEditText etPhone;
	private FormEditText etPwd;
	/**
	 * Obtained in initData. upDateData uses it, so that method needs initData to have run first.
	 */
	private UserInfoModel mUserInfoModel;

	@Override
	public void setRootView()
	{
		setContentView(R.layout.user_login);
	}

	// ==================================初始化main，head==========================================
	@Override
	protected void initData()
	{
		super.initData();
		etPhone = (FormEditText) findViewById(R.id.etPhone);
		etPwd = (FormEditText) findViewById(R.id.etPwd);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		
		linCenter = findViewById(R.id.linCenter);
		linResgiter = findViewById(R.id.linResgiter);
		mUserInfoModel = UserInfoModel.getInstance();
		
		// 忘记密码
		findViewById(R.id.text_forget_password).setOnClickListener(this);
	}

	@Override
	protected void setCustomActionBar()
	{
		// Replaces the base bar. Its buttons use their own anonymous listeners, so their taps
		// never reach widgetClick.
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_user_login, null);
		tvReturn = (ImageView) mCustomView.findViewById(R.id.tv_return);
		tvRegister = (Button) mCustomView.findViewById(R.id.tvRegister);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);

		// 点击注册按钮进入注册页面
		tvRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showActivity(LoginActivity.this, RegiterHeadActivity.class);
			}
		});

		// 点击左侧退出按钮
		tvReturn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	@Override
	protected void initWidget()
	{
		super.initWidget();
		// 得到焦点
		etPhone.requestFocus();
	}

	public void doLogin(String tel, String password, String version)
	{
		// Sent unchanged with every login.
		int phone_type=1;
		// The version code is read here, while the version name arrives as a parameter from the
		// caller.
		String vercode=NetConUtils.versioncodeString(getApplication());
		
		Api.login(this, tel, password, phone_type, version, vercode,
		        new ApiHttpResponsehandlerMessage(getApplicationContext(), this,
		                false)
		        {
			        @Override
			        public void onSuccess(JSONObject response)
			        {
				        super.onSuccess(response);	
				                          
				        // Gson maps the reply's fields onto UserInfo by name.
				        Gson gson = new Gson();
						UserInfo user = gson.fromJson(response.toString(), UserInfo.class);
						// The uid is parsed from the id's string form. For example, an id of "42"
						// gives uid 42, while a non-numeric id throws NumberFormatException inside
						// this callback.
						user.setUid(Integer.parseInt(user.getId().toString()));
						// The token and uid are saved, and the app moves on, only if the user row
						// could be read back.
						boolean flag = upDateData(user);
						if(flag){
						    //保存登录信息token,保存uid
	                        UserOperateUtil.saveToken(getApplication(), user.getToken());
	                        UserOperateUtil.saveUid(getApplication(), user.getUid());
	                        AppContext.startDownload(LoginActivity.this);
	                        skipCloseOtherActivity(LoginActivity.this, RecordIndexActivity.class);
						}
						
						else{
						    // When storing fails, the user stays on the login screen and only a
						    // debug log is written.
						    Log.d(LoginActivity.TAG, "----------token登录成功,保存信息失败");
						}
			        }

			        @Override
			        public void onPreSetting()
			        {
				        super.onPreSetting();
				        setRequestMessages("正在登录", null, null, null);
			        }
		        });
	}
	
	public boolean upDateData(UserInfo user) {
		// All stored users are deleted first, so only the user who just logged in remains. The new
		// row is then inserted and read back by tel to confirm the write.
		mUserInfoModel.deleteUserInfoAll();
		mUserInfoModel.insertOrReplace(user);
		List<UserInfo> storedUsers = mUserInfoModel.getUserInfoByTel(user.getTel());
		// An empty read-back returns false and skips the local data update.
		if (storedUsers.size() > 0) {
			// 更新本地数据
			UserOperateUtil.updateLocalData(this, user.getToken());
		}else{
			return false;
		}
		return true;
	}

	@Override
	public void widgetClick(View v)
	{
		// Base handling runs first. The ids below belong only to this screen.
		super.widgetClick(v);
		switch (v.getId())
		{
		case R.id.btnLogin:
			// Both fields must pass. If the phone field fails, the password validator is not run.
			if (etPhone.testValidity() && etPwd.testValidity())
			{
				// The keyboard is hidden before the request starts.
				SystemTool.hideKeyBoard(aty);
				String version = NetConUtils.getVersion(this);
				doLogin(etPhone.getText().toString(), etPwd.getText().toString(), version);
			}
			break;
			
			// 忘记密码
		case R.id.text_forget_password:
			
			showActivity(aty, FindPassword.class);
			break;

		default:
			break;
		}
	}
}
