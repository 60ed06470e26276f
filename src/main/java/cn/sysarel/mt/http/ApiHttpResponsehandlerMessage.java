/*
 * Adds a delayed progress dialog and an end-of-request toast to ApiHttpResponseHandler. onStart
 * schedules the dialog through a Handler. Every success, error and failure hook ends in
 * sendHandleFinishMsg, which picks a dismiss delay from the elapsed time. The result is that the
 * dialog either never appears or stays up for at least 500 ms. The toast text comes from
 * setRequestMessages, with the server message or network texts as fallbacks.
 */
package cn.sysarel.mt.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.R;

import org.json.JSONObject;

/**
 * 带有Message和弹出进度框的Api响应结果处理.
 * 
 */
public class ApiHttpResponsehandlerMessage extends ApiHttpResponseHandler {
	
	private static final String TAG = ApiHttpResponsehandlerMessage.class
			.getSimpleName();


	/**
	 * A request that ends within this many milliseconds of onStart cancels the pending show
	 * message, so no dialog appears.
	 */
	private static final int DELAY_PROGRESS_DIALOG_SHOW = 200;
	private static final int DELAY_PROGRESS_DIALOG_DISMISS = 200;
	/**
	 * Minimum time in milliseconds a shown dialog stays visible before it is dismissed.
	 */
	private static final int MIN_TIME_PROGRESS_DIALOG_SHOW = 500;

	/**
	 * Set only when onStart finds a live activity; otherwise it stays 0, the elapsed time is huge,
	 * and the normal dismiss delay applies.
	 */
	private long requestStartTime;
	private long requestFinishTime;

	private static final int MSG_WHAT_SHOW_PROGRESS_DIALOG = 1;
	private static final int MSG_WHAT_DISMISS_PROGRESS_DIALOG = 2;
	// 默认成功Message
	private String successMsg;
	// 默认错误Message
	private String errorMsg;
	// 默认失败Message
	private String failureMsg;

	// 默认开始请求Message
	private String startMsg;

	private ProgressDialog pDialog;
	/**
	 * Passed to ViewInject.getprogress as its third argument; the three-argument constructor sets
	 * it.
	 */
	private boolean isCancel = true;

	private Context mContext;

	private Activity aty;

	/**
	 * With no Looper argument, this Handler is bound to the constructing thread's looper, so the
	 * dialog and toast work runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			switch (msg.what) {
			case MSG_WHAT_SHOW_PROGRESS_DIALOG:
				pDialog = ViewInject.getprogress(aty, message, isCancel);
				break;
			case MSG_WHAT_DISMISS_PROGRESS_DIALOG:
				// Dismisses only when the activity is alive and the dialog is showing. The toast
				// below is still shown either way.
				if (aty != null && !aty.isFinishing() && pDialog != null
						&& pDialog.isShowing()) {
					pDialog.dismiss();
					pDialog = null;
				}
				// The toast is skipped for empty or null text and for the literal strings "null"
				// and "newversion".
				if(!TextUtils.isEmpty(message) && !"null".equals(message) && !"newversion".equals(message))
				ViewInject.toastCenter(mContext, message, 1000);
				break;
			default:
				break;
			}
		}
	};

	public ApiHttpResponsehandlerMessage(Context mContext, Activity aty) {
		this.mContext = mContext;
		this.aty = aty;
		// Runs during construction, so subclass overrides run before the subclass's own field
		// initialisers.
		this.onPreSetting();
	}

	public ApiHttpResponsehandlerMessage(Context mContext, Activity aty,
			boolean isCancel) {
		this(mContext, aty);
		this.isCancel = isCancel;
	}

	/**
	 * 设置场景数据.
	 */
	public void onPreSetting() {
	}

	public void setRequestMessages(String startMsg, //开始
			String successMsg, //成功
			String failureMsg,//失败
			String errorMsg) {

		this.startMsg = startMsg;
		this.successMsg = successMsg;
		this.failureMsg = failureMsg;
		this.errorMsg = errorMsg;
	}

	public void setRequestMessages(int startMsg, //开始
			int successMsg, //成功
			int failureMsg,//失败
			int errorMsg) {

		// Every id is resolved through mContext, so all four must be valid string resources.
		this.startMsg = mContext.getString(startMsg);
		this.successMsg = mContext.getString(successMsg);
		this.failureMsg = mContext.getString(failureMsg);
		this.errorMsg = mContext.getString(errorMsg);
	}

