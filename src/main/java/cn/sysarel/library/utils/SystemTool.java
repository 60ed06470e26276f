/*
 * Hides the soft keyboard for an activity's window.
 */
package cn.sysarel.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 系统相关工具
 */
public class SystemTool {

    /**
     * 隐藏软键盘
     */
    public static void hideKeyBoard(Activity aty) {
        // peekDecorView returns null when the window has no decor yet, and in that case there is
        // nothing to hide.
        View view = aty.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) aty
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The decor view's token identifies the whole window, so the keyboard closes whichever
            // view has focus.
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
