/*
 * Lets the user pick one name from a list on a spinner wheel at the bottom of the screen and
 * reports the choice through OnResultChange. The wheel's adapter reads mPathonsisList on every
 * call, so replacing that list and setting the adapter again redraws the new items. selectItem
 * starts from the constructor, follows finished scrolls and is reported when Complete is tapped.
 * Edit opens an editing screen for result, and refreshData either reloads the list or reports a
 * given name directly and closes.
 */
package cn.sysarel.mt.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.R;
import cn.sysarel.mt.activity.CourseDiseaseItemizedActivity;
import cn.sysarel.mt.model.PathogenesisTypeModel;

import java.util.List;

public class PathogensysTypeWeelDialog extends Dialog {

    private Context mContext;
    private BaseActivity mActivity;
    private AbstractWheel pathonsisWheel; 
    private List<String> mPathonsisList;
    private String selectItem;
    private MyAdapter adapter;
    /**
     * Must be set through setOnResultChange before Complete is tapped or refreshData gets a name,
     * since both call it without a null check.
     */
    private OnResultChange onResultChange;

    public PathogensysTypeWeelDialog(BaseActivity activity, Context context,
            List<String> pathonsisList, String selectItem, int theme) {

        super(context, theme);
        mActivity = activity;
        mContext = context;
        this.mPathonsisList = pathonsisList;
        this.selectItem = selectItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_pathogensis_wheelview, null);
        
        pathonsisWheel = (AbstractWheel) view.findViewById(R.id.wheel_pathogensis);
        TextView tvEdit = (TextView) view.findViewById(R.id.tv_edit);
        TextView tvComplete = (TextView) view.findViewById(R.id.tv_complete);
        adapter = new MyAdapter(mContext);
        pathonsisWheel.setViewAdapter(adapter);
        // getIndexItem calls equals on selectItem, so the selectItem passed to the constructor
        // must not be null.
        pathonsisWheel.setCurrentItem(getIndexItem(selectItem));
        setContentView(view);
        
        pathonsisWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
			
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				// Besides refreshData, selectItem changes only when scrolling finishes. Without a
				// scroll or refresh, Complete reports the value passed to the constructor, even one
				// not in the list.
				int index = pathonsisWheel.getCurrentItem();
				selectItem = mPathonsisList.get(index);
			}
		});
        
        tvComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	UmengWrapper.onEvent(AppContext.getInstance(), "ClickModifyCaseTypeBtn");
            	onResultChange.onResultChangeMethod(true, selectItem);
                dismiss();
            }
        });

        // The editing screen is started from mActivity, so its result goes to that activity rather
        // than to this dialog, which is not dismissed here.
        tvEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	UmengWrapper.onEvent(AppContext.getInstance(), "ClickCaseTypeEditBtn");
        		Intent i = new Intent(mContext, CourseDiseaseItemizedActivity.class);
        		mActivity.startActivityForResult(i, 0);
            }
        });

        // Full width, bottom aligned and lightly dimmed behind; the height comes from the inflated
        // layout.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.2f;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
    }

	/**
	 * Returns the position of the first entry equal to str, or 0 when none matches, so an unknown
	 * name shows the first item.
	 */
	private int getIndexItem(String str) {
		int index = 0;
		for (int i=0;i<mPathonsisList.size();i++){
			if(str.equals(mPathonsisList.get(i))){
				return i;
			}
		}
		return index;
	}
	
	/**
	 * Each row inflates item_wheelview and puts the name into tvShow; the count and texts come
	 * straight from mPathonsisList.
	 */
	class MyAdapter extends AbstractWheelTextAdapter{
		protected MyAdapter(Context context) {
			super(context, R.layout.item_wheelview, NO_RESOURCE);
			setItemTextResource(R.id.tvShow);
		}
		@Override
		public int getItemsCount() {
			return mPathonsisList.size();
		}
		@Override
		protected CharSequence getItemText(int index) {
			return mPathonsisList.get(index);
		}
		
	}
	
	public void setOnResultChange(OnResultChange result) {
		onResultChange = result;
	}

	public interface OnResultChange {
		public void onResultChangeMethod(boolean addResult, String item);
	}

	/**
	 * Requires onCreate to have run, since it uses pathonsisWheel. An empty chooseData reloads the
	 * list from PathogenesisTypeModel and keeps the wheel on the current name if it is still
	 * present, else on the first item; any other value is stored and reported, and the dialog
	 * closes.
	 */
	public void refreshData(String chooseData) {
		if("".equals(chooseData)){
			mPathonsisList = PathogenesisTypeModel.getInstance().getData();
			pathonsisWheel.setViewAdapter(adapter);
			pathonsisWheel.setCurrentItem(getIndexItem(selectItem));
			// Complete then reports the item the wheel shows, also when selectItem was removed.
			if (!mPathonsisList.isEmpty()) {
				selectItem = mPathonsisList.get(pathonsisWheel.getCurrentItem());
			}
		}else{
			selectItem=chooseData;
			onResultChange.onResultChangeMethod(true, chooseData);
			dismiss();
		}
		
	}
}
