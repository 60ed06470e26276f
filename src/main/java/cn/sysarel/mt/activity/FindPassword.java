/*
 * Runs the password-reset screen, where the user enters a phone number, asks for an SMS code, then
 * submits the phone number, the code and a new password. Taps arrive in widgetClick, which sends
 * them either to getvCode and doGetvCode for the code request or to submitBackPassword. The
 * get-code button is disabled while its request runs and is re-enabled on failure or error. On
 * success, a 60-second TimeCount relabels the button each second and makes it clickable again when
 * it ends. A successful submission closes the activity, and onDestroy cancels the timer.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;

import com.andreabaccega.widget.FormEditText;

import org.json.JSONObject;

/**
 * 
 * <p>
 * <b>找回密码-输入密码</b>
 * <p>
 */
public class FindPassword extends KJBaseActivity
{

	private static final String tag = FindPassword.class.getName();

	/**
	 * Built in setRootView with a 60000 ms total and 1000 ms ticks. It is started only from the
	 * SMS request's success callback and is cancelled in onDestroy.
	 */
	private TimeCount time;// 调用timer计时器
	private FormEditText editPhone;
	private FormEditText editPhoneCode;
	private FormEditText editNewPassword;
	private Button btnGetCode;

	@Override
	public void setRootView()
	{
		// The timer is created once per activity and reused for every code request. onDestroy
		// calls cancel on it without a null check, so it has to be assigned here.
		setContentView(R.layout.ui_back_password);
		/**
		 * 倒计着功能
		 */
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initData()
	{
		super.initData();
		editPhone = (FormEditText) findViewById(R.id.etTel);
		editPhoneCode = (FormEditText) findViewById(R.id.etCodeSure);
		editNewPassword = (FormEditText) findViewById(R.id.etSetPwd);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		// The activity itself is the listener, so these taps arrive in widgetClick, which
		// dispatches on the view id.
		btnGetCode.setOnClickListener(this);

		((Button) findViewById(R.id.btnSubmit)).setOnClickListener(this);
	}

	// ==================================初始化main，head=====================
	@Override
	protected void setCustomActionBar()
	{
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_regiter_head,
		        null);
		ImageView ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
		TextView tv = (TextView) mCustomView.findViewById(R.id.tvMe);
		tv.setText("找回密码");
		ivBack.setOnClickListener(this);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);

	}

	@Override
	public void widgetClick(View v)
	{
		// The base handling runs first, so the base class's left-menu id is dealt with before the
		// ids below are matched.
		super.widgetClick(v);
		switch (v.getId())
		{
		case R.id.ivBack:// 返回按钮
			finish();
			break;

		case R.id.btnGetCode:
			//获得验证码
            String tel=editPhone.getText().toString();
            // The raw text is passed on unchecked. The empty and validator checks happen inside
            // getvCode.
            getvCode(tel);
			break;

		case R.id.btnSubmit:// 提交
			submitBackPassword();
			break;

		default:
			break;
		}
	}

    /**
     * 获取验证码
     */
    public void getvCode(String tel)
    {
        // An empty number shows a centred toast and sends nothing. A non-empty number must also
        // pass the field's validators before any request is made.
        if (tel.length() == 0)
        {
            ViewInject.toastCenter(this, getString(R.string.toast_phonenumber));
        } else
        {
            // When the number is invalid, the empty branch simply stops here and nothing is sent.
            if (!editPhone.testValidity())
            {
            } else
            {
                String version = NetConUtils.getVersion(this);
                doGetvCode(tel, version);
            }
        }
    }

    /**
     * 发送申请验证码
     */
    public void doGetvCode(String tel, String version)
    {
        // Disabling the button before the request goes out prevents a second SMS request while the
        // first is still pending.
        btnGetCode.setFocusable(false);
        btnGetCode.setClickable(false);
        Api.getPasswordCodeSMS(this, tel,
                new ApiHttpResponsehandlerMessage(getApplicationContext(), this)
                {
                    @Override
                    public void onPreSetting()
                    {
                        super.onPreSetting();
                        // Supplies the texts that the shared response handler uses for this
                        // request.
                        setRequestMessages("获取验证码", "手机验证码已发送，请查看", null, null);
                    }

                    @Override
                    public void onSuccess(JSONObject response)
                    {
                        // The countdown starts only after the server confirms. The button then
                        // stays unclickable until TimeCount.onFinish turns it back on.
                        time.start();
                        btnGetCode.setFocusable(false);
                        btnGetCode.setClickable(false);
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int statusCode, int responseStringId)
                    {
                        // After an HTTP failure the button is re-enabled at once, so the user can
                        // retry without waiting out a countdown.
                        btnGetCode.setFocusable(true);
                        btnGetCode.setClickable(true);
                        super.onFailure(statusCode, responseStringId);
                    }

                    @Override
                    public void onError(int code, String msg)
                    {
                        // API-level errors restore the button the same way failures do.
                        btnGetCode.setFocusable(true);
                        btnGetCode.setClickable(true);
                        super.onError(code, msg);
                    }
                });
    }

	/**
	 * 提交找回密码信息
	 */
	private void submitBackPassword()
	{
		// All three fields must pass. Because of short-circuiting, once one field fails, the
		// fields after it are not tested, so their errors are not shown.
		if (!editPhone.testValidity() || !editPhoneCode.testValidity()
		        || !editNewPassword.testValidity())
		{
			return;
		}
        
        String phone = editPhone.getText().toString();
        String code = editPhoneCode.getText().toString();
        String newPassword = editNewPassword.getText().toString();
        // Sends the phone number, SMS code and new password together. No timer or button state is
        // touched on this path.
        Api.findUserPassword(this, phone, code, newPassword,new ApiHttpResponsehandlerMessage(getApplicationContext(), this){
            @Override
            public void onPreSetting(){
                super.onPreSetting();
                setRequestMessages("正在提交信息", "找回密码成功", null, null);   
            }
            
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(FindPassword.tag, "找回密码提交成功！");
                // The screen closes only on success. After a failure the form stays filled in for
                // another try.
                FindPassword.this.finish();
            }
        });
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops further ticks from updating the button of an activity that is being
		// destroyed.
		super.onDestroy();
		// 离开界面时停止读秒
		time.cancel();
	}

	// =================================读秒=================================
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 读秒结束后
			// Restores the button's original label and makes it clickable again.
			btnGetCode.setText(getString(R.string.bu_get_code));
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			// The division is integer division, so the seconds are floored. For example, 59400 ms
			// left shows 59.
			btnGetCode.setText("还剩" + millisUntilFinished / 1000 + "秒");
		}
	}
}
