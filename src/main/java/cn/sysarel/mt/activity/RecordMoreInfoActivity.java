/*
 * Shows one medical record's patient and contact fields in editable widgets, copies each edit
 * straight into the held MedicalRecord, and saves that record when the user presses back. initData
 * loads the record by the id passed in the intent, or builds a demo record in demo mode.
 * initWidget reads that record to fill the widgets and only then attaches the text watchers, so
 * filling them writes nothing back. Clicks open date dialogs or cycle the gender code. In demo
 * mode every field is disabled and onClose saves nothing.
 */
package cn.sysarel.mt.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.BindView;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.RegUtil;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.util.TimerSelectUtils;

public class RecordMoreInfoActivity extends KJBaseActivity {

    private static final String TAG = RecordMoreInfoActivity.class.getName();
    /**
     * Read from the intent in initData; it decides whether the basic-info block is shown and which
     * title is used, and stays false when the extras are missing.
     */
    private boolean isIncludeBasicInfo;
    protected static final String BUNDLE_KEY_INCLUDE_BASICINFO = "pref_include_basicinfo";
    protected static final String BUNDLE_KEY_MEDICAL_RECORD_ID = "pref_medical_record_ID";
    /**
     * Both extras are set here because initData reads the flag and the id only when both are
     * present.
     */
    public static Intent getIntent(Context context, String mid, boolean isIncludeBasicInfo) {
        Intent intent = new Intent(context, RecordMoreInfoActivity.class);
        intent.putExtra(BUNDLE_KEY_INCLUDE_BASICINFO, isIncludeBasicInfo);
        intent.putExtra(BUNDLE_KEY_MEDICAL_RECORD_ID, mid);
        return intent;
    }
    /**
     * 基本信息
     */
    @BindView(id = R.id.ll_baseinfo)
    protected LinearLayout mBaseInfoLlv;
    @BindView(id = R.id.edt_patient_name)
    protected EditText mPatientNameEdt;
    @BindView(id = R.id.tv_entrance_time, click = true)
    protected TextView mEntranceTimeTv;
    @BindView(id = R.id.edt_casecode)
    protected EditText mCaseCodeEdt;

    @BindView(id = R.id.tv_gender, click = true)
    protected TextView mGenderTv;
    @BindView(id = R.id.tv_birthday, click = true)
    protected TextView mBirthdayTv;
    @BindView(id = R.id.edt_contact_name)
    protected EditText mContactNameEdt;
    @BindView(id = R.id.edt_contact_cell)
    protected EditText mContactCellEdt;
    @BindView(id = R.id.edt_phone)
    protected EditText mPhoneEdt;
    @BindView(id = R.id.edt_email)
    protected EditText mEmailEdt;
    @BindView(id = R.id.edt_occupation)
    protected EditText mOccupationEdt;
    @BindView(id = R.id.edt_introducer)
    protected EditText mIntroducerEdt;
    @BindView(id = R.id.edt_address)
    protected EditText mAddressEdt;

    /**
     * 数据库对象
     **/
    protected MedicalRecord mMedicalRecord;

