/*
 * Lets the user type a new disease-course category and add it through the shared
 * PathogenesisTypeModel instance. A centered toast reports success, failure or empty text, and the
 * page closes only on success. The action bar is replaced by a custom view whose return link
 * closes the page.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.R;
import cn.sysarel.mt.model.PathogenesisTypeModel;

/**
 * 添加病程分类页面
 */
public class AddCourseDiseaseItemized extends KJBaseActivity {

	private Button buttonAdd;
	private EditText etText;

	@Override
	public void setRootView() {
		setContentView(R.layout.ui_add_course_disease_itemized);
	}

	@Override
	protected void initData() {
		super.initData();

		// These views are looked up in initData, so the layout set in setRootView must already be
		// in place by then.
		buttonAdd = (Button) findViewById(R.id.bu_add);
		etText = (EditText) findViewById(R.id.ed_text);

		buttonAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = etText.getText().toString();
				// TextUtils.isEmpty rejects only null or zero-length text, so text made only of
				// spaces still reaches the model.
				if (!TextUtils.isEmpty(s)) {
					// The model's boolean result decides the outcome: on false the page stays open
					// with the typed text, so the user can try again.
					boolean ok = PathogenesisTypeModel.getInstance().add(s);
					if (ok) {
						ViewInject.toastCenter(aty, AddCourseDiseaseItemized.this.getString(R.string.toast_addSuccess));
						finish();
					} else {
						ViewInject.toastCenter(aty, AddCourseDiseaseItemized.this.getString(R.string.toast_addFailure));
					}
				} else {
					ViewInject.toastCenter(aty, AddCourseDiseaseItemized.this.getString(R.string.toast_addTextEmpty));
				}
			}
		});
	}

	@Override
	protected void setCustomActionBar() {

		// 设置自定义标题
		ActionBar mActionBar = getActionBar();
		// Turning off the home icon and the default title leaves only the custom view visible.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_course_disease_itemized, null);
		TextView tvReturn = (TextView) mCustomView.findViewById(R.id.tv_return);
		TextView title = (TextView) mCustomView.findViewById(R.id.actionbar_title);
		TextView tvRegister = (TextView) mCustomView.findViewById(R.id.tvRegister);
		// The shared action-bar layout also has a register link; it is hidden here, so only the
		// return link and the title show.
		tvRegister.setVisibility(View.GONE);
		title.setText("添加病程分类");

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);

		tvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddCourseDiseaseItemized.this.finish();
			}
		});

	}

}
