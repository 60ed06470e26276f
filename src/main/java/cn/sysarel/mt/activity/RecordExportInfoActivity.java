/*
 * Shows the export information layout under its own action bar. setCustomActionBar hides the bar's
 * home icon and title and installs a custom view whose left image finishes the activity and whose
 * title shows the activity title.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.mt.R;

public class RecordExportInfoActivity extends KJBaseActivity {
    public static final String TAG = RecordExportInfoActivity.class.getSimpleName();

    private ImageView mBackIv;

    @Override
    protected void setCustomActionBar() {
        // The base action bar setup is not called; the whole bar is configured here.
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View customView = LayoutInflater.from(this).inflate(
                R.layout.custom_actionbar_back_title, null);

        mBackIv = (ImageView) customView.findViewById(R.id.iv_menu_left);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitleTv = (TextView) customView.findViewById(R.id.tv_title);
        mTitleTv.setText(getTitle());
        mActionBar.setCustomView(customView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_record_export_info);
    }
}
