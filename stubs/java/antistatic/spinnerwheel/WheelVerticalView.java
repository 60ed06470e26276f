// 替代第三方滚轮控件库 android-spinnerwheel 的竖直滚轮 antistatic.spinnerwheel.WheelVerticalView（按本项目的调用写成），
// 在布局中使用。
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

/**
 * 竖直滚轮：各项等高（取第一项布局的高度或其内容的高度），上下拖动或甩动换项，当前项在中间并用两条分隔线标出。
 */
public class WheelVerticalView extends AbstractWheel {
	private final Paint dividerPaint = new Paint();
	private VelocityTracker velocityTracker;
	private float lastY;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dividerPaint.setColor(0xffcccccc);
		dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemWidth = 0;
		itemSize = 0;
		if (getItemsCount() > 0) {
			View item = getItemView(0, 0);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			ViewGroup.LayoutParams lp = item.getLayoutParams();
			item.measure(unspecified, lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : unspecified);
			itemWidth = item.getMeasuredWidth();
			itemSize = item.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec),
				resolveSize(itemSize * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0 || itemSize == 0) {
			return;
		}
		int width = getWidth();
		int centerTop = (getHeight() - itemSize) / 2;
		int top = centerTop + scrollOffset;// 当前项的上边
		int first = Math.max(0, currentItem - top / itemSize - 1);
		int last = Math.min(count - 1, currentItem + (getHeight() - top) / itemSize + 1);
		for (int i = first; i <= last; i++) {
			View item = getItemView(i - first, i);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, itemSize);
			canvas.save();
			canvas.translate(0, top + (i - currentItem) * itemSize);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, width, centerTop, dividerPaint);
		canvas.drawLine(0, centerTop + itemSize, width, centerTop + itemSize, dividerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			stopAnimation();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastY);
			if (dy != 0) {
				scrollBy(dy);
				lastY += dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			fling((int) velocityTracker.getYVelocity());
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
