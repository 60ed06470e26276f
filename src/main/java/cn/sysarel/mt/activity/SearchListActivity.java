/*
 * Searches stored medical records as the user types in the action bar, and shows past keywords
 * while the box is empty. Text changes call doSearch, which matches patient name, diagnosis and
 * case code with LIKE and fills lvSearchContent through fillData; clearing the text calls
 * showHistory instead. Keywords join the history through RecordHistoryUtil on Enter or when a
 * result is opened, and the history is kept in TinyDB under search_record_history. operateList
 * holds that stored list and historyList a reversed display copy, and showHistory reloads both
 * together. Touches on the lists or the root view hide the soft keyboard.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.TinyDB;
import cn.sysarel.mt.R;
import cn.sysarel.mt.adapter.IndexListAdapter;
import cn.sysarel.mt.database.dao.MedicalRecordDao;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.util.RecordHistoryUtil;

import com.andreabaccega.widget.FormEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchListActivity extends KJBaseActivity {

    private static final String TAG = "SearchListActivity";

    private ListView lvSearchContent, lvHistoryRecord;

    private TextView tvShowResult;
    private ImageView ivBack;
    private MedicalRecordModel mMedicalRecordModel;
    private PathogenesisModel mPathogenesisModel;
    private AttachmentModel mAttachmentModel;
    
    /**
     * Replaced as a whole by fillData on each search rather than edited in place.
     */
    private ArrayList<IndexListAdapter.Category> mListData = new ArrayList<>();

    private IndexListAdapter mIndexListAdapter;

    @Override
    public void setRootView()
    {
        setContentView(R.layout.activity_search_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which must already have bound lvHistoryRecord, since
        // showHistory sets its adapter and visibility.
        showHistory();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The keyword list as read from TinyDB; null until showHistory first runs, and handed to
     * RecordHistoryUtil when new keywords are recorded.
     */
    private ArrayList<String> operateList;
    
    /**
     * Reversed display copy of operateList; MyAdapter and the history click both index into it.
     */
    private ArrayList<String> historyList = new ArrayList<String>();
    
    protected void initData()
    {
        super.initData();
        
        mMedicalRecordModel = MedicalRecordModel.getInstance();
        mPathogenesisModel = PathogenesisModel.getInstance();
        mAttachmentModel = AttachmentModel.getInstance();
        
        lvSearchContent = (ListView) findViewById(R.id.lvSearchContent);
        tvShowResult = (TextView) findViewById(R.id.tvShowResult);
        lvHistoryRecord = (ListView) findViewById(R.id.lvHistoryRecord);
        View v = LayoutInflater.from(this).inflate(R.layout.item_search_history_head, null);
        
        TextView tvDelete = (TextView) v.findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clears the in-memory list and saves it empty, so the stored history is erased as
				// well as hidden.
				operateList.clear();
				TinyDB.getInstance(SearchListActivity.this).putList("search_record_history", operateList);
				lvHistoryRecord.setVisibility(View.GONE);
			}
		});
        // Added as a non-selectable header, which shifts every history row down by one position.
        lvHistoryRecord.addHeaderView(v,null,false);

        lvSearchContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                KJLoger.debug("RecordIndexActivity item click position: " + position + " id: " + id);

                Object obj = parent.getAdapter().getItem(position);
                // Only MedicalRecord items open a record; any other item the adapter returns at
                // that position is ignored.
                if (obj instanceof MedicalRecord)
                {
                    MedicalRecord record = (MedicalRecord) parent.getAdapter().getItem(position);
                    
                    // 点击搜索详情界面时，把关键字存进历史记录
					String keyword = etSearchNew.getText().toString();
					// The keyword is saved only when it is non-empty, and before opening
					// RecordBrowseActivity for the record's mid.
					if (keyword != null && !"".equals(keyword))
					{
						RecordHistoryUtil.insertDataToHistory(SearchListActivity.this, keyword, operateList);
					}
                    
                    showActivity(SearchListActivity.this, RecordBrowseActivity.getIntent(SearchListActivity.this, record.getMid()));
                }

            }
        });
        
      //点击下方，隐藏软键盘
      		setHideKeyboardWhenTouch(lvSearchContent);
      		setHideKeyboardWhenTouch(lvHistoryRecord);
      		View rootView = findViewById(R.id.rlvRoot);
      		setHideKeyboardWhenTouch(rootView);
        lvHistoryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 列表带有头部视图，位置需减一
				etSearchNew.setText(historyList.get(position - 1));
				// For example, the first history row sits at position 1 behind the header and maps
				// to historyList.get(0). Setting the text also fires the TextWatcher, which
				// searches for that keyword.
				etSearchNew.setSelection(etSearchNew.getText().length());
				lvHistoryRecord.setVisibility(View.GONE);
			}
		});
    }

    /**
     * 点击除输入法和编辑区域外，隐藏软键盘
     * 
     * @param view
     */
    private void setHideKeyboardWhenTouch(View view)
    {
        // Set up touch listener for non-text box views to hide keyboard.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // peekDecorView is null while the window has no decor yet, and then there is no
                // window token to hide the keyboard from.
                View view = getWindow().peekDecorView();
                if (view != null)
                {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work.
                return false;
            }
        });
    }

    private FormEditText etSearchNew;

    @Override
    public void setCustomActionBar()
    {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.search_actionbar_title, null);
        ivBack = (ImageView) mCustomView.findViewById(R.id.iv_menu_left);
        etSearchNew = (FormEditText) mCustomView.findViewById(R.id.etSearch);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        mActionBar.setDisplayHomeAsUpEnabled(false);

        ivBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        etSearchNew.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            	// Any non-empty trimmed text searches at once, so results follow each keystroke;
            	// the empty case is handled in afterTextChanged.
            	String keyword = etSearchNew.getText().toString().trim();
            	 Log.d(TAG, "jdoe" + keyword);
            	 if(keyword != null && !"".equals(keyword))
            	 {
            		 lvHistoryRecord.setVisibility(View.GONE);
                 	doSearch(keyword);
            	 }
               
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            	// Once the box is emptied, the result views hide and the history is reloaded and
            	// shown.
            	String keyword = etSearchNew.getText().toString().trim();
            	if(keyword == null || "".equals(keyword))
            	{
            		showHistory();
            		lvSearchContent.setVisibility(View.GONE);
            		tvShowResult.setVisibility(View.GONE);
            		lvHistoryRecord.setVisibility(View.VISIBLE);
            	}
            }
        });

        etSearchNew.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // 回车键
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Only the key-down half of Enter acts here, so one press searches once.
                    final String str = etSearchNew.getText().toString().trim();
                    if(str == null || "".equals(str))
                    {
                    	ViewInject.toastCenter(SearchListActivity.this, "请输入搜索内容");
                    	// An empty box consumes the Enter and only shows a prompt.
                    	return true;
                    }
                    lvHistoryRecord.setVisibility(View.GONE);
                    
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // 把搜索输入内容存到历史搜索记录里
                    RecordHistoryUtil.insertDataToHistory(SearchListActivity.this, str, operateList);
                    doSearch(str);
                }
                // A non-empty search still returns false, so the Enter event goes on to normal
                // handling.
                return false;
            }
        });
    }
    
    public void doSearch(String key)
	{
    	// An empty key shows the history instead of querying.
    	if(key == null || "".equals(key))
    	{
    		showHistory();
            tvShowResult.setVisibility(View.GONE);
    		lvHistoryRecord.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		lvHistoryRecord.setVisibility(View.GONE);
    		
    		KJLoger.debug("doSearch key: " + key);
			// Single quotes are stripped before the key is used, so O'Neil is searched and
			// displayed as ONeil.
			String keychar = key.replaceAll("'", "");
			// Three LIKE placeholders cover patient name, diagnosis and case code, with the newest
			// encounter first. The same %key% value is bound to each placeholder in order.
			String strWhere = "WHERE " + MedicalRecordDao.Properties.PatientName.columnName + " LIKE ? OR "
					+ MedicalRecordDao.Properties.Diagnose.columnName + " LIKE ? OR "
					+ MedicalRecordDao.Properties.CaseCode.columnName + " LIKE ? ORDER BY "
					+ MedicalRecordDao.Properties.EncounterTime.columnName + " DESC";

			List<MedicalRecord> mediaList = mMedicalRecordModel.loadMedicalRecordsByCondition(strWhere, new String[] {
					"%" + keychar + "%", "%" + keychar + "%", "%" + keychar + "%" });

			// The result line is shown whether or not anything matched; only its text and the
			// list's visibility differ.
			tvShowResult.setVisibility(View.VISIBLE);
			if (mediaList.size() > 0)
			{
				lvSearchContent.setVisibility(View.VISIBLE);
				fillData(mediaList);
			}

			else
			{
				lvSearchContent.setVisibility(View.GONE);
			}

			if (mediaList.size() > 0)
			{
				tvShowResult.setText("包含“" + keychar + "”的病历共有" + mediaList.size() + "个");
			} else
			{
				tvShowResult.setText("没有找到关于“" + keychar + "”的病历");
			}
    	}
	}

	private void fillData(List<MedicalRecord> medicalRecordList)
	{
		mListData.clear();
		// An empty input becomes a fresh empty list before buildCategory groups the records, and a
		// new adapter is set on each search.
		mListData = IndexListAdapter.Category.buildCategory(ListUtils.isListEmpty(medicalRecordList) ? new ArrayList<MedicalRecord>() : medicalRecordList);

		mIndexListAdapter = new IndexListAdapter(this, this, mListData);
		lvSearchContent.setAdapter(mIndexListAdapter);
	}
	
	private void showHistory()
	{
		// Both lists are cleared only when a previous load exists; operateList is then replaced by
		// a fresh read from TinyDB.
		if(operateList != null)
		{
			operateList.clear();
			historyList.clear();
		}
        operateList = TinyDB.getInstance(SearchListActivity.this).getList("search_record_history");
		
		if (operateList.size() > 0)
		{
			for (int i = 0; i < operateList.size(); i++)
			{
				historyList.add(operateList.get(i));
			}
			lvHistoryRecord.setVisibility(View.VISIBLE);
			// Reversing shows the stored list back to front, so its last entry is on top; the
			// adapter is then rebuilt over historyList.
			Collections.reverse(historyList);
			lvHistoryRecord.setAdapter(new MyAdapter(this));
		} else
		{
			lvHistoryRecord.setVisibility(View.GONE);
		}
	}
	
	class MyAdapter extends BaseAdapter{
		private Context mContext;
		
		
		
		public MyAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		/**
		 * Caps the rows at 10. With 15 stored keywords, the first 10 of historyList are shown,
		 * which are the last 10 stored; with 4, all 4 are shown.
		 */
		@Override
		public int getCount()
		{
			// 最多显示10条历史记录
			return historyList.size() <= 10 ? historyList.size() : 10;
		}

		@Override
		public Object getItem(int position)
		{
			
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_listview_search, null);
			TextView tvSearch_content = (TextView) view.findViewById(R.id.tvSearch_content);
			tvSearch_content.setText(historyList.get(position));
			
			return view;
		}

	}
	
	class MySearchPartListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			}
		}
		
	}
}
