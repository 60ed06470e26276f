/*
 * Draws a ring sized to the view's smaller side, recomputing the stroke width and inset on every
 * onDraw from the current size.
 */
package cn.sysarel.mt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上按百分比画出白色进度弧，从12点方向顺时针
 */
public class CircleProgressBar extends View {

    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param progress 进度，0-100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the oval is inset by half of it because
        // strokes are centred on the path; a 200x200 view gets a stroke of 20 and an oval spanning
        // 10 to 190.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(0x55FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFFFFFFF);
        // A start angle of -90 is the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees, ending
        // at the 3 o'clock point.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
