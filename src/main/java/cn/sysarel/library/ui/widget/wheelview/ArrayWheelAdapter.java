package cn.sysarel.library.ui.widget.wheelview;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter
{
	private T[] items;
	private int length;

	/**
	 * @param items the items
	 * @param length the max items length
	 */
	public ArrayWheelAdapter(T[] items, int length)
	{
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount()
	{
		return items.length;
	}

	@Override
	public String getItem(int index)
	{
		if (index >= 0 && index < items.length)
		{
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength()
	{
		return length;
	}
}
