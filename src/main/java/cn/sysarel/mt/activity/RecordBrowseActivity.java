/*
 * Displays one stored medical record and its list of Pathogenesis entries, found by the mid passed
 * in the launching intent. initData resolves the record, taking the demo record from ModelFactory
 * when in demo status, and every onResume runs LoadDataTask and then renderWidget, which fills the
 * header texts and the list adapter. Header clicks open editing screens that receive only the mid,
 * so their edits show after the reload on return. Outside demo status a long press deletes an
 * entry, and leaving through back deletes an empty record or saves a non-empty one.
 */
package cn.sysarel.mt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.BindView;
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
import cn.sysarel.mt.util.UmengWrapper;
import cn.sysarel.mt.util.ViewUtils;

public class RecordBrowseActivity extends KJBaseActivity {
    protected static final String TAG = RecordBrowseActivity.class.getSimpleName();
    /**
     * Extra key written by getIntent and read back in initData; it carries the record's mid
     * string.
     */
    protected static final String BUNDLE_KEY_MEDICAL_RECORD = "pref_medical_record";
    @BindView(id = R.id.list_index)
    protected ListView mPathogenListView;
    @BindView(id = R.id.tv_case_code)
    protected TextView mCaseCodeTv;
    @BindView(click = true, id = R.id.iv_menu_back)
    protected ImageView mMenuBackIv;
    @BindView(click = true, id = R.id.iv_menu_delete)
    protected ImageView mMenuDelIv;
    @BindView(click = true, id = R.id.llv_record_info)
    protected LinearLayout mRecordInfoLlv;
    @BindView(click = true, id = R.id.linDiagnose)
    protected LinearLayout mLinDiagnose;
    @BindView(click = true, id = R.id.linRemark)
    protected LinearLayout mLinRemark;
    @BindView(id = R.id.tv_diagnose)
    protected TextView mDiagnoseTv;
    @BindView(id = R.id.tv_remark)
    protected TextView mReMarkTv;
    @BindView(id = R.id.tv_name)
    protected TextView mNameTv;
    @BindView(click = true, id = R.id.ll_new_pathogensis)
    protected LinearLayout mNewPathogenLlv;
    @BindView(id = R.id.tv_entrance_time)
    protected TextView mEntranceTimeTv;
    /**
     * Replaced in initData and again by each successful load; the render, click and close handlers
     * all read whichever object it holds at that moment.
     */
    protected MedicalRecord mMedicalRecord;
    protected PathogensisAdapter mAdapter;
    protected PathogensysTypeDialog mNewPathogensisDalog;
    private MedicalRecordModel mMedicalRecordModel;
    private PathogenesisModel mPathogenesisModel;
    private String mid;

    //记录当前点击时间
    private long currentTime = 0;

    /**
     * The mid is the only state passed to this screen; everything else is read from the models in
     * initData.
     */
    public static Intent getIntent(Context context, String mid) {
        Intent intent = new Intent(context, RecordBrowseActivity.class);
        intent.putExtra(BUNDLE_KEY_MEDICAL_RECORD, mid);
        return intent;
    }

