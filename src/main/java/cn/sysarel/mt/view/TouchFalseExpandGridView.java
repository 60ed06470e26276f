/*
 * An ExpandableGridView with an isAlwaysFalse flag, off by default. When the flag is on,
 * onTouchEvent still passes the event to the base grid but always returns false. Because a false
 * return on a down event means the view is not sent the rest of that gesture, the grid's own touch
 * handling stops after the first event.
 */
package cn.sysarel.mt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.sysarel.library.ui.widget.ExpandableGridView;

/**
 * 自定义ExpandableGridView
 * When set alwaysFalse, onTouchEvent always returns false for TouchFalseExpandGridView
 */
public class TouchFalseExpandGridView extends ExpandableGridView {

    private Context mContext;

    public boolean isAlwaysFalse() {
        return isAlwaysFalse;
    }

    public void setAlwaysFalse(boolean alwaysFalse) {
        isAlwaysFalse = alwaysFalse;
    }

    private boolean isAlwaysFalse;

    public TouchFalseExpandGridView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isAlwaysFalse) {
            // The base grid still processes the event; only the result reported to the caller is
            // forced to false.
            super.onTouchEvent(event);
            return false;    //这样，就总会返回false了。
        }else {
            return super.onTouchEvent(event);
        }
    }
}
