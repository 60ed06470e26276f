/*
 * Runs a custom camera screen that collects photo file paths and returns them to the caller. Paths
 * passed in by the caller form the start of picpaths. Each shot is counted in picCount when it is
 * started and appended to the list when CustomCameraView reports back. isContinue blocks a new
 * shot or a save while a capture is pending, and save returns the whole list as the activity
 * result.
 */
package cn.sysarel.mt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.R;
import cn.sysarel.mt.jobs.FileDeleteJob;
import cn.sysarel.mt.util.UmengWrapper;
import cn.sysarel.mt.util.ViewUtils;
import cn.sysarel.mt.view.CustomCameraView;

import java.io.File;
import java.util.ArrayList;

public class MyCameraActivity extends BaseActivity{
	private static final String TAG = MyCameraActivity.class.getName();
	private CustomCameraView mCameraview;
	private TextView tvCameraCancel, tvCameraSave;
	private ImageView ivTakePhoto;
	private LinearLayout linCameraButton;
	private ProgressDialog pDialog;
	private boolean safeToTakePictures = true;
	private boolean isContinue = true;
	/**
	 * Counts shots started this session; it rises before takePicture and falls again if the
	 * capture fails.
	 */
	private int  picCount = 0;
	/**返回的图片路径集合*/
	private ArrayList<String> picpaths = new ArrayList<String>();
	/**传入的原有图片数，放弃时不删除它们*/
	private int originalCount = 0;
	private boolean isTrue = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_my_camera);
		Intent in = getIntent();
		// A nonzero tag means the caller sends its current list in "originallist", and that list
		// becomes picpaths; for example, 2 incoming paths give originalCount 2.
		int tag = in.getIntExtra("tag", 0);
		if( tag != 0){
			picpaths = in.getStringArrayListExtra("originallist");//传入的原有图片路径
			originalCount = picpaths.size();
		}
	}

	@Override
	protected void initData() {
		mCameraview = (CustomCameraView) findViewById(R.id.mSurfaceView);
		tvCameraCancel = (TextView) findViewById(R.id.tvCameraCancel);
		tvCameraSave = (TextView) findViewById(R.id.tvCameraSave);
		ivTakePhoto = (ImageView) findViewById(R.id.ivTakePhoto);
		linCameraButton = (LinearLayout) findViewById(R.id.linCameraButton);
		ViewGroup.LayoutParams params = linCameraButton.getLayoutParams();
		// The button bar height is a quarter of the display width; for example, a display 1080 px
		// wide gives 270 px.
		params.height = getWindowManager().getDefaultDisplay().getWidth()/4;

		ivTakePhoto.setOnClickListener(new MyListener());
		tvCameraSave.setOnClickListener(new MyListener());
		tvCameraCancel.setOnClickListener(new MyListener());

		mCameraview.setOnTakePictureInfo(new CustomCameraView.OnTakePictureInfo() {
			
			@Override
			public void onTakePictureInofo(boolean _success, File _file, boolean safeToTakePicture) {
				// picCount was already raised at the click, so the label shows a count that
				// includes this shot.
				if (_success) {
						String filePath = _file.getAbsolutePath();// 文件所在的路径
						picpaths.add(filePath);
						/** 显示当前的文件数量 */
						tvCameraSave.setText("保存("+picCount+")");
				} else {
					picCount--;
				}
				// Runs for both outcomes: it re-enables shooting, records the view's readiness
				// flag and closes the dialog opened at the click.
				isContinue = true;// 设置为可以继续拍摄 
				MyCameraActivity.this.safeToTakePictures = safeToTakePicture; 
				pDialog.dismiss();
				 isTrue = false;			 
			}
		});

	}

	/**
	 * activity返回图片路径集合**/
	public void savePic() {// 需要图片路径集合
		Intent intent = new Intent();
		// Returns every path under this key, including those passed in.
		intent.putStringArrayListExtra("activity_result_key_image_list", picpaths);
		setResult(RESULT_OK, intent);
		finish();
	}
    @Override
    public void onBackPressed() {
    	doBack();

    }

	@Override
	protected void onStop() {
		super.onStop();
		// The shake listener is stopped and cleared, so a later onStop skips this block.
		if (mCameraview.shakeListener != null) {
			mCameraview.shakeListener.stop();
			mCameraview.shakeListener = null;
		}
	}

	private void doBack() {
		// Asks only if shots were taken in this session. The delete job receives only this
		// session's shots, not the paths passed in.
		if (picCount > 0) // 已拍摄过照片
		{
			ViewUtils.getCommonDialog(this, "要放弃拍摄的内容吗？", "放弃", true, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					// For example, with 2 paths passed in and 3 taken, subList(2, 5) hands the
					// last 3 to the job.
					AppContext.getInstance().getJobManager().addJobInBackground(new FileDeleteJob(new ArrayList<String>(picpaths.subList(originalCount, picpaths.size()))));
					finish();
				}
			}, new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		} else
			finish();
	}
		/**
		 * Appends params[0] to picpaths in doInBackground while a progress dialog shows, then
		 * dismisses the dialog; the result is always null.
		 */
		public class SavaPic extends AsyncTask<String, Void, String>{
			
		    ProgressDialog mDialog = new ProgressDialog(MyCameraActivity.this);
       Context mContext;
		    public SavaPic(Context mContext) {
				this.mContext = mContext;
			}
		   
		   
		    @Override
			protected String doInBackground(String... params) {
				String str = params[0];
				 picpaths.add(str);
				return null;
			}
		 
		    @Override
		    protected void onPostExecute(String paramString) {
		        mDialog.dismiss();
		    }
		    
		    @Override
		    protected void onPreExecute() {
		    	super.onPreExecute();
		    	
		    	mDialog.setMessage("请稍等，数据处理中...");
		    	mDialog.setIndeterminate(true);
		        mDialog.show();
		    }
		 
		    
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengWrapper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengWrapper.onPause(this);
	}
	
	
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvCameraCancel:
				doBack();
				break;
			case R.id.ivTakePhoto:
				if (isContinue /** 当前拍摄完成 */) {
						mCameraview.isPreview = true;
						pDialog = ViewInject
								.getprogress(MyCameraActivity.this, "请稍等，数据处理中...", true);
						isContinue = false;
						// Raised before the capture so the success callback can show the new
						// total.
						picCount++;
						mCameraview.takePicture();
				}
			break;
				
			case R.id.tvCameraSave:
				// Save needs at least one shot this session and no capture in progress; incoming
				// paths alone do not allow it.
				if( (picCount > 0) && isContinue ){
					savePic();
				}
				
				break;

			default:
				break;
			}
		}
		
	}
	

}
