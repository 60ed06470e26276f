/*
 * Shrinks the text size in one-pixel steps at each layout until the wrapped text fits the content
 * height, starting from a maximum. The maximum defaults to the size set in XML and can be changed
 * with setMaxTextSize. Changes to the text or to the maximum request a layout, and onLayout reruns
 * the fit.
 */
package cn.sysarel.library.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 字号自适应的TextView：文字在控件内放不下时逐步缩小字号，最大为setMaxTextSize设定的值
 */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from XML becomes the starting maximum, so the fitted text never grows past it
        // unless setMaxTextSize raises it.
        mMaxTextSize = getTextSize();
    }

    /**
     * @param maxTextSize 最大字号(px)
     */
    public void setMaxTextSize(float maxTextSize) {
        mMaxTextSize = maxTextSize;
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 文字变了要重新计算字号
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Compound padding covers both the padding and any compound drawables, which leaves the
        // area the text actually wraps in.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the view has a size the area is zero or negative, so fitting is skipped.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A copy of the paint lets trial sizes leave the view's own paint untouched until the
        // final setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // 从最大字号往下试，直到排版后的高度放得下(字号相同时setTextSize不会再次布局)
        while (size > 1) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= height) {
                break;
            }
            // Example: with a 30px maximum and text that fits at 27px, the loop tries 30, 29, 28
            // and 27, then stops. If nothing fits, it ends once size drops to 1 or below.
            size--;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
