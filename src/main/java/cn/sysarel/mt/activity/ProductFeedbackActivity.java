/*
 * Feedback form that sends a message plus a contact through Api.getFeedBack. With no signed-in
 * user, the visible contact field must hold a valid mobile number or email. Otherwise the contact
 * is the phone number stored for the signed-in user. A successful send shows a dialog whose button
 * closes the screen. The phone text offers a confirmed direct call to a number from resources.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.utils.SystemTool;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.UserInfoModel;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponsehandlerMessage;
import cn.sysarel.mt.util.ViewUtils;

import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.MobilePhoneValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.widget.FormEditText;

import org.json.JSONObject;

public class ProductFeedbackActivity extends KJBaseActivity {
    private FormEditText edTelAndEmail;
    private EditText edTextMessage;
    private Button buSend;
    /**
     * Zero means no signed-in user: the contact field then stays visible and is required.
     */
    private int UID = 0;
    private TextView textTel;
    private UserInfoModel mUserInfoModel;

    @Override
    public void setRootView() {
        setContentView(R.layout.ui_product_feedback);
    }

    @Override
    protected void initData() {
        super.initData();
        UID  = Config.UserStatus.getUserId();
        edTelAndEmail=(FormEditText)findViewById(R.id.edit_tel_and_email);
        edTextMessage=(EditText)findViewById(R.id.edit_text_message);
        textTel=(TextView)findViewById(R.id.text_tel_number);
        textTel.setOnClickListener(this);
        buSend=(Button)findViewById(R.id.bu_send);
        buSend.setOnClickListener(this);
        // The input passes when either the mobile phone validator or the email validator accepts
        // it; otherwise the resource message is shown.
        edTelAndEmail.addValidator(new OrValidator(getString(R.string.toast_product_error_phonenumber),new MobilePhoneValidator(null), new EmailValidator(null)));
        // Signed-in users never see the field, because sendFeedbackMessage takes their contact
        // from UserInfo.
        if(UID!=0){
            edTelAndEmail.setVisibility(View.GONE);
        }
    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edTelAndEmail, 0);
    }

    @Override
    protected void setCustomActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater.from(this).inflate(
                R.layout.actionbar_regiter_head, null);

        ImageView ivBack = (ImageView) mCustomView
                .findViewById(R.id.ivBack);
        TextView text=(TextView)mCustomView
                .findViewById(R.id.tvMe);
        text.setText(getString(R.string.actionbar_prodect_feedback));

        ivBack.setOnClickListener(this);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void widgetClick(View v) {
        // The own cases run before the base class handling.
        switch (v.getId()){

            case R.id.ivBack:
                finish();
                break;

            case R.id.bu_send:
                sendFeedbackMessage();
                break;

            case R.id.text_tel_number:
                callTel();
                break;

            default:
                break;
        }
        super.widgetClick(v);
    }

    private void callTel() {
        // The call starts only after confirmation. ACTION_CALL dials directly rather than opening
        // the dialer, which on Android needs the CALL_PHONE permission.
        ViewUtils.getCommonDialog(aty, getString(R.string.dialog_now_calling_tel), getString(R.string.sure), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tel = getString(R.string.text_tel);
                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                startActivity(call);
                SystemTool.hideKeyBoard(aty);
            }
        });
    }

    private void sendFeedbackMessage() {
        // The contact is checked before the message, so a guest who leaves both empty sees the
        // contact toast first.
        String textMessage=edTextMessage.getText().toString();
        String contact;
        if(UID==0){
            if (TextUtils.isEmpty(edTelAndEmail.getText())){
                ViewInject.toastCenter(aty, getString(R.string.toast_product_error_phonenumber_or_email));
                return;
            }

            // testValidity shows the validator's error on the field, so this branch returns
            // without a toast.
            if (!edTelAndEmail.testValidity()) {
                return;
            }
            contact=edTelAndEmail.getText().toString();
        }else {
            mUserInfoModel=UserInfoModel.getInstance();
            // The signed-in user's phone number is used as the contact, whatever the contact field
            // holds.
            UserInfo mUserInfo=mUserInfoModel.getUserInfoBymId(UID);
            contact=mUserInfo.getTel();
        }

        // An empty message gets a toast and no request is sent.
        if(TextUtils.isEmpty(textMessage)){
            ViewInject.toastCenter(aty,getString(R.string.hint_please_feedback));
        }else {
            Api.getFeedBack(aty, contact, textMessage, new ApiHttpResponsehandlerMessage(getApplicationContext(), this) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    ViewUtils.getCommonDialog(aty, getString(R.string.dialog_feedback_success_message), getString(R.string.sure), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }

                @Override
                public void onPreSetting() {
                    super.onPreSetting();
                    // Sets the request's messages: a progress text first and a failure text last,
                    // with the two middle ones left null.
                    setRequestMessages("正在提交", null, null, "提交失败");
                }
            });
        }

    }
}