    @Override
    protected void setCustomActionBar() {
        // After the base setup, the inherited right-side text view is relabelled and shown as an
        // export button that opens RecordExportInfoActivity.
        super.setCustomActionBar();

        mRightTv.setText(R.string.export);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(RecordBrowseActivity.this, RecordExportInfoActivity.class);
            }
        });
    }


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_record_browse);
        // The list is looked up here, before any adapter is set, so the header with the record
        // fields can be added first; the header takes list position 0, and for it the wrapping
        // adapter's getItem returns null, which both item handlers skip.
        mPathogenListView = (ListView) findViewById(R.id.list_index);
        View listHeadView = LayoutInflater.from(this).inflate(R.layout.include_browse_record_head, null);
        mPathogenListView.addHeaderView(listHeadView);
    }

    @Override
    protected void initData() {
        super.initData();
        mid = getIntent().getStringExtra(BUNDLE_KEY_MEDICAL_RECORD);
        mMedicalRecordModel = MedicalRecordModel.getInstance();
        mPathogenesisModel = PathogenesisModel.getInstance();
        // In demo status the built-in demo record is used unless the mid belongs to another
        // record: a mid that differs from the demo record's and is found in the database switches
        // to the stored record, while one that is not found keeps the demo record.
        if (Config.DataStatus.isDemoStatus()) {
            UmengWrapper.onEvent(RecordBrowseActivity.this, "LookMockDisease");
            mMedicalRecord = ModelFactory.buildDemoMedicalRecord(getApplicationContext());
            if (!mMedicalRecord.getMid().equals(mid)) {
                // 当mMedicalRecord在模拟数据库中不存在，去正式数据库中查询
                MedicalRecord storedRecord = mMedicalRecordModel.getMedicalRecordBymId(mid);
                if (storedRecord != null) {
                    mMedicalRecord = storedRecord;
                }
            }
        } else {
            // Outside demo status the record comes only from the model lookup by mid.
            mMedicalRecord = mMedicalRecordModel.getMedicalRecordBymId(mid);
        }

    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mPathogenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter stays null until the first renderWidget, so clicks that arrive before
                // the first load do nothing.
                if (mAdapter != null) {
                    Pathogenesis pathogenesis = (Pathogenesis) parent.getAdapter().getItem(position);
                    if (pathogenesis != null) {
                        // The entry gets a back reference to this record before it is handed on;
                        // the last argument is false in demo status and true otherwise.
                        pathogenesis.setMedicalRecord(mMedicalRecord);
                        showActivity(RecordBrowseActivity.this, PathogensisActivity.getIntent(RecordBrowseActivity.this, pathogenesis, !Config.DataStatus.isDemoStatus()));
                    }
                }
            }
        });

        // Deleting entries by long press is only wired up outside demo status.
        if (!Config.DataStatus.isDemoStatus()) {
            setDeleteOption();
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_new_pathogensis://新增疾病病程
            {
                if (!Config.DataStatus.isDemoStatus()) {
                    // Guards against repeated taps within one second: a tap at 10,000 ms opens the
                    // dialog and stores 10,000, a tap at 10,600 gives 600 and is ignored, and one
                    // at 11,000 gives 1,000 and opens it again; the initial 0 always lets the
                    // first tap through.
                    if (System.currentTimeMillis() - currentTime >= 1000) {
                        showPathogensisTypeDialog();
                        currentTime = System.currentTimeMillis();
                    }
                } else {
                    UmengWrapper.onEvent(RecordBrowseActivity.this, "ClickAddDiseaseCourseBtnWithMock");
                    // In demo status no entry is added; a confirmation dialog instead offers to
                    // move on to RecordBuildActivity to create a real record.
                    ViewUtils.getCommonDialog(RecordBrowseActivity.this, getResources().getString(R.string.create_mention), getString(R.string.create_record), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UmengWrapper.onEvent(RecordBrowseActivity.this, "ClickAddDiseaseBtnWithMock");
                            skipActivity(RecordBrowseActivity.this, RecordBuildActivity.class);
                        }
                    });
                }
                break;
            }
            case R.id.linRemark:
                // Each editing screen receives only the mid and reads the record itself; onResume
                // reloads the record afterwards so the changes appear here.
                showActivity(RecordBrowseActivity.this, RemarkAddActivity.getIntent(RecordBrowseActivity.this, mMedicalRecord.getMid()));
                break;
            case R.id.llv_record_info:
                // The same screen is opened from two places, with true here and false for
                // tv_other.
                showActivity(RecordBrowseActivity.this, RecordMoreInfoActivity.getIntent(RecordBrowseActivity.this, mMedicalRecord.getMid(), true));
                break;
            case R.id.linDiagnose:
                showActivity(RecordBrowseActivity.this, DiagnoseAddActivity.getIntent(RecordBrowseActivity.this, mMedicalRecord.getMid()));
                break;
            case R.id.tv_other:
                showActivity(RecordBrowseActivity.this, RecordMoreInfoActivity.getIntent(RecordBrowseActivity.this, mMedicalRecord.getMid(), false));
                break;
            case R.id.ll_title:
                mNewPathogensisDalog.dismiss();
                break;
        }
        // Every click is handed to the base class after the local cases run.
        super.widgetClick(v);
    }

    private void showPathogensisTypeDialog() {
        // A new dialog is built for each request and kept in the field so onResume can dismiss it.
        mNewPathogensisDalog = new PathogensysTypeDialog(this, this, mMedicalRecord, R.style.DialogSlideAnim);
        mNewPathogensisDalog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from any other screen dismisses a type dialog left open and reloads, so edits
        // made elsewhere show up.
        if (mNewPathogensisDalog != null) {
            mNewPathogensisDalog.dismiss();
        }
        loadData();
    }

    protected void loadData() {
        // The task works on the current record and model; its callback takes the result only on
        // success but renders in both cases, keeping the previous record when loading fails.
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


    protected void renderWidget() {
        KJLoger.debug("mEntranceTimeTv: " + mEntranceTimeTv);
        KJLoger.debug("mMedicalRecord: " + mMedicalRecord);
        KJLoger.debug("mMedicalRecord.getEncounterTime(): " + mMedicalRecord.getEncounterTime());
        // The encounter time is inserted into a formatted string resource.
        mEntranceTimeTv.setText(getResources().getString(R.string.time_entrance_with_text, mMedicalRecord.getEncounterTime()));
        // Each field goes through setText, which swaps an empty value for the empty placeholder
        // shown in the grey colour.
        setText(mNameTv, mMedicalRecord.getPatientName(), R.color.text_blue, R.color.text_gray_b4);
        setText(mCaseCodeTv, mMedicalRecord.getCaseCode(), R.color.txtblack, R.color.text_gray_b4);
        setText(mDiagnoseTv, mMedicalRecord.getDiagnose(), R.color.txtblack, R.color.text_gray_b4);
        setText(mReMarkTv, mMedicalRecord.getOtherMemo(), R.color.txtblack, R.color.text_gray_b4);
        float fontSize;
        // An empty patient name selects the smaller text dimension, a filled one the regular
        // dimension.
        if (TextUtils.isEmpty((mMedicalRecord.getPatientName()))) {
            fontSize = getResources().getDimensionPixelSize(R.dimen.case_content_size_small);
        } else {
            fontSize = getResources().getDimensionPixelSize(R.dimen.case_content_size);
        }
        // getDimensionPixelSize returns pixels, so dividing by scaledDensity turns them back into
        // sp for the SP unit; for example 42 px at a scaledDensity of 3.0 becomes 14 sp, which is
        // drawn again as 42 px.
        mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (fontSize / getResources().getDisplayMetrics().scaledDensity));
        // A new adapter is built from the record when none exists yet or the entry list is empty;
        // otherwise the existing adapter is told its data changed.
        if (mAdapter == null || ListUtils.isListEmpty(mMedicalRecord.getPathogenesisList())) {
            mAdapter = new PathogensisAdapter(RecordBrowseActivity.this, mMedicalRecord);
            mPathogenListView.setAdapter(mAdapter);
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows text in textColor, or the empty string resource in emptyColor when text is null or
     * empty; both colours are resource ids resolved here.
     */
    private void setText(TextView textView, String text, int textColor, int emptyColor) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setTextColor(getResources().getColor(textColor));
        } else {
            textView.setText(getResources().getString(R.string.empty));
            textView.setTextColor(getResources().getColor(emptyColor));
        }
    }

    private void setDeleteOption() {
        // Returning true consumes the long press, so the item click handler does not also open the
        // entry.
        mPathogenListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    final Pathogenesis pathogenesis = (Pathogenesis) parent.getAdapter().getItem(position);
                    if (pathogenesis != null) {// 判断删除决定因素
                        ViewUtils.getCommonDialog(RecordBrowseActivity.this, "是否删除病程", "确定", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry leaves the in-memory list before notifyDataSetChanged
                                // so its row disappears, while deletePathogenesisCascade removes
                                // it from storage.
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

    @Override
    public void onBackPressed() {

        // Runs before the base back handling so the record is written or deleted first.
        onClose();
        super.onBackPressed();
    }

    protected void onClose() {
        if (!Config.DataStatus.isDemoStatus()) {
            // Outside demo status a record whose isEmpty is true is deleted, any other is saved,
            // and the screen finishes; in demo status nothing is stored and leaving is left to
            // super.onBackPressed.
            if (mMedicalRecord.isEmpty()) {
                mMedicalRecordModel.deleteMedicalRecord(mMedicalRecord);
            } else {
                mMedicalRecordModel.insertOrReplace(mMedicalRecord);
            }
            finish();
        }
    }
}
