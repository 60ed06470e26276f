/*
 * Drives a request's progress dialog and its closing toast through one Handler, so that callers
 * post show and dismiss messages instead of touching the dialog directly. The texts are set
 * beforehand with setRequestMessages or onPreSetting. onStart posts a delayed show and records the
 * start time, and onProgress posts an immediate show. onSuccess, onError, onFailure and onEmpty
 * all pass through sendHandleFinishMsg, which works out a dismiss delay from the elapsed time and
 * posts a dismiss message that carries the toast text. The handler shows, updates or dismisses the
 * dialog, and it toasts only while the activity is in RESUME state.
 */
package cn.sysarel.mt.view;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.mt.activity.KJBaseActivity;

/**
 * <p/>
 * 请求时, 进度框式显示样式统一管理
 *
 * 1. 请求开始,延迟DELAY_PROGRESS_DIALOG_SHOW, 显示进度框
 * 2. 进度框中,可通过onProgress-> 设置提示信息, 或者 通过onEmpty 设置 [无数据]提示信息
 * 3. 当请求结束时, 可通过 onSuccess/onError/onFailure 设置 [操作成功/操作失败]结束提示  etc..
 * <p/>
 * 4. 启动延迟DELAY_PROGRESS_DIALOG_DISMISS,用于控制没有onProgress/当start和success隔的很近时,不要闪烁
 */
public class RequestDialog {
    private static final String TAG = RequestDialog.class.getSimpleName();

    // 至少显示多少毫秒
    private static final int MIN_TIME_PROGRESS_DIALOG_SHOW = 500;
    // 延迟显示时间
    private static final int DELAY_PROGRESS_DIALOG_SHOW = 200;
    // 延迟隐藏时间
    private static final int DELAY_PROGRESS_DIALOG_DISMISS = 200;


    private static final int MSG_WHAT_SHOW_PROGRESS_DIALOG = 1;
    private static final int MSG_WHAT_DISMISS_PROGRESS_DIALOG = MSG_WHAT_SHOW_PROGRESS_DIALOG + 1;

    private KJBaseActivity mActivity;
    private ProgressDialog pDialog;

    private String startMsg;
    private String successMsg;
    private String failureMsg;
    private String errorMsg;
    private String emptyMsg;
    /**
     * 进度条对话框是否可以被取消
     */
    private boolean isCancelAble = false;

    public RequestDialog(KJBaseActivity act, boolean iscancelable) {
        this.mActivity = act;
        this.isCancelAble = iscancelable;
    }

