/*
 * An EditText with an isAlwaysFalse flag, off by default. When the flag is on, onTouchEvent still
 * lets EditText handle the touch but reports it as not consumed. Because a false return on a down
 * event means the view is not sent the rest of that gesture, further touch handling by this field
 * is cut short.
 */
package cn.sysarel.mt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 自定义不可编辑EditText
 * When set alwaysFalse, never edit for TouchFalseEditText
 */
public class TouchFalseEditText extends EditText {

    private Context mContext;

    public boolean isAlwaysFalse() {
        return isAlwaysFalse;
    }

    public void setAlwaysFalse(boolean alwaysFalse) {
        isAlwaysFalse = alwaysFalse;
    }

    private boolean isAlwaysFalse;

    public TouchFalseEditText(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base call still runs so that its side effects, such as focus handling, happen; only
        // the return value is overridden.
        if(isAlwaysFalse) {
            // 仍交给父类处理触摸事件, 但结果总是返回false
            super.onTouchEvent(event);
            return false;    //这样，就总会返回false了。
        }else {
            return super.onTouchEvent(event);
        }
    }
}
