// 替代第三方滚轮控件库 android-spinnerwheel 的 antistatic.spinnerwheel.OnWheelScrollListener（按本项目的调用写成）。
package antistatic.spinnerwheel;

/** 滚轮被拖动/惯性滚动的开始与结束（停稳在某一项上）。setCurrentItem 不触发。 */
public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
