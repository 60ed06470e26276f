/*
 * Creates a new medical record and lets the user fill it in on the browse layout with an editable
 * header. initData builds a record with ModelFactory and stores it at once, so screens started
 * with only its mid can load it. The header fields copy every change into the record through
 * InputTextWatcher, each startActivity saves the record, and each onResume reloads it by mid,
 * refreshes the diagnosis and remark texts and runs LoadDataTask for the entry list. Back deletes
 * the record if it is empty and otherwise saves it, then always finishes.
 */
package cn.sysarel.mt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.adapter.PathogensisAdapter;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.http.LoadDataTask;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.util.PathogensysTypeDialog;
import cn.sysarel.mt.util.TimerSelectUtils;
import cn.sysarel.mt.util.ViewUtils;

public class RecordBuildActivity extends KJBaseActivity {
    private static final String TAG = RecordBuildActivity.class.getName();

    @BindView(id = R.id.list_index) protected ListView mPathogenListView;

    @BindView(id = R.id.edt_patient_name) private EditText mPatientNameEdt;
    @BindView(id = R.id.edt_casecode) private EditText mCaseCodeEdt;

    @BindView(id = R.id.tv_time) private TextView mTimeTv;
    @BindView(click = true, id = R.id.tv_entrance_time) private TextView mEntranceTimeTv;

    @BindView(click = true, id = R.id.rl_diagnose) private View mDiagnoseRel;
    /**
     * Diagnosis and remark are edited in other screens and only displayed here; loadData sets both
     * from the stored record.
     */
    @BindView(id = R.id.edt_diagnose) private TextView mDiagnoseEdt;
    @BindView(click = true, id = R.id.rl_remark) private View mRemarkRel;
    @BindView(id = R.id.edt_remark) private TextView mRemarkTv;

    @BindView(click = true, id = R.id.tv_other) private TextView mOtherTv;

    @BindView(click = true, id = R.id.ll_new_pathogensis) protected LinearLayout mNewPathogenLlv;

    /**
     * Starts as the factory-built record and is replaced by each reload in loadData and by each
     * successful LoadDataTask result.
     */
    private MedicalRecord mMedicalRecord;
    protected PathogensisAdapter mAdapter;
    private MedicalRecordModel mMedicalRecordModel;
    protected PathogensysTypeDialog mNewPathogensisDalog;
    private PathogenesisModel mPathogenesisModel;

    @Override
    public void setRootView() {
        // Same layout as RecordBrowseActivity, but the header added to the list holds the input
        // fields.
        setContentView(R.layout.activity_record_browse);
        mPathogenListView = (ListView) findViewById(R.id.list_index);
        View listHeadView = LayoutInflater.from(this).inflate(
                R.layout.include_newrecord_head, null);
        mPathogenListView.addHeaderView(listHeadView);
    }

