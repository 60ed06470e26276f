/*
 * Edits the signed-in user's profile: the locally stored record for Config's user id fills the
 * form, and the save button sends the form to the server with Api.uProfile. On success the local
 * user table is emptied and replaced by a record built from the form. The screen closes only if
 * that record can then be found by phone number. Position and company are chosen through
 * UserOperateUtil helpers that write into the shown text views. The email may be left empty;
 * otherwise it must pass the email check.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.UserOperateUtil;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.UserInfoModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;

import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.widget.FormEditText;

import java.util.List;

import org.json.JSONObject;

/**
 * 修改个人中心
 * 
 */
public class EditorUserInfo extends KJBaseActivity {
	private FormEditText editEmail;
	private TextView editPhone;
	private FormEditText userName;
	private TextView textPosition;
	private TextView companyName;
	/**
	 * Index into R.array.position_type that is preselected in the position chooser.
	 */
	private int positions = 0;
	private int UID = 0;

	@Override
	public void setRootView() {
		setContentView(R.layout.ui_editor_user_info);
	}

	@Override
	protected void initData() {
		super.initData();
		UID = Config.UserStatus.getUserId();
		UserInfo userInfo = UserInfoModel.getInstance().getUserInfoBymId(UID);
		findViewById(R.id.linear_change_password).setOnClickListener(this);
		findViewById(R.id.linear_position).setOnClickListener(this);
		findViewById(R.id.linear_company).setOnClickListener(this);
		Button saveButton = (Button) findViewById(R.id.bu_user_save);
		saveButton.setOnClickListener(this);
		editPhone = (TextView) findViewById(R.id.etPhone);
		userName = (FormEditText) findViewById(R.id.etName);
		// textPosition holds view tvCompany and companyName holds view tv_position; the click
		// cases below follow these fields, not the view ids.
		textPosition = (TextView) findViewById(R.id.tvCompany);
		companyName = (TextView) findViewById(R.id.tv_position);
		editEmail = (FormEditText) findViewById(R.id.etEmail);
		// 公司id
		companyName.setTag(0);
		// Save accepts an empty email or one that passes this validator; when the check fails, the
		// field shows tx_please_link_email.
		editEmail.addValidator(new OrValidator(
				getString(R.string.tx_please_link_email), new EmailValidator(
						null)));
		initUserInfo(userInfo);
	}

	@Override
	protected void setCustomActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_regiter_head, null);
		ImageView ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
		TextView text = (TextView) mCustomView.findViewById(R.id.tvMe);
		text.setText(getString(R.string.actionbar_edit_info));
		ivBack.setOnClickListener(this);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * 初始化信息
	 */
	private void initUserInfo(UserInfo user) {
		// With no stored record the form stays as laid out.
		if (user != null) {
			userName.setText(user.getUsername());
			editPhone.setText(user.getTel());
			textPosition.setText(user.getJob());
			companyName.setText(user.getCompany());
			editEmail.setText(user.getEmail());
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		// linear_position opens the company dialog, which writes into companyName. The UserInfo passed
		// in has a null company id.
		case R.id.linear_position:
			// 所属公司
			UserInfo user = new UserInfo();
			user.setCompany_id(null);
			UserOperateUtil.CustomDialog(this, user, companyName);
			break;
		case R.id.linear_company:
			// 职位
			String poSitions = textPosition.getText().toString();
			// Finds the index of the shown position: the third array entry gives 2. Text not found
			// in the array leaves positions at its last value, which starts at 0.
			if (!"".equals(poSitions)) {
				String[] arrString = getResources().getStringArray(
						R.array.position_type);
				for (int i = 0; i < arrString.length; i++) {
					if (poSitions.equals(arrString[i])) {
						positions = i;
						break;
					}
				}
			} else {
				positions = 0;
			}
			UserOperateUtil.showPosotionChoice(textPosition, this, positions);
			break;
		case R.id.linear_change_password:
			showActivity(aty, ChangePasswordActivity.class);
			break;
		case R.id.bu_user_save:
			saveUserInfo();
			break;
		}

	}

	/**
	 * 保存修改的信息
	 */
	private void saveUserInfo() {
		// Only these five fields, and later the uid, are set on a new UserInfo; nothing else from
		// the stored record is copied into it.
		if (editEmail.getText().length() == 0 || editEmail.testValidity()) {
			String phone = editPhone.getText().toString();
			String name = userName.getText().toString();
			String position = textPosition.getText().toString();
			String company = companyName.getText().toString();
			String email = editEmail.getText().toString();
			final UserInfo userInfo = new UserInfo();
			userInfo.setTel(phone);
			userInfo.setUsername(name);
			userInfo.setEmail(email);
			userInfo.setJob(position);
			userInfo.setCompany(company);
			Api.uProfile(EditorUserInfo.this, userInfo,
					new ApiHttpResponsehandlerMessage(
							getApplicationContext(), this) {

						@Override
						public void onPreSetting() {
							super.onPreSetting();
							setRequestMessages("正在保存信息", "保存成功", null, "保存失败");
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							// If the lookup in updateUser finds nothing, the screen stays open.
							if (updateUser(userInfo)) {
								EditorUserInfo.this.finish();
							}
						}
					});
		}
	}

	/**
	 * 更新user
	 * 
	 * @param user
	 */
	public boolean updateUser(UserInfo user) {
		user.setUid(UID);
		UserInfoModel mUserInfoModel = UserInfoModel.getInstance();
		// Every stored user row is deleted before the insert, so the table ends with just this
		// record.
		mUserInfoModel.deleteUserInfoAll();
		mUserInfoModel.insertOrReplace(user);
		// Success is judged by finding the record again by its phone number; an empty result gives
		// false.
		List<UserInfo> list = mUserInfoModel.getUserInfoByTel(user.getTel());
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
