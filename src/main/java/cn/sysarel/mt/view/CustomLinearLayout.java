package cn.sysarel.mt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 由Adapter填充子控件的LinearLayout，用作ScrollView中不滚动的列表
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one child per adapter item. Existing children stay, so callers remove them first.
     */
    public void setCustomAdapter(BaseAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
