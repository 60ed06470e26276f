/*
 * Edits the free-text memo of one medical record, whose id arrives in the Intent built by
 * getIntent. initData loads the record and pre-fills the editor, and the save click writes the
 * text back with insertOrReplace. In demo data mode neither the pre-fill nor the save happens, and
 * saving just closes the screen. Tapping the surrounding area focuses the editor and toggles the
 * soft keyboard.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.MedicalRecordModel;

public class RemarkAddActivity extends KJBaseActivity{

    private EditText remark_add_edt;
    private TextView add_tv;
    private MedicalRecord medicalRecord;
    private View view_empty,linRemark;
    private MedicalRecordModel mMedicalRecordModel;

    /**
     * Extra key shared by getIntent and initData; both sides use it, so the record id reaches this
     * screen.
     */
    protected static final String BUNDLE_KEY_MEDICAL_RECORD_ID = "pref_medical_record_ID";
    public static Intent getIntent(Context context, String mid) {
        Intent intent = new Intent(context, RemarkAddActivity.class);
        intent.putExtra(BUNDLE_KEY_MEDICAL_RECORD_ID, mid);
        return intent;
    }
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_remark_add);
    }
    
    @Override
    protected void initData()
    {
    	super.initData();
        mMedicalRecordModel = MedicalRecordModel.getInstance();
        remark_add_edt = (EditText) findViewById(R.id.edt_remark_content);
        add_tv = (TextView) findViewById(R.id.tv_add_remark);
        view_empty = findViewById(R.id.view_empty);
        linRemark = findViewById(R.id.linRemark);

        // Moves the initial focus onto view_empty instead of the remark field.
        view_empty.requestFocus();
        add_tv.setOnClickListener(this);
        linRemark.setOnClickListener(this);

        // The record is looked up by this id; outside demo mode its memo is read straight away, so
        // the record must exist.
        String mid = getIntent().getStringExtra(BUNDLE_KEY_MEDICAL_RECORD_ID);
        medicalRecord = mMedicalRecordModel.getMedicalRecordBymId(mid);
        if(!Config.DataStatus.isDemoStatus())
        {
        remark_add_edt.setText(medicalRecord.getOtherMemo());
        }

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
         // Reuses the registration action bar layout and only swaps in this screen's title.
         tvTitle = (TextView) mCustomView.findViewById(R.id.tvMe);
		tvTitle.setText(getResources().getString(R.string.remark_add_info));
         ivBack.setOnClickListener(this);

         mActionBar.setCustomView(mCustomView);
         mActionBar.setDisplayShowCustomEnabled(true);
         mActionBar.setDisplayHomeAsUpEnabled(false);
	}
    
    private ImageView ivBack;
    private TextView tvTitle;
    @Override
    public void onClick(View v)
    {
    	super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.linRemark:
                remark_add_edt.requestFocus(); //使EditText触发一次获取焦点事件
                String s = remark_add_edt.getText().toString(); //获取文本框内容
                // Moving the cursor to the end lets typing continue after the existing memo rather
                // than at its start.
                if (s !=  null && !"".equals(s)) {
                    remark_add_edt.setSelection(s.length()); //将光标移至文字末尾
                }
                InputMethodManager  inputManager =  (InputMethodManager)remark_add_edt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown, so repeated taps alternate.
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_add_remark:
                if(!Config.DataStatus.isDemoStatus())
                {
                String otherMore = remark_add_edt.getText().toString();
                // The edited text replaces the old memo on the loaded record, and insertOrReplace
                // stores the whole record again.
                medicalRecord.setOtherMemo(otherMore);
                mMedicalRecordModel.insertOrReplace(medicalRecord);
                ViewInject.toast(this,getResources().getString(R.string.remark_add_success));
                finish();
                }
                else
                {
                	finish();
                }
                break;
            default:
                break;
        }
    }
}