    /**
     * Obtained as a singleton in initData; it loads the record by id and saves it in onClose.
     */
    private MedicalRecordModel mMedicalRecordModel;
    private PathogenesisModel mPathogenesisModel;
    private AttachmentModel mAttachmentModel;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_record_more);
    }

    @Override
    protected void initData() {
        super.initData();
        mMedicalRecordModel = MedicalRecordModel.getInstance();
        mPathogenesisModel = PathogenesisModel.getInstance();
        mAttachmentModel = AttachmentModel.getInstance();
        Intent intent = getIntent();
        // If either extra is missing outside demo mode, mMedicalRecord stays null and the flag
        // stays false.
        if (intent.hasExtra(BUNDLE_KEY_INCLUDE_BASICINFO) && intent.hasExtra(BUNDLE_KEY_MEDICAL_RECORD_ID)) {
            isIncludeBasicInfo = intent.getBooleanExtra(BUNDLE_KEY_INCLUDE_BASICINFO, false);
            String mid = intent.getStringExtra(BUNDLE_KEY_MEDICAL_RECORD_ID);
            if(!Config.DataStatus.isDemoStatus()){
               mMedicalRecord = mMedicalRecordModel.getMedicalRecordBymId(mid);
            }
        }
        // Demo mode always replaces the record with a built demo record, so any id in the intent
        // is ignored.
        if(Config.DataStatus.isDemoStatus()){
            mMedicalRecord = ModelFactory.buildDemoMedicalRecord(getApplicationContext());
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        // GONE removes the block from the layout, not just from view, so the remaining fields move
        // up.
        mBaseInfoLlv.setVisibility(isIncludeBasicInfo ? View.VISIBLE : View.GONE);
        setTitle(isIncludeBasicInfo ? getString(R.string.brower_other_lable) : getString(R.string.record_more_info));

        mPatientNameEdt.setText(mMedicalRecord.getPatientName());
        mEntranceTimeTv.setText(mMedicalRecord.getEncounterTime());

        mCaseCodeEdt.setText(mMedicalRecord.getCaseCode());
        KJLoger.d(TAG,"------------------->junebirthday" + mMedicalRecord.getBirthday());
        // A null birthday or the "0000-00-00" placeholder is turned into "" on the record itself,
        // so the saved record also carries "" and the birthday dialog falls back to its default
        // date.
        if(mMedicalRecord.getBirthday() == null || mMedicalRecord.getBirthday().equals("0000-00-00")){
            mMedicalRecord.setBirthday("");
        }
        mBirthdayTv.setText(mMedicalRecord.getBirthday());
        mContactNameEdt.setText(mMedicalRecord.getContactPersonName());
        mContactCellEdt.setText(mMedicalRecord.getCell());
        mPhoneEdt.setText(mMedicalRecord.getTel());
        mEmailEdt.setText(mMedicalRecord.getEmail());
        mOccupationEdt.setText(mMedicalRecord.getPatientOccupation());
        mIntroducerEdt.setText(mMedicalRecord.getIntroducer());
        mAddressEdt.setText(mMedicalRecord.getAddress());

        // Watchers are attached only after every setText above, so the initial fill does not call
        // the setters; from here on each text change, typed or set by a date dialog, updates the
        // matching record field.
        mPatientNameEdt.addTextChangedListener(new InputTextWatcher(mPatientNameEdt));
        mEntranceTimeTv.addTextChangedListener(new InputTextWatcher(mEntranceTimeTv));
        mCaseCodeEdt.addTextChangedListener(new InputTextWatcher(mCaseCodeEdt));
        mBirthdayTv.addTextChangedListener(new InputTextWatcher(mBirthdayTv));
        mContactNameEdt.addTextChangedListener(new InputTextWatcher(mContactNameEdt));
        mContactCellEdt.addTextChangedListener(new InputTextWatcher(mContactCellEdt));
        mPhoneEdt.addTextChangedListener(new InputTextWatcher(mPhoneEdt));
        mEmailEdt.addTextChangedListener(new InputTextWatcher(mEmailEdt));
        mOccupationEdt.addTextChangedListener(new InputTextWatcher(mOccupationEdt));
        mIntroducerEdt.addTextChangedListener(new InputTextWatcher(mIntroducerEdt));
        mAddressEdt.addTextChangedListener(new InputTextWatcher(mAddressEdt));

        // Besides setting the label, this turns a null gender into 0 on the record.
        setGenderTextByValue();
        // In demo mode every input is disabled, and onClose skips both validation and saving.
        if (Config.DataStatus.isDemoStatus()) {
            mPatientNameEdt.setEnabled(false);
            mEntranceTimeTv.setEnabled(false);
            mCaseCodeEdt.setEnabled(false);
            mGenderTv.setEnabled(false);
            mBirthdayTv.setEnabled(false);
            mContactNameEdt.setEnabled(false);
            mContactCellEdt.setEnabled(false);
            mPhoneEdt.setEnabled(false);
            mEmailEdt.setEnabled(false);
            mOccupationEdt.setEnabled(false);
            mIntroducerEdt.setEnabled(false);
            mAddressEdt.setEnabled(false);
        }
    }

    /**
     * 点击事件：弹出框选择时间，切换性别
     *
     * @param v
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_entrance_time:
                // The dialog gets the TextView and its current text; any text it puts on the
                // TextView reaches the record through that view's InputTextWatcher.
                new TimerSelectUtils(aty).showDialog(mEntranceTimeTv,mEntranceTimeTv.getText().toString());
                break;
            case R.id.tv_gender:
                int value = mMedicalRecord.getGender();
                // Codes step 0→1, 1→2, 2→1, so an unset gender becomes 1 on the first tap and
                // after that only alternates between 1 and 2; any other code is left as it is.
                switch (value) {
                    case 0:
                        mMedicalRecord.setGender(1);
                        break;
                    case 1:
                        mMedicalRecord.setGender(2);
                        break;
                    case 2:
                        mMedicalRecord.setGender(1);
                        break;
                }
                setGenderTextByValue();
                break;
            case R.id.tv_birthday:
                // An empty birthday opens the dialog at 1960-01-01 instead of an empty date.
                String s = TextUtils.isEmpty(mBirthdayTv.getText().toString()) ? "1960-01-01" : mBirthdayTv.getText().toString();
                new TimerSelectUtils(aty).showDialog(mBirthdayTv,s);
                break;
        }
        super.widgetClick(v);
    }


    /**
     * Maps code 0 to a blank label, 1 to 男 and 2 to 女; any other code leaves the label unchanged.
     * A null gender is first stored as 0.
     */
    private void setGenderTextByValue() {
        if (mMedicalRecord.getGender() == null) {
            mMedicalRecord.setGender(0);
        }
        int value = mMedicalRecord.getGender();
        switch (value) {
            case 0:
                mGenderTv.setText("");
                break;
            case 1:
                mGenderTv.setText("男");
                break;
            case 2:
                mGenderTv.setText("女");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // The screen closes only when onClose returns true, so a failed check keeps the user here
        // with their edits.
        if (onClose()) {
            super.onBackPressed();
        }
    }

    /**
     * Outside demo mode it checks the contact cell and the email, saves the record and returns
     * true, or returns false without saving when a check fails; in demo mode it returns true at
     * once.
     */
    private boolean onClose() {
        //检验联系电话，email是否输入符合正则
        if(!Config.DataStatus.isDemoStatus()) {
            String cell = mContactCellEdt.getText().toString();
            String email = mEmailEdt.getText().toString();
            // The || short-circuits, so the email is not checked when the cell fails; the
            // in-memory record already holds the edits either way.
            if (!RegUtil.regTelSimple(cell, this) || !RegUtil.regEmail(email, this)) return false;
            mMedicalRecordModel.insertOrReplace(mMedicalRecord);
        }
        return true;
    }

    /**
     * One instance is made per watched widget; it keeps that widget so afterTextChanged can choose
     * the record setter by the widget's id.
     */
    class InputTextWatcher implements TextWatcher {

        private TextView mTextView;

        public InputTextWatcher(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged acts, writing the full current text into the field that
            // matches the view id; gender is not handled here because widgetClick sets it
            // directly.
            switch (mTextView.getId()) {
                case R.id.edt_patient_name://您的姓名
                    mMedicalRecord.setPatientName(s.toString());
                    break;
                case R.id.tv_entrance_time://住院日期
                    mMedicalRecord.setEncounterTime(s.toString());
                    break;
                case R.id.edt_casecode://病例编号
                    mMedicalRecord.setCaseCode(s.toString());
                    break;
                case R.id.tv_birthday:
                    mMedicalRecord.setBirthday(s.toString());
                    break;
                case R.id.edt_contact_name://您的联系人
                    mMedicalRecord.setContactPersonName(s.toString());
                    break;
                case R.id.edt_contact_cell://联系人电话
                    mMedicalRecord.setCell(s.toString());
                    break;
                case R.id.edt_phone://您的电话
                    mMedicalRecord.setTel(s.toString());
                    break;
                case R.id.edt_email: //你的email
                    mMedicalRecord.setEmail(s.toString());
                    break;
                case R.id.edt_occupation: //你的职业
                    mMedicalRecord.setPatientOccupation(s.toString());
                    break;
                case R.id.edt_introducer: //介绍人
                    mMedicalRecord.setIntroducer(s.toString());
                    break;
                case R.id.edt_address:  //联系人地址
                    mMedicalRecord.setAddress(s.toString());
                    break;
                case R.id.edt_diagnose: //诊断信息
                    mMedicalRecord.setDiagnose(s.toString());
                    break;
            }
        }
    }
}
