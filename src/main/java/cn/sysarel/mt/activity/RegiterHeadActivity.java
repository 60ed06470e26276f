/*
 * Drives phone-number registration: the user enters a number, requests a verification code, sets a
 * password and ticks the agreement, then submits. Clicks are routed to onClick, which dispatches
 * by view id. getvCode and doGetvCode request the code and start TimeCount, which locks the code
 * button for a minute. SummitRegister builds a UserInfo and hands it to doRegister. After a
 * successful registration, the uid and token from the response go into the local user table and
 * UserOperateUtil, and the screen moves on to RegisterEndActivity.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.UserOperateUtil;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.UserInfoModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;
import cn.sysarel.mt.util.UmengWrapper;

import com.andreabaccega.widget.FormEditText;

import java.util.List;

import org.json.JSONObject;

public class RegiterHeadActivity extends KJBaseActivity
{

	/**
	 * Created once in setRootView, started only after a code request succeeds, and cancelled in
	 * onDestroy.
	 */
	private TimeCount time;

	private FormEditText etTel;
	private FormEditText etCodeSure;
	private FormEditText etSetPwd;
	private Button btnGetCode;
	private Button mRegister;

	private View check;
	private TextView tvUserAgreement;
	
	// 为true时表示未勾选同意用户协议
	private boolean isUnchecked = false;

	private ImageView mCheckBox;

	private ProgressDialog pDialog;


	@Override
	public void setRootView()
	{
		setContentView(R.layout.activity_regiter_head);
		// 60000 ms in total with a 1000 ms tick gives a one-minute lockout of the code button,
		// relabelled once per second.
		time = new TimeCount(60000, 1000);

	}

	@Override
	protected void initData()
	{
		super.initData();
		
		// Assigned here because the registration callback in doRegister writes users through it.
		mUserInfoModel = UserInfoModel.getInstance();

		etTel = (FormEditText) findViewById(R.id.etTel);
		etCodeSure = (FormEditText) findViewById(R.id.etCodeSure);
		etSetPwd = (FormEditText) findViewById(R.id.etSetPwd);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);

		btnGetCode.setOnClickListener(this);

		mRegister = (Button) findViewById(R.id.btnRegister);
		mRegister.setOnClickListener(this);
		
		check = findViewById(R.id.view_check);
		check.setOnClickListener(this);
		mCheckBox = (ImageView) findViewById(R.id.checkbox);

		tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
		tvUserAgreement.setOnClickListener(this);
	}
	
	@Override
	protected void setCustomActionBar()
	{
		ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
         mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_regiter_head, null);
         ivBack =  (ImageView) mCustomView.findViewById(R.id.ivBack);

          ivBack.setOnClickListener(this);

         mActionBar.setCustomView(mCustomView);
         mActionBar.setDisplayShowCustomEnabled(true);
         mActionBar.setDisplayHomeAsUpEnabled(false);
	}
	
	private ImageView ivBack;
	@Override
	protected void initWidget()
	{
		super.initWidget();
		
		etTel.requestFocus();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ivBack:
				finish();
			break;
			case R.id.btnRegister:
				// Each FormEditText runs its own validators, and && stops at the first invalid
				// field, so later fields are checked only once earlier ones pass.
				if (etTel.testValidity() && etCodeSure.testValidity() && etSetPwd.testValidity())
				{
					// isUnchecked is false while the agreement is ticked, so registration
					// goes ahead only while it is false.
					if (!isUnchecked)
					{
						SummitRegister();
					}
					else
					{
						ViewInject.toastCenter(this,
								getString(R.string.tx_please_user_agreement));
					}
				}

			break;

			case R.id.btnGetCode:
				getvCode(etTel.getText().toString());
			break;

			case R.id.view_check:
				// Flips the flag and the checkbox image together, so the picture matches what the
				// btnRegister branch tests.
				if (isUnchecked)
				{
					mCheckBox.setImageResource(R.drawable.check_press);
					isUnchecked = false;
				} else
				{
					mCheckBox.setImageResource(R.drawable.check_notpress);
					isUnchecked = true;
				}

				break;

			case R.id.tv_user_agreement:
				showActivity(this, UserArgumentActivity.class);
			break;
			default:
			break;
		}
	}

	/**
	 * 
	 * @Title: getvCode
	 * @Description: 获取验证码
	 * @return void 返回类型
	 * @param tel
	 */
	public void getvCode(String tel)
	{
		// An empty number gets its own prompt; otherwise the field's validators decide, and an
		// invalid number sends no request.
		if (etTel.getText().length() == 0)
		{
			ViewInject.toastCenter(this, getString(R.string.toast_phonenumber));
		} else if (etTel.testValidity())
		{
			String version = NetConUtils.getVersion(RegiterHeadActivity.this);
			doGetvCode(tel, version);
		}
	}

	/** 获取验证码的网络请求 */
	public void doGetvCode(String tel, String version)
	{
		Api.getVcode(RegiterHeadActivity.this, tel, new ApiHttpResponsehandlerMessage(getApplicationContext(),
				this)
		{
			@Override
			public void onPreSetting()
			{
				super.onPreSetting();
				setRequestMessages("获取验证码", "手机验证码已发送，请查看", null, null);

			}

			@Override
			public void onSuccess(JSONObject response)
			{
				// The countdown starts only on success, so a failed request leaves the button
				// usable; otherwise clicks stay off until TimeCount.onFinish re-enables them.
				time.start();
				btnGetCode.setFocusable(false);
				btnGetCode.setClickable(false);
				super.onSuccess(response);
			}
		});
	}

	/** 提交注册 */
	public void SummitRegister()
	{
		// Only the analytics event name depends on demo data mode; the registration request is
		// sent either way.
		if (Config.DataStatus.isDemoStatus())
		{
			UmengWrapper.onEvent(this, "RegisterWithMock");
		} else
		{
			UmengWrapper.onEvent(this, "RegisterWithUnlogin");
		}

		UserInfo users = new UserInfo();
		users.setTel(etTel.getText().toString());
		users.setType(0);
		String version = NetConUtils.getVersion(this);
		users.setVersion(version);

		/** 提交注册的网络请求 */
		doRegister(etSetPwd.getText().toString(), etCodeSure.getText().toString(), version, users);

	}

	private UserInfoModel mUserInfoModel;

	/** 提交注册的网络请求 */
	public void doRegister(String password, String vcode, String version, final UserInfo user)
	{
		String vercode = NetConUtils.versioncodeString(getApplication());
		Api.reg(this, password, vcode, version, vercode, user, new ApiHttpResponsehandlerMessage(
				getApplicationContext(), this)
		{
			@Override
			public void onPreSetting()
			{
				super.onPreSetting();
				setRequestMessages("正在注册", null, null, null);
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				// After the base handling, a missing uid or token throws a JSONException into the
				// catch, so nothing is saved and the screen stays.
				super.onSuccess(response);

				try
				{
					int uid = response.getInt("uid");
					String token = response.getString("token");
					user.setToken(token);
					user.setUid(uid);
					boolean isInsertOrReplaceSuccess = addData(user);

					// Token and uid are persisted, and the next screen is opened, only when the
					// new row can be read back.
					if (isInsertOrReplaceSuccess)
					{
						UserOperateUtil.saveToken(RegiterHeadActivity.this.getApplication(), user.getToken());
						UserOperateUtil.saveUid(RegiterHeadActivity.this.getApplication(), user.getUid());
						RegiterHeadActivity.this.skipActivity(RegiterHeadActivity.this, RegisterEndActivity.class);
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			public boolean addData(UserInfo users)
			{
				// Deletes every stored user first, so the table holds just this account; success
				// means a lookup by the new uid returns at least one row.
				mUserInfoModel.deleteUserInfoAll();

				mUserInfoModel.insertOrReplace(users);
				List<UserInfo> userInfos = mUserInfoModel.getUserInfoByUId(users.getUid());
				if (userInfos.size() > 0)
				{
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 离开界面时停止读秒
		time.cancel();
	}

	/**
	 * Rewrites btnGetCode on each tick. For example, at 42300 ms remaining, 42300 / 1000 is 42 by
	 * integer division, so the label shows 42 seconds left.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			// Restores the original label and makes the button clickable again, so another code
			// can be requested.
			btnGetCode.setText(getString(R.string.bu_get_code));
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			btnGetCode.setText("还剩" + millisUntilFinished / 1000 + "秒");
		}
	}


}
