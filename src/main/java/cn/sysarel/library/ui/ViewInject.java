/*
 * Static helpers for user feedback: centered, timed, plain and debug-only toasts, a progress
 * dialog that is already showing, and a confirm dialog handed to ViewUtils. The class keeps no
 * state between calls.
 */
package cn.sysarel.library.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import cn.sysarel.mt.util.ViewUtils;

/**
 * 界面提示：Toast、进度对话框、确认对话框
 */
public class ViewInject {

    /**
     * 屏幕中间显示的短 Toast
     */
    public static void toastCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // its default position near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 屏幕中间显示的 Toast，duration 毫秒后关闭
     */
    public static void toastCenter(Context context, String msg, int duration) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The toast lasts at most LENGTH_LONG, and the cancel posted on the main looper after
        // duration milliseconds hides it sooner. A duration longer than the long toast time
        // therefore has no visible effect.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 调试用 Toast，只在可调试（debuggable）的应用中显示
     */
    public static void debugToast(Context context, String msg) {
        // FLAG_DEBUGGABLE comes from the manifest's debuggable setting, so a non-debuggable build
        // shows nothing.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            toast(context, msg);
        }
    }

    /**
     * 显示并返回一个进度对话框
     */
    public static ProgressDialog getprogress(Activity activity, String msg, boolean cancelable) {
        // The dialog is already showing when it is returned, and the caller holds it and is
        // responsible for dismissing it.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * 带确定、取消两个按钮的确认对话框，点确定时回调 onConfirm
     */
    public static void getCommonDialog(Context context, String msg,
                                       DialogInterface.OnClickListener onConfirm) {
        // The confirm button text is fixed, and the remaining arguments are passed through to
        // ViewUtils.getCommonDialog unchanged.
        ViewUtils.getCommonDialog(context, msg, "确定", true, onConfirm);
    }
}
