package cn.sysarel.library.ui.widget.wheelview;

/**
 * Numeric Wheel adapter.
 * <p>Items run from max down to min: index 0 is max. DateCustomView counts its wheel indexes back
 * from the newest value (year, month, day), e.g. for (1, 12) index 9 is "3".
 */
public class NumericWheelAdapter implements WheelAdapter
{
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount()
	{
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index)
	{
		if (index >= 0 && index < getItemsCount())
		{
			return Integer.toString(maxValue - index);
		}
		return null;
	}

	@Override
	public int getMaximumLength()
	{
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
