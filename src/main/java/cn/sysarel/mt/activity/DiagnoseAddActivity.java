/*
 * Edits the diagnosis list of one medical record, found by the id carried in the launching intent.
 * The stored diagnose text is split on newlines into listResult, which the rows in mDiagnoseLv
 * show and edit in place, and the add button appends the input box text. Row edits reach
 * listResult through MyFocusListener when a row loses focus. onPause moves focus away first, so
 * that happens before onStage writes the list to the record and to the input history. In demo
 * status the list holds one fixed entry, the add button does nothing and nothing is saved.
 */
package cn.sysarel.mt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.TinyDB;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.util.RecordHistoryUtil;
import cn.sysarel.mt.view.CustomLinearLayout;
import cn.sysarel.mt.view.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiagnoseAddActivity extends KJBaseActivity {

	@BindView(id = R.id.scoll_content, click = false)
	protected ScrollView scoll_content;
	@BindView(id = R.id.edt_diagnose, click = false)
	protected MyAutoCompleteTextView mDiagnoseEdtView;
	@BindView(id = R.id.tv_add_diagnose, click = true)
	protected TextView mDiagnoseTv;
	@BindView(id = R.id.lv_diagnose_show, click = false)
	protected CustomLinearLayout mDiagnoseLv;

	@BindView(id = R.id.linMain)
	protected RelativeLayout rlMain;
	@BindView(id = R.id.linFocus)
	protected LinearLayout linFocus;

	/**
	 * Intent extra key for the record id read in initData.
	 */
	protected static final String BUNDLE_KEY_DIAGNOSE = "bundle_key_diagnose";
	/**
	 * Diagnosis entries in display order; the adapter, the focus listener and onStage all work on
	 * this one list.
	 */
	private List<String> listResult;
	private MyAdapter adapter;
	private MedicalRecordModel mMedicalRecordModel;
	private MedicalRecord mMedicalRecord;
	/**
	 * Stored input history; initData reverses it in place when it is not empty, and that reversed
	 * list is what onStage passes on.
	 */
	private ArrayList<String> historyList;
	/**
	 * Text of the last row to gain focus, shared by all rows; a row's focus loss compares against
	 * it to tell whether the text changed.
	 */
	private String textOnFocus;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs 200 ms after onResume. Only when there are no entries yet does it open the
			// suggestion list, focus the input and raise the keyboard.
			if (ListUtils.isListEmpty(listResult)) {
				mDiagnoseEdtView.show();
				mDiagnoseEdtView.requestFocus();
				final InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 输入法管理器
				inputmanger.showSoftInput(mDiagnoseEdtView, 0);
			}
		}

	};

	/**
	 * Static helper, distinct from the Activity's own getIntent(); the no-argument getIntent()
	 * call in initData reads the launching intent.
	 */
	public static Intent getIntent(Context context, String mid) {
		Intent intent = new Intent(context, DiagnoseAddActivity.class);
		intent.putExtra(BUNDLE_KEY_DIAGNOSE, mid);
		return intent;
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_diagnose_add);
	}

	@Override
	protected void initData() {
		super.initData();
		mMedicalRecordModel = MedicalRecordModel.getInstance();

		historyList = TinyDB.getInstance(this)
				.getList("diagnose_record_history");
		ArrayList<String> arrString;
		// With history, suggestions come from getUniqueList over the history and
		// AppContext.listData, called before the history is reversed. The reversed history then
		// becomes the input's empty-state data. Without history, only AppContext.listData is
		// offered.
		if (historyList.size() > 0) {
			arrString = RecordHistoryUtil.getUniqueList(historyList,
					AppContext.listData);
			Collections.reverse(historyList);
			mDiagnoseEdtView.setEmptyData(historyList);
		} else {
			arrString = AppContext.listData;
		}
		mDiagnoseEdtView.setMemoryData(arrString);

		listResult = new ArrayList<String>();
		String mid = getIntent().getStringExtra(BUNDLE_KEY_DIAGNOSE);

		mMedicalRecord = mMedicalRecordModel.getMedicalRecordBymId(mid);
		if (!Config.DataStatus.isDemoStatus()) {
			String diagnose = mMedicalRecord.getDiagnose();
			if (diagnose != null && !"".equals(diagnose)) {
				// One entry per line: "A\nB" gives [A, B], and "A\n\nB" gives [A, "", B], because
				// split keeps inner empty strings.
				String[] diagnoseArr = diagnose.split("\n");
				for (int i = 0; i < diagnoseArr.length; i++) {
					listResult.add(diagnoseArr[i]);
				}
			}
		} else {
			listResult.add("后循环缺血");
		}

		mDiagnoseEdtView.setFatherRelativeLayouyt(rlMain);
		mDiagnoseEdtView
				.setOnTextColorChange(new MyAutoCompleteTextView.OnTextColor() {
					@Override
					public void onTextColorChange(boolean isHaveText) {
						if (isHaveText) {
							mDiagnoseTv.setTextColor(getResources().getColor(
									R.color.blue_normal));
						} else {
							mDiagnoseTv.setTextColor(getResources().getColor(
									R.color.txt_gray_96));
						}
					}
				});

		adapter = new MyAdapter(listResult, this);
		mDiagnoseLv.setCustomAdapter(adapter);

		// Any touch on the scroll area hides the keyboard; returning false lets the scroll view
		// still handle the touch.
		scoll_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 输入法管理器
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});

	}

	@Override
	protected void initWidget() {
		super.initWidget();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.tv_add_diagnose:
			if (!Config.DataStatus.isDemoStatus()) {
				String fetchDiagnose = mDiagnoseEdtView.getText().toString()
						.trim();
				// Blank or whitespace-only input adds nothing, but the rows below are still
				// rebuilt.
				if (fetchDiagnose != null && !"".equals(fetchDiagnose)) {
					listResult.add(fetchDiagnose);
					mDiagnoseEdtView.clearText();
				}
				// Rows are rebuilt from scratch over the same listResult, so the new entry gets a
				// row whose tag matches its position.
				mDiagnoseLv.removeAllViews();
				adapter = new MyAdapter(listResult, this);
				mDiagnoseLv.setCustomAdapter(adapter);
			}
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Taking focus away from a row fires its focus-loss callback, which writes the row's text
		// into listResult before onStage reads it.
		linFocus.requestFocus();
		if (!Config.DataStatus.isDemoStatus()) {
			onStage();
		}
	}

	class MyAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Position of the row last released by a touch, -1 before any touch; getView gives that
		 * row focus again when rows are drawn.
		 */
		private int index = -1;
		private LayoutInflater mInflater;
		private List<String> list;

		public MyAdapter(List<String> list, Context context) {
			this.list = list;
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_listview_diagnose,
						null);
				holder.edtDiagnose = (EditText) convertView
						.findViewById(R.id.edt_item_diagnose);
				// The tag is set only when the view is inflated; the touch and focus listeners
				// take the row's position from it.
				holder.edtDiagnose.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.edtDiagnose.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 获取当前编辑的position
						index = (Integer) v.getTag();
					}
					return false;
				}
			});
			// Without this listener, demo rows never change listResult.
			if (!Config.DataStatus.isDemoStatus()) {
				holder.edtDiagnose.setOnFocusChangeListener(new MyFocusListener(
						holder.edtDiagnose));
			}
			holder.edtDiagnose.setText(list.get(position));

			if (index != -1) {
				if (index == position) {
					holder.edtDiagnose.requestFocus();
				}
			}
			return convertView;
		}

		class ViewHolder {
			private EditText edtDiagnose;

		}
	}

	class MyFocusListener implements View.OnFocusChangeListener {
		private EditText edtTextContent;

		public MyFocusListener(EditText edtTextContent) {
			this.edtTextContent = edtTextContent;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus loss, non-empty text that differs from the text at focus gain replaces the
			// entry at the tagged position. Empty text deletes the entry and redraws all rows. On
			// focus gain, the current text is kept in textOnFocus for that comparison.
			if (!hasFocus) {
				int positions = (Integer) edtTextContent.getTag();
				String content = edtTextContent.getText().toString();
				if (content != null && !"".equals(content.toString())) {
					if (!content.equals(textOnFocus)) {
						// The entry stays at the same position, so later rows keep valid tags and
						// no rebuild is needed.
						listResult.remove(positions);
						listResult.add(positions, content.toString());
					}
				} else {
					// Removal shifts later entries down by one: removing index 1 of [A, B, C] puts
					// C at index 1. So all rows are rebuilt to get fresh tags.
					listResult.remove(positions);
					mDiagnoseLv.removeAllViews();
					MyAdapter adapter = new MyAdapter(listResult,
							DiagnoseAddActivity.this);
					mDiagnoseLv.setCustomAdapter(adapter);
				}
			} else {
				textOnFocus = edtTextContent.getText().toString();
			}
		}
	}

	/**
	 * 保存修改的数据
	 */
	private void onStage() {
		// Text still left in the input box counts as one more entry. The whole list is then
		// written to the record and to the history; the text stays in the box, so it is added to
		// a copy, not to listResult, and a later pause does not add it again.
		List<String> diagnoseList = new ArrayList<String>(listResult);
		String fetchDiagnose = mDiagnoseEdtView.getText().toString().trim();
		if (fetchDiagnose != null && !"".equals(fetchDiagnose)) {
			diagnoseList.add(fetchDiagnose);
		}
		// The stored string is built by RecordHistoryUtil from the copy and set on the record
		// object here.
		String diagnose = RecordHistoryUtil.getDiagnose(diagnoseList);
		mMedicalRecord.setDiagnose(diagnose);
		RecordHistoryUtil.insertDiagnoseDataToHistory(this, diagnoseList,
				historyList);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
