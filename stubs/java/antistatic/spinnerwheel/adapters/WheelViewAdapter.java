// 替代第三方滚轮控件库 android-spinnerwheel 的滚轮适配器接口 antistatic.spinnerwheel.adapters.WheelViewAdapter
// （按本项目的调用写成）。
package antistatic.spinnerwheel.adapters;

import android.view.View;

public interface WheelViewAdapter {
	int getItemsCount();

	/** 返回第 index 项的视图，convertView 不为 null 时复用它 */
	View getItem(int index, View convertView);
}