    @Override
    protected void initData() {
        super.initData();
        mMedicalRecordModel = MedicalRecordModel.getInstance();
        mPathogenesisModel = PathogenesisModel.getInstance();
        mMedicalRecord = ModelFactory.buildMedicalRecord(getApplicationContext());
        // Stored immediately so DiagnoseAddActivity and the other screens given only the mid, as
        // well as loadData's lookup, can find the record.
        mMedicalRecordModel.insertOrReplace(mMedicalRecord);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        // Watchers are added before the encounter time is set, so that initial value passes
        // through afterTextChanged and is written back to the record unchanged.
        mPatientNameEdt.addTextChangedListener(new InputTextWatcher(mPatientNameEdt));
        mDiagnoseEdt.addTextChangedListener(new InputTextWatcher(mDiagnoseEdt));
        mEntranceTimeTv.addTextChangedListener(new InputTextWatcher(mEntranceTimeTv));
        mCaseCodeEdt.addTextChangedListener(new InputTextWatcher(mCaseCodeEdt));

        mEntranceTimeTv.setText(mMedicalRecord.getEncounterTime());

        mPathogenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    Pathogenesis pathogenesis = (Pathogenesis) parent.getAdapter().getItem(position);
                    if (pathogenesis != null) {
                        pathogenesis.setMedicalRecord(mMedicalRecord);
                        // Entries are always opened with true here, unlike the browse screen in
                        // demo status.
                        showActivity(RecordBuildActivity.this, PathogensisActivity.getIntent(RecordBuildActivity.this, pathogenesis, true));
                    }
                }
            }
        });
        setDeleteOption();
    }

    protected void renderWidget() {
        if (mAdapter == null || ListUtils.isListEmpty(mMedicalRecord.getPathogenesisList())) {
            mAdapter = new PathogensisAdapter(RecordBuildActivity.this, mMedicalRecord);
            mPathogenListView.setAdapter(mAdapter);
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_new_pathogensis://新增疾病病程
                showPathogensisTypeDialog();
                break;
            case R.id.tv_entrance_time: {
                // The picker starts from the time currently shown; any value later set into
                // mEntranceTimeTv reaches the record through its watcher.
                new TimerSelectUtils(aty).showDialog(mEntranceTimeTv, mEntranceTimeTv.getText().toString());
                break;
            }
            case R.id.rl_diagnose:
                showActivity(RecordBuildActivity.this, DiagnoseAddActivity.getIntent(RecordBuildActivity.this, mMedicalRecord.getMid()));
                break;
            case R.id.rl_remark:
                showActivity(RecordBuildActivity.this, RemarkAddActivity.getIntent(RecordBuildActivity.this, mMedicalRecord.getMid()));
                break;
            case R.id.tv_other:
                showActivity(RecordBuildActivity.this, RecordMoreInfoActivity.getIntent(RecordBuildActivity.this, mMedicalRecord.getMid(), false));
                break;
        }
        super.widgetClick(v);
    }

    @Override
    protected void onResume() {
        // Dismisses a leftover type dialog, reloads the record, then calls checkDataStatus.
        super.onResume();
        if (mNewPathogensisDalog != null) {
            mNewPathogensisDalog.dismiss();
        }
        loadData();
        Config.DataStatus.checkDataStatus();
    }

    private void loadData() {
        // Re-reading by mid replaces the in-memory object; typed fields survive because onStage
        // saved them when the other screen was started. Setting mDiagnoseEdt then fires its
        // watcher, which writes the same value back.
        mMedicalRecord = mMedicalRecordModel.getMedicalRecordBymId(mMedicalRecord.getMid());
        mDiagnoseEdt.setText(mMedicalRecord.getDiagnose());
        mRemarkTv.setText(mMedicalRecord.getOtherMemo());

        // The record's entry list is reset before LoadDataTask runs on it, and the callback
        // renders whether or not loading succeeded.
        mMedicalRecord.resetPathogenesisList();
        LoadDataTask loadTask = new LoadDataTask(mMedicalRecord, mMedicalRecordModel);
        loadTask.execute();
        loadTask.setOnLoadSuccess(new LoadDataTask.OnLoadSuccess() {
            @Override
            public void loadData(boolean _success, MedicalRecord result) {
                if (_success) {
                    mMedicalRecord = result;
                }
                renderWidget();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onClose();
        super.onBackPressed();
    }

    private void onClose() {
        // Unlike the browse screen this runs in every data status and always finishes; only the
        // non-empty save shows the success toast.
        mMedicalRecord.resetPathogenesisList();
        if (mMedicalRecord.isEmpty()) {
            mMedicalRecordModel.deleteMedicalRecord(mMedicalRecord);
        } else {
            mMedicalRecordModel.insertOrReplace(mMedicalRecord);
            ViewInject.toastCenter(this, getResources().getString(R.string.toast_save_success));
        }

        finish();
    }

    private void setDeleteOption() {
        mPathogenListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    final Pathogenesis pathogenesis = (Pathogenesis) parent.getAdapter().getItem(position);
                    if (pathogenesis != null) {// 判断删除决定因素
                        ViewUtils.getCommonDialog(RecordBuildActivity.this, "是否删除病程", "确定", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the entry from the in-memory list, deletes it from
                                // storage with its cascade, then refreshes the rows.
                                mMedicalRecord.getPathogenesisList().remove(pathogenesis);
                                mPathogenesisModel.deletePathogenesisCascade(pathogenesis);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                return true;
            }
        });
    }

    /**
     * Writes the current record so other screens reading by mid see the latest field values.
     */
    private void onStage() {
        mMedicalRecordModel.insertOrReplace(mMedicalRecord);
    }

    private void showPathogensisTypeDialog(){
        mNewPathogensisDalog = new PathogensysTypeDialog(RecordBuildActivity.this, RecordBuildActivity.this, mMedicalRecord, R.style.DialogSlideAnim);
        mNewPathogensisDalog.show();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch through startActivity or startActivityForResult saves the record
        // afterwards; the new screen is created after this call returns on the main thread, so the
        // save is done before it reads the record.
        super.startActivity(intent);
        onStage();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        onStage();
    }

    /**
     * Routes text changes into the record by the watched view's id; only afterTextChanged acts,
     * ids other than the four cases are ignored, and the remark view has no watcher.
     */
    class InputTextWatcher implements TextWatcher {
        private TextView mTextView;

        public InputTextWatcher(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            switch (mTextView.getId()) {
                case R.id.edt_diagnose:
                    mMedicalRecord.setDiagnose(s.toString());
                    break;
                case R.id.edt_patient_name:
                    mMedicalRecord.setPatientName(s.toString());
                    break;
                case R.id.tv_entrance_time:
                    mMedicalRecord.setEncounterTime(s.toString());
                    break;
                case R.id.edt_casecode:
                    mMedicalRecord.setCaseCode(s.toString());
                    break;
            }
        }
    }

}
