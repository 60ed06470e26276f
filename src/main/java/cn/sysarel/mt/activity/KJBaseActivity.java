/*
 * Provides the abstract base for the app's activities. The constructor enables the custom action
 * bar and takes the application's JobManager, and onCreate then inflates a standard bar with a
 * title and left and right menu texts unless the flag was turned off. Version checking is split in
 * two: checkVersion queues an AppVersionJob in the background, and onEventMainThread receives a
 * VersionUpdateEvent and offers an update dialog when the reported version is newer. onResume and
 * onPause report to UmengWrapper for page statistics.
 */
package cn.sysarel.mt.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.R;
import cn.sysarel.mt.events.VersionUpdateEvent;
import cn.sysarel.mt.jobs.AppVersionJob;
import cn.sysarel.mt.model.AppVersion;
import cn.sysarel.mt.util.UmengWrapper;
import cn.sysarel.mt.util.ViewUtils;

import com.path.android.jobqueue.JobManager;

/**
 * 
 * <p>
 * <b>所有Activity的基类</b>
 * <p>
 * 此类用于实现全局功能：1.版本更新检查；2.全局页面统计；
 *
 */
public abstract class KJBaseActivity extends BaseActivity
{
	protected static final String TAG = KJBaseActivity.class.getSimpleName();
	/**
	 * activity Bar current moudle title
	 */
	protected TextView mTitleTv;

	/**
	 * activity Bar Left menu
	 */
	protected TextView mLeftTv;

	/**
	 * activity Bar Right menu
	 */
	protected TextView mRightTv;

	/**
	 * 自定义actionbar标题
	 */
	private boolean mCustomActionBar = true;

	/**
	 * Taken from the application singleton at construction and shared across activities.
	 * checkVersion depends on it.
	 */
	protected JobManager mJobManager;

	public KJBaseActivity()
	{
		// These calls run in the constructor, so a subclass constructor, which runs afterwards,
		// can still turn the custom bar off before onCreate.
		setHiddenActionBar(false);
		setCustomActionBar(true);
		mJobManager = AppContext.getInstance().getJobManager();
	}

	/**
	 * 设置自定义actionbar;
	 * 
	 * @param customActionBar
	 */
	public void setCustomActionBar(boolean customActionBar)
    {
		// Only the flag is stored here. The bar is built in onCreate, so changing the flag after
		// onCreate has no effect.
		this.mCustomActionBar = customActionBar;
	}

	/**
	 * Default bar: the title comes from the activity title, and only the left text gets a
	 * listener. Subclasses such as the login and password screens override this to inflate their
	 * own layouts.
	 */
	protected void setCustomActionBar()
	{
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(
		        R.layout.custom_save_action_bar, null);

		mTitleTv = (TextView) mCustomView.findViewById(R.id.tv_title);
		mTitleTv.setText(getTitle());
		mLeftTv = (TextView) mCustomView.findViewById(R.id.tv_menu_left);
		mLeftTv.setOnClickListener(this);

		mRightTv = (TextView) mCustomView.findViewById(R.id.tv_menu_right);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);

	}

	@Override
	public void widgetClick(View v)
	{
		// The left menu acts as back. Every id, including that one, is then passed on to
		// BaseActivity.
		switch (v.getId())
		{
		case R.id.tv_menu_left:
			onBackPressed();
			break;
		default:
			break;
		}
		super.widgetClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The bar is built after super.onCreate returns, using the flag as the constructors left
		// it.
		if (mCustomActionBar)
		{
			setCustomActionBar();
		}
	}

	protected void checkVersion(){
		// The job runs off the main thread, and its result comes back as a VersionUpdateEvent
		// handled below.
		mJobManager.addJobInBackground(new AppVersionJob());
	}
	
	public void showUpdateDialog(String newversion,final String url) {
		ViewUtils.getCommonDialog(KJBaseActivity.this, 
				"发现新版本，是否更新?", "更新", true, 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Parse and launch failures, such as no app being able to open the URL,
						// are caught and printed, so tapping "更新" cannot crash the activity.
						try {
		    		       Uri uri = Uri.parse(url);
		    		       Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		    		       startActivity(intent);
		    	        } catch (Exception e) {
		    		        e.printStackTrace();
		    	        }
					}
	    });
	}
	
public void onEventMainThread(VersionUpdateEvent updateEvent){
		
		AppVersion appVersion = updateEvent.getAppVersion();
		// A null version, or one that is not newer, shows nothing.
		if(appVersion != null && appVersion.isNewVersion(KJBaseActivity.this)){
			showUpdateDialog(appVersion.getVersionName(),appVersion.getDownloadUrl());
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onPause. Each is called after its super call so Umeng page statistics cover
		// every activity.
		UmengWrapper.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UmengWrapper.onPause(this);
	}
}
