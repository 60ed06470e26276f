/*
 * GridView that, when expanded, measures to the full height of all its rows instead of scrolling
 * internally.
 */
package cn.sysarel.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可展开的GridView：setExpanded(true)后按全部条目的高度测量，嵌在ScrollView中时显示全部内容
 */
public class ExpandableGridView extends GridView {

    /**
     * Read on every measure, but setExpanded does not request a layout, so set it before layout or
     * request one yourself.
     */
    private boolean expanded = false;

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits,
        // and a larger size would spill into them.
        if (expanded) {
            // 给出足够大的AT_MOST高度，GridView就会测量出所有行的高度
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
