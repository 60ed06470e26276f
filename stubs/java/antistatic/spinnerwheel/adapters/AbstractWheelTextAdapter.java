// 替代第三方滚轮控件库 android-spinnerwheel 的 antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter
// （按本项目的调用写成）。
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 文字滚轮适配器：加载 itemResource 布局，把 getItemText 的文字放进 id 为 itemTextResource 的 TextView；
 * itemTextResource 为 NO_RESOURCE 时布局本身就是 TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int NO_RESOURCE = 0;

	private final LayoutInflater inflater;
	private final int itemResourceId;
	private int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		inflater = LayoutInflater.from(context);
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView) {
		// The index is not checked here, so getItemText is called for any index. The library's
		// adapter returns null for an index outside 0 to getItemsCount() - 1.
		if (convertView == null) {
			// 借一个父布局加载，项布局保留自己的 layout_* 参数（高度为定值时滚轮按它排列）
			convertView = inflater.inflate(itemResourceId, new FrameLayout(inflater.getContext()), false);
		}
		TextView text = (TextView) (itemTextResourceId == NO_RESOURCE ? convertView
				: convertView.findViewById(itemTextResourceId));
		text.setText(getItemText(index));
		return convertView;
	}
}
