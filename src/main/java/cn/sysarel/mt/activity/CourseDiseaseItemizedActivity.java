/*
 * Shows the type strings held by PathogenesisTypeModel in a grid and hands the picked one back to
 * the caller with result code 2 under the key activity_result_key_image_list. The action bar
 * button toggles edit mode through the adapter's setClear flag. onResume rebuilds the adapter from
 * freshly read data and turns edit mode off. While edit mode is on, taps on data cells return
 * nothing; a tap on the cell just past the data opens AddCourseDiseaseItemized. Leaving by the
 * return button or the back key returns an empty string with the same code.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.R;
import cn.sysarel.mt.adapter.CourseDiseaseItemizedAdapter;
import cn.sysarel.mt.model.PathogenesisTypeModel;
import cn.sysarel.mt.util.UmengWrapper;

import java.util.List;

public class CourseDiseaseItemizedActivity extends KJBaseActivity {
	private CourseDiseaseItemizedAdapter mTypeGridAdapter;
	private int mImageSpacing;
	private GridView gridView;
	/**
	 * True while edit mode is on; the button label and the adapter's clear flag follow it, and
	 * item clicks check it.
	 */
	private boolean isState = false;
	private TextView tvDelete;

	@Override
	public void setRootView() {
		setContentView(R.layout.ui_course_disease_itemized);
	}

	@Override
	protected void initData() {
		mImageSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_spacing);
		gridView = (GridView) findViewById(R.id.CourseDiseaseGridView);
		gridView.setOnItemClickListener(new onItemCourseDefault());

	}

	@Override
	protected void setCustomActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_course_disease_itemized, null);
		TextView tvReturn = (TextView) mCustomView.findViewById(R.id.tv_return);
		tvDelete = (TextView) mCustomView.findViewById(R.id.tvRegister);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		/**
		 * 编辑按钮
		 */
		tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isState) {
					isState = true;
					tvDelete.setText("完成");
					mTypeGridAdapter.setClear(true);
				} else {
					isState = false;
					tvDelete.setText(getString(R.string.delete));
					mTypeGridAdapter.setClear(false);
				}
				// Redraw so the cells pick up the new clear flag.
				mTypeGridAdapter.notifyDataSetChanged();
			}
		});
		tvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// An empty string under the same key as a real selection, so the caller gets code
				// 2 whichever way the screen closes.
				resultIntent.putExtra(
						"activity_result_key_image_list", "");
				CourseDiseaseItemizedActivity.this.setResult(
						2,
						resultIntent);
				finish();
			}
		});

	}

	/**
	 * 病程类型
	 * 
	 * @return
	 */
	private List<String> loadData() {
		KJLoger.debug("PathogensisTypeView.loadData()");
		return PathogenesisTypeModel.getInstance().getData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter on each resume rereads the model, so types added in
		// AddCourseDiseaseItemized appear. The edit state is reset with it so the label, the
		// adapter flag and isState agree.
		mTypeGridAdapter = new CourseDiseaseItemizedAdapter(this,
				R.layout.item_course_disease, loadData());
		mTypeGridAdapter.setClear(false);
		gridView.setAdapter(mTypeGridAdapter);
		tvDelete.setText(getString(R.string.delete));
		isState = false;
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Cell height is set once the grid has been laid out and has items: a
						// third of the grid width less the spacing. For example, 900 px wide with
						// 6 px spacing gives 294. With no items the listener stays registered and
						// runs again on each layout pass.
						if (mTypeGridAdapter != null
								&& mTypeGridAdapter.getCount() > 0) {
							KJLoger.debug("PathogensisTypeView onGlobalLayout(): "
									+ (gridView.getWidth() / 3 - mImageSpacing));
							mTypeGridAdapter.setItemHeight(gridView.getWidth()
									/ 3 - mImageSpacing);
							gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
	}

	/**
	 * 返回键返回
	 */
	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("activity_result_key_image_list", "");
		setResult(2,
				resultIntent);
		finish();
		super.onBackPressed();

	}

	/**
	 * gridview点击事件
	 */
	private class onItemCourseDefault implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list is reread here, so position is checked against its current size; a position
			// equal to the size is the cell after the last type.
			List<String> list = loadData();
			if (list.size() == position) {
				Intent intent = new Intent(CourseDiseaseItemizedActivity.this,
						AddCourseDiseaseItemized.class);
				startActivity(intent);
			} else if (!isState) {
				UmengWrapper.onEvent(AppContext.getInstance(),
						"ClickModifyCaseTypeBtn");
				Intent resultIntent = new Intent();
				resultIntent
						.putExtra("activity_result_key_image_list",
								list.get(position));
				CourseDiseaseItemizedActivity.this.setResult(
						2,
						resultIntent);
				finish();
			}

		}
	}
}
