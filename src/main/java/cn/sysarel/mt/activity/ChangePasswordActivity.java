/*
 * Collects the old and new password in validated fields and sends them through
 * Api.updateUserPassword, closing the screen once the request succeeds. initData wires the button
 * to the activity itself, setCustomActionBar adds a back icon and a title, and widgetClick handles
 * both ids.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.mt.R;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;

import com.andreabaccega.widget.FormEditText;

import org.json.JSONObject;

/**
 * 修改密码页面
 * 
 */
public class ChangePasswordActivity extends KJBaseActivity {
	private Button buChange;
	private FormEditText textOld;
	private FormEditText textNew;
	@Override
	public void setRootView() {
		setContentView(R.layout.ui_change_password);
	}

	@Override
	protected void initData() {
		super.initData();
		buChange = (Button) findViewById(R.id.btnChange);
		textOld = (FormEditText) findViewById(R.id.et_old_password);
		textNew = (FormEditText) findViewById(R.id.et_new_password);
		buChange.setOnClickListener(this);
		
	}
	@Override
	protected void setCustomActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(ChangePasswordActivity.this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_regiter_head, null);
		ImageView ivBack= (ImageView) mCustomView.findViewById(R.id.ivBack);
		TextView tvMeText = (TextView) mCustomView.findViewById(R.id.tvMe);
		tvMeText.setText("修改密码");
		ivBack.setOnClickListener(this);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);
	}
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {

		case R.id.ivBack:
			finish();
			break;
		case R.id.btnChange:
			changePassword();
			break;
		default:
			break;
		}

	}
	private void changePassword() {
		// Both fields must pass; with && the new one is not checked when the old one fails.
		if (textOld.testValidity() && textNew.testValidity()) {
			String strOldPassword = textOld.getText().toString();
			String strNewPassword = textNew.getText().toString();

			// The response handler sets its own messages and closes the screen on success.
			Api.updateUserPassword(aty, strOldPassword, strNewPassword, new ApiHttpResponsehandlerMessage(
					getApplicationContext(), this) {
				@Override
				public void onSuccess(final JSONObject response) {
					super.onSuccess(response);
				     ChangePasswordActivity.this.finish();
				}

				@Override
				public void onPreSetting() {
					super.onPreSetting();
					// Sets the progress text and the success text; null leaves the other two
					// messages unset.
					setRequestMessages("正在提交数据", "修改成功", null, null);
				}
			});
		}
	}

}
