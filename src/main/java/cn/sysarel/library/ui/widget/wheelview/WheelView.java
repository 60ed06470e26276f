package cn.sysarel.library.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view: shows visibleItems rows with the current item in the middle, and scrolls
 * item by item when dragged.
 */
public class WheelView extends View
{
	/** Text size in px, shared by all wheels */
	public static int TEXT_SIZE = 24;

	private static final int ITEMS_TEXT_COLOR = 0xFF999999;
	private static final int VALUE_TEXT_COLOR = 0xFF333333;
	private static final int DIVIDER_COLOR = 0xFFCCCCCC;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isCyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastTouchY;
	/** Drag offset of the items from their rest position, less than half an item */
	private float scrollingOffset;

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter)
	{
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count)
	{
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic)
	{
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * @param label the text shown after the current item
	 */
	public void setLabel(String label)
	{
		this.label = label;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * @return the adapter text of the current item, without the label
	 */
	public String getCurrentItemText()
	{
		return getItemText(currentItem);
	}

	/**
	 * Sets the current item and notifies the changing listeners. A cyclic wheel wraps the index; an
	 * index out of range of a non-cyclic wheel is ignored.
	 */
	public void setCurrentItem(int index)
	{
		if (adapter == null || adapter.getItemsCount() == 0)
		{
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic)
		{
			index = (index % count + count) % count;
		}
		else if (index < 0 || index >= count)
		{
			return;
		}
		if (index != currentItem)
		{
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners)
			{
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	private String getItemText(int index)
	{
		int count = adapter.getItemsCount();
		if (isCyclic && count > 0)
		{
			index = (index % count + count) % count;
		}
		return adapter.getItem(index);
	}

	private int getItemHeight()
	{
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		paint.setTextSize(TEXT_SIZE);
		int length = adapter == null ? 1 : adapter.getMaximumLength();
		float width = paint.measureText("0") * length + (label == null ? 0 : paint.measureText(label));
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(visibleItems * getItemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (adapter == null || adapter.getItemsCount() == 0)
		{
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		// the lines above and below the current item
		paint.setColor(DIVIDER_COLOR);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++)
		{
			String text = getItemText(currentItem + i);
			if (text == null)
			{
				continue;
			}
			if (i == 0 && label != null)
			{
				text += label;
			}
			paint.setColor(i == 0 ? VALUE_TEXT_COLOR : ITEMS_TEXT_COLOR);
			canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + scrollingOffset + textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (adapter == null || adapter.getItemsCount() == 0)
		{
			return true;
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollingOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				// past half an item the wheel moves on to the next item; dragging down shows the
				// items before the current one
				int itemHeight = getItemHeight();
				int target = currentItem - Math.round(scrollingOffset / itemHeight);
				if (!isCyclic)
				{
					target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
				}
				scrollingOffset -= (currentItem - target) * itemHeight;
				scrollingOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollingOffset));
				setCurrentItem(target);
				invalidate();
				break;
			default:
				scrollingOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