    private void showProgressDialog(String msg) {
        // While the activity is not resumed, the show request is dropped and pDialog stays as it
        // was.
        if (mActivity.activityState == BaseActivity.ActivityState.RESUME) {
            // A dialog that is already showing is reused and only its text changes, so repeated
            // onProgress calls do not stack dialogs.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.setMessage(msg);
            } else {
                pDialog = ViewInject.getprogress(mActivity, msg, isCancelAble);
            }
        }
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            // Clearing the reference lets onProgress see that no dialog is showing, so it restarts
            // the timing.
            pDialog = null;
        }
    }

    public void setRequestMessages(int start, int success, int failure, int error, int emptyres) {
        this.startMsg = mActivity.getString(start);
        this.successMsg = mActivity.getString(success);
        this.failureMsg = mActivity.getString(failure);
        this.errorMsg = mActivity.getString(error);
        this.emptyMsg = mActivity.getString(emptyres);
    }

    /**
     * The arguments come in the order error then failure, unlike setRequestMessages, which takes
     * failure before error.
     */
    public void onPreSetting(String start, String success, String error, String failure, String empty) {
        this.startMsg = start;
        this.successMsg = success;
        this.failureMsg = failure;
        this.errorMsg = error;
        this.emptyMsg = empty;
    }

    /**
     * 1.启动显示对话框等待请求
     */
    public void onStart() {
        String start = startMsg;
        // A null start text becomes "", so the show message always carries a non-null string.
        if (TextUtils.isEmpty(start)) {
            start = "";
        }

        // The show is delayed by 200 ms, so a request that finishes sooner can cancel it before
        // any dialog appears.
        sendHandleMsg(MSG_WHAT_SHOW_PROGRESS_DIALOG, start, DELAY_PROGRESS_DIALOG_SHOW);

        // sendHandleFinishMsg measures the elapsed time from this start time to choose the dismiss
        // delay.
        requestStartTime = System.currentTimeMillis();
        KJLoger.d(TAG, "set request requestStartTime when start: " + requestStartTime);
    }

    private long requestStartTime;
    private long requestFinishTime;

    /**
     * 2.成功请求,对数据进行处理后,隐藏对话框显示成功或者错误提示
     * DELAY_PROGRESS_DIALOG_DISMISS + MIN_TIME_PROGRESS_DIALOG_SHOW - (after - before)
     */
    public void onSuccess() {
        sendHandleFinishMsg(successMsg);
    }

    public void onError(String errorMsgTemp) {
        // A configured error text takes priority, and the caller's text is used only when none is
        // set; onFailure and onEmpty follow the same rule.
        sendHandleFinishMsg(TextUtils.isEmpty(errorMsg) ? errorMsgTemp : errorMsg);
    }

    public void onFailure(String errorMsgTemp) {
        sendHandleFinishMsg(TextUtils.isEmpty(failureMsg) ? errorMsgTemp : failureMsg);
    }

    public void onProgress(String msg) {
        // With no dialog on screen, timing restarts here, so the minimum display time is counted
        // from this progress update.
        if (pDialog == null || !pDialog.isShowing()) {
            requestStartTime = System.currentTimeMillis();
            KJLoger.d(TAG, "set request requestStartTime when progress: " + requestStartTime);
        }

        sendHandleMsg(MSG_WHAT_SHOW_PROGRESS_DIALOG, msg, 0);
    }

    public void onEmpty(String emptyMsgTemp) {
        sendHandleFinishMsg(TextUtils.isEmpty(emptyMsg) ? emptyMsgTemp : emptyMsg);
    }

    public void onFinish() {

    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates this
     * object, and every show and dismiss runs there in posting order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            switch (msg.what) {
                case MSG_WHAT_SHOW_PROGRESS_DIALOG:
                    showProgressDialog(message);
                    break;
                case MSG_WHAT_DISMISS_PROGRESS_DIALOG:
                    dismissProgressDialog();
                    // 只会在Resume状态显示结束Toast展示结果
                    if (mActivity.activityState == BaseActivity.ActivityState.RESUME) {
                        // The toast runs only after the dismiss, and only in RESUME state, so a
                        // paused activity gets neither dialog nor toast.
                        ViewInject.toastCenter(mActivity, message, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * @param msg Toast信息
     */
    private void sendHandleFinishMsg(String msg) {
        requestFinishTime = System.currentTimeMillis();

        long delay = DELAY_PROGRESS_DIALOG_DISMISS;
        // 取消前一个显示dialog的消息, 同时立即关闭dialog
        if (requestFinishTime - requestStartTime < DELAY_PROGRESS_DIALOG_DISMISS) {
            handler.removeMessages(MSG_WHAT_SHOW_PROGRESS_DIALOG);
            delay = 0;

            KJLoger.d(TAG, "request requestStartTime: "
                    + requestStartTime
                    + " request requestFinishTime: "
                    + requestFinishTime
                    + " using: "
                    + (requestFinishTime - requestStartTime)
                    + " dismiss dialog immediately");
        } else if (requestFinishTime - requestStartTime
                < MIN_TIME_PROGRESS_DIALOG_SHOW + DELAY_PROGRESS_DIALOG_DISMISS) {
            delay = requestStartTime
                    + MIN_TIME_PROGRESS_DIALOG_SHOW
                    + DELAY_PROGRESS_DIALOG_DISMISS
                    - requestFinishTime;

            KJLoger.d(TAG, "request requestStartTime: "
                    + requestStartTime
                    + " request requestFinishTime: "
                    + requestFinishTime
                    + " using: "
                    + (requestFinishTime - requestStartTime)
                    + " dismiss dialog delay: "
                    + delay);
        } else {
            KJLoger.d(TAG, "request requestStartTime: "
                    + requestStartTime
                    + " request requestFinishTime: "
                    + requestFinishTime
                    + " using: "
                    + (requestFinishTime - requestStartTime)
                    + " dismiss dialog delay normal: "
                    + delay);

        }

        sendHandleMsg(MSG_WHAT_DISMISS_PROGRESS_DIALOG, msg, delay);
    }

    private void sendHandleMsg(int what, String msg, long delay) {
        // Message.obtain takes a message from the shared pool rather than allocating one each
        // time.
        Message ms = Message.obtain();
        ms.what = what;
        ms.obj = msg;
        handler.sendMessageDelayed(ms, delay);
    }
}