	@Override
	public void onStart() {
		// super.onStart is not called, so the base start log does not run. Without a live activity
		// no dialog is scheduled.
		if (aty != null && !aty.isFinishing()) {
			sendHandleMsg(MSG_WHAT_SHOW_PROGRESS_DIALOG,
					TextUtils.isEmpty(startMsg) ? "" : startMsg, DELAY_PROGRESS_DIALOG_SHOW);
			//记录请求开始的时间
			requestStartTime = System.currentTimeMillis();
		}

	}

	@Override
	public void onSuccess(org.json.JSONObject response) {
		// Success hooks ignore the payload. A null successMsg closes the dialog without a toast.
		this.sendHandleFinishMsg(this.successMsg);
	};

	@Override
	public void onSuccess(org.json.JSONArray response) {
		this.sendHandleFinishMsg(this.successMsg);
	}

	@Override
	public void onSuccess(String response) {
		this.sendHandleFinishMsg(this.successMsg);
	}

	@Override
	public void onError(int code, String msg) {
		super.onError(code, msg);
		// A configured errorMsg takes precedence over the server's msg.
		this.sendHandleFinishMsg(TextUtils.isEmpty(errorMsg) ? msg : errorMsg);
	}

	@Override
	public void onFailure(int statusCode, String responseString) {
		super.onFailure(statusCode, responseString);
		// For status 0 the given text is shown, e.g. the no-network string. Any HTTP status shows
		// the generic server-error text, and a set failureMsg overrides both.
		String message = statusCode == 0 ? responseString : mContext.getString(R.string.network_server_error);
		this.sendHandleFinishMsg(TextUtils.isEmpty(failureMsg) ? message : failureMsg);
	}

	@Override
	public void onFailure(int statusCode, int responseStringId) {
		super.onFailure(statusCode, responseStringId);
		// Resolves the resource and goes through the string variant, so dismissal and the toast
		// happen once.
		onFailure(statusCode, mContext.getString(responseStringId));
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	private void sendHandleFinishMsg(String message) {

		requestFinishTime = System.currentTimeMillis();

		long delay = DELAY_PROGRESS_DIALOG_DISMISS;
		// Worked example: start at 1000 and finish at 1150 gives 150 < 200, so the show is removed
		// and the delay is 0. Finishing at 1400 gives 400 < 700, so the delay is 1000+700-1400 =
		// 300. The dialog then shows at 1200 and closes at 1700, after 500 ms.
		if(requestFinishTime - requestStartTime < DELAY_PROGRESS_DIALOG_SHOW){
			handler.removeMessages(MSG_WHAT_SHOW_PROGRESS_DIALOG);
			delay = 0;
			KJLoger.debug(TAG + " request requestStartTime: " + requestStartTime +" request requestFinishTime: " + requestFinishTime + " using: " + (requestFinishTime - requestStartTime) + " dismiss dialog immediately" );
		}else if(requestFinishTime - requestStartTime < DELAY_PROGRESS_DIALOG_SHOW + MIN_TIME_PROGRESS_DIALOG_SHOW){
			delay = requestStartTime + DELAY_PROGRESS_DIALOG_SHOW + MIN_TIME_PROGRESS_DIALOG_SHOW - requestFinishTime;
			KJLoger.debug(TAG + " request requestStartTime: " + requestStartTime +" request requestFinishTime: " + requestFinishTime + " using: " + (requestFinishTime - requestStartTime) + " dismiss dialog delay: " + delay);
		}else{
			KJLoger.debug(TAG + " request requestStartTime: " + requestStartTime +" request requestFinishTime: " + requestFinishTime + " using: " + (requestFinishTime - requestStartTime) + " dismiss dialog delay normal: " + delay);
		}

		sendHandleMsg(MSG_WHAT_DISMISS_PROGRESS_DIALOG, message, delay);
	}

	private void sendHandleMsg(int what, String msg, long delay) {
		// Takes a Message from Android's pool instead of allocating one.
		Message ms = Message.obtain();
		ms.what = what;
		ms.obj = msg;
		handler.sendMessageDelayed(ms, delay);
	}

	public void setSuccessMsg(String successMsg) {
		this.successMsg = successMsg;
	}

}
