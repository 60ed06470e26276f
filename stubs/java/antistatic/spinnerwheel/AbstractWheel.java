// 替代第三方滚轮控件库 android-spinnerwheel 的滚轮基类 antistatic.spinnerwheel.AbstractWheel（按本项目的调用写成）。
package antistatic.spinnerwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.sysarel.library.R;

/**
 * 滚轮：当前项显示在中间。这里放与方向无关的部分（当前项、适配器、滚动偏移、惯性滚动与停稳、监听），
 * 子类负责测量、绘制和触摸。
 */
public abstract class AbstractWheel extends View {
	/** 布局属性 visibleItems，高度为 wrap_content 时显示的项数 */
	protected final int visibleItems;
	protected WheelViewAdapter viewAdapter;
	protected int currentItem;
	/** 每一项沿滚动方向的像素，由子类测量得出 */
	protected int itemSize;
	/** 当前项偏离中间位置的像素，正值表示内容向前面的项方向移动 */
	protected int scrollOffset;

	private final List<View> itemViews = new ArrayList<View>();// 按可见位置复用的项视图
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Scroller scroller;
	private int scrollerPos;
	private boolean scrolling;

	/** 惯性滚动，滚完后停稳在最近的一项上，再通知滚动结束 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollBy(scroller.getCurrY() - scrollerPos);
				scrollerPos = scroller.getCurrY();
				postOnAnimation(this);
			} else if (scrollOffset != 0) {
				scrollerPos = 0;
				scroller.startScroll(0, 0, 0, -scrollOffset, 200);
				postOnAnimation(this);
			} else {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(AbstractWheel.this);
				}
			}
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView);
		visibleItems = a.getInt(R.styleable.AbstractWheelView_visibleItems, 5);
		a.recycle();
		scroller = new Scroller(context);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 直接跳到该项（超出范围时取最近的一项），不通知滚动监听 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollOffset = 0;
		// An out-of-range index is clamped to the nearest item here, whereas the library's wheel
		// ignores such an index when it is not cyclic; this stub has no cyclic mode.
		currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
		invalidate();
	}

	/** 设置适配器，null 时清空滚轮；设回同一个适配器会重新读取项数和各项 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemViews.clear();
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** 取第 index 项的视图，复用可见位置 slot 上的旧视图 */
	protected View getItemView(int slot, int index) {
		boolean cached = slot < itemViews.size();
		View view = viewAdapter.getItem(index, cached ? itemViews.get(slot) : null);
		if (cached) {
			itemViews.set(slot, view);
		} else {
			itemViews.add(view);
		}
		return view;
	}

	/** 手指按下：停下正在进行的惯性滚动 */
	protected void stopAnimation() {
		removeCallbacks(animation);
		scroller.forceFinished(true);
	}

	/** 拖动 delta 像素；越过半项就换当前项，两端最多越出半项 */
	protected void scrollBy(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemSize == 0) {
			return;
		}
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
		scrollOffset += delta;
		int item = Math.max(0, Math.min(count - 1, currentItem - Math.round((float) scrollOffset / itemSize)));
		scrollOffset -= (currentItem - item) * itemSize;
		currentItem = item;
		int limit = itemSize / 2;
		if (item == 0 && scrollOffset > limit || item == count - 1 && scrollOffset < -limit) {
			scrollOffset = Math.max(-limit, Math.min(limit, scrollOffset));
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 手指抬起：以 velocity（像素/秒）惯性滚动后停稳 */
	protected void fling(int velocity) {
		if (!scrolling) {
			return;
		}
		int range = getItemsCount() * itemSize;
		scrollerPos = 0;
		scroller.fling(0, 0, 0, velocity, 0, 0, -range, range);
		postOnAnimation(animation);
	}
}
