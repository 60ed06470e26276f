/*
 * Shows a full-width dialog at the bottom with year, month and day wheels, and writes the picked
 * date into a TextView as yyyy-MM-dd. showDialog seeds the selection from today or from a given
 * date string. When any wheel stops scrolling, setLinkage updates the selected fields and queues
 * handler messages that rebuild the month and day wheels. The year wheel stops at the current
 * year, the months at the current month in that year, and the days at today in that month.
 */
package cn.sysarel.mt.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import cn.sysarel.mt.R;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class TimerSelectUtils extends AlertDialog implements
		android.view.View.OnClickListener {

	AbstractWheel year, month, day;
	private Context mContext;
	TextView textSure;
	PopupWindow popup;
	private TextView mTextView;
	private int mCurrentYear;// 当前年
	private int mCurrentMonth;// 当前月
	private int mCurrentDay;// 当前天

	private int currentSelectYear;// 选择的年
	private int currentSelectMonth;// 选择的月
	private int currentSelectDay;// 选择的天

	private String[] stringMonth;// 数组
	private String[] stringDay;// 数组
	private String[] stringYear;// 数组

	/**
	 * True when the selected year is the current one; selectDay reads it to decide whether the day
	 * wheel stops at today.
	 */
	private boolean isCurrentYear = true;// 是否选择的是当前年

	public TimerSelectUtils(Context context) {

		super(context, R.style.DialogSlideAnim);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.dimAmount = 0.2F;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.BOTTOM); // 底部横向满屏
		setContentView(R.layout.ui_time_choose_default);

		textSure = (TextView) findViewById(R.id.tv_sure);

		year = (AbstractWheel) findViewById(R.id.year);
		month = (AbstractWheel) findViewById(R.id.month);
		day = (AbstractWheel) findViewById(R.id.day);

	}

	/**
	 * 显示日期选择对话框
	 * 
	 * @param text
	 * @param currentTime
	 *            当前时间
	 */
	public void showDialog(TextView text, String currentTime) {
		// show() comes first because onCreate, which runs on the first show, looks up the wheels
		// and the sure button; before that they are null.
		show();
		mTextView = text;
		textSure.setOnClickListener(this);
		// 将当前时间加入进去，同时第一次进入的时候动态设置Adapter
		Pattern p = Pattern.compile("\\-");
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		String[] m = p.split(simple.format(System.currentTimeMillis()), 3);
		// 动态设置当前的年月份
		mCurrentYear = Integer.parseInt(m[0]);
		mCurrentMonth = Integer.parseInt(m[1]);
		mCurrentDay = Integer.parseInt(m[2]);
		// currentTime must be yyyy-MM-dd, the same form onClick writes, so passing back the
		// TextView's text reopens the dialog on that date.
		if (currentTime == null || currentTime.length() == 0) {

			currentSelectYear = mCurrentYear;
			currentSelectMonth = mCurrentMonth;
			currentSelectDay = mCurrentDay;

		} else {
			String[] mm = p.split(currentTime, 3);
			// 被分割的年月日时间
			currentSelectYear = Integer.parseInt(mm[0]);
			currentSelectMonth = Integer.parseInt(mm[1]);
			currentSelectDay = Integer.parseInt(mm[2]);
		}
		// Year items run from 1900 to this year, so a year's index is year - 1900; for example,
		// 2000 sits at 100.
		stringYear = stringFormat(1900, mCurrentYear, "%d年");
		setAdapter(year, currentSelectYear - 1900, stringYear);
		setLinkage(currentSelectYear + "年");
		stringMonth = stringFormat(1, 12, "%d月");
		setLinkage(currentSelectMonth + "月");
		// stringDay always holds 31 labels and only turns a day wheel index into a label. The
		// handler sets the day wheel's real length.
		stringDay = stringFormat(1, 31, "%d日");

		year.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				String str = stringYear[wheel.getCurrentItem()];
				setLinkage(str);
			}
		});

		month.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {

			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				String str = stringMonth[wheel.getCurrentItem()];
				setLinkage(str);
			}
		});

		day.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				String str = stringDay[wheel.getCurrentItem()];
				setLinkage(str);

			}

		});
	}

	/**
	 * 通过消息更新月份和天数的滚轮
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0://加载对应的月份
				month.setViewAdapter(null);
				if (mCurrentYear == currentSelectYear) {
					setAdapter(month, currentSelectMonth - 1, stringFormat(1, msg.arg1, "%d月"));
				} else {
					setAdapter(month, currentSelectMonth - 1,
							stringFormat(1, msg.arg1, "%d月"));
				}

				break;
			case 1:
				// 设置天
				day.setViewAdapter(null);
				// Keeps the chosen day in range when the month gets shorter: day 31 in a 30-day
				// month sets index 29 and currentSelectDay to 30.
				if (msg.arg1 <= currentSelectDay) {
					setAdapter(day, msg.arg1 - 1,
							stringFormat(1, msg.arg1, "%d日"));
					currentSelectDay = msg.arg1;

				} else {
					setAdapter(day, currentSelectDay - 1,
							stringFormat(1, msg.arg1, "%d日"));
				}

				break;
			case 2:
				// Sent after message 1 when the current month of the current year is picked, so a
				// chosen day later than today falls back to today.
				if (currentSelectDay > mCurrentDay) {
					currentSelectDay = mCurrentDay;
				}
				break;

			default:
				break;
			}
		};
	};

	/** 设置适配器 */
	private void setAdapter(AbstractWheel wheel, int setCurrentItem,
			String[] strArray) {
		MyAdapter adapter = new MyAdapter(mContext, strArray);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(setCurrentItem);
	}
	/**
	 * 设置年月日联动
	 * @param str
	 */
	private void setLinkage(String str) {
		if (str.endsWith("年")) {
			Pattern p = Pattern.compile("\\年");
			// Splitting "2023年" on the suffix leaves the number in m[0].
			String[] m = p.split(str);
			currentSelectYear = Integer.parseInt(m[0]);
			// In the current year the month wheel ends at this month, and a later chosen month is
			// pulled back to it. Case 0 sees the clamped value because the queued message is
			// handled after this returns.
			if (mCurrentYear == currentSelectYear) {
				Message.obtain(handler, 0, mCurrentMonth, 0).sendToTarget();
				currentSelectMonth = Math.min(currentSelectMonth, mCurrentMonth);
				isCurrentYear = true;
			} else {
				isCurrentYear = false;
				Message.obtain(handler, 0, 12, 0).sendToTarget();
			}
			// The day wheel is rebuilt after every year change, since February's length and the
			// today limit both depend on the year.
			selectDay(currentSelectMonth);//设置天
		} else if (str.endsWith("月")) {
			Pattern p = Pattern.compile("\\月");
			String[] m = p.split(str);
			currentSelectMonth = Integer.parseInt(m[0]);
			selectDay(currentSelectMonth);
		} else if (str.endsWith("日")) {
			Pattern p = Pattern.compile("\\日");
			String[] m = p.split(str);
			currentSelectDay = Integer.parseInt(m[0]);
		}

	}
   /**
    * 根据选择的月份设置天数，当前年月最多到今天
    * @param currentSelectMonth
    */
	private void selectDay(int currentSelectMonth) {
		if (mCurrentMonth == currentSelectMonth && isCurrentYear) {
			Message.obtain(handler, 1, mCurrentDay, 0).sendToTarget();
			handler.sendEmptyMessage(2);
		} else {
			selectDays(currentSelectMonth);
		}
	}

	/** 对不同月份比较天数。 */
	private void selectDays(int currentSelectMonth) {
		switch (currentSelectMonth) {
		// February 2000 gets 29 days because 2000 is divisible by 400. February 1900 gets 28
		// because 1900 is divisible by 100 but not by 400.
		case 2:
			if (isLeapYear(currentSelectYear)) {
				Message.obtain(handler, 1, 29, 0).sendToTarget();
			} else {
				Message.obtain(handler, 1, 28, 0).sendToTarget();
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			Message.obtain(handler, 1, 30, 0).sendToTarget();
			break;
		default:
			Message.obtain(handler, 1, 31, 0).sendToTarget();
			break;
		}

	}

	/**
	 * 判断是否为闰年
	 * @param curYear
	 * @return boolean
	 */
	private boolean isLeapYear(int curYear) {
		if (curYear == 0) {
			curYear = mCurrentYear;
		}
		return curYear % 4 == 0 && curYear % 100 != 0 || curYear % 400 == 0;
	}

	/**
	 * 按格式生成从form到to的字符串数组
	 * 
	 * @param form
	 *            起始值
	 * @param to
	 *            结束值
	 * @param format
	 *            格式
	 * @return
	 */
	private String[] stringFormat(int form, int to, String format) {
		// The range is inclusive: stringFormat(1, 12, "%d月") yields 12 labels, 1月 to 12月.
		int number = to - form + 1;// 数组长度
		String[] array = new String[number];
		for (int i = 0; i < number; i++) {
			array[i] = String.format(format, form + i);
		}
		return array;
	}

	/** 时间适配器 */
	class MyAdapter extends AbstractWheelTextAdapter {

		String[] arrString = null;

		protected MyAdapter(Context context, String[] array) {
			super(context, R.layout.item_wheelview, NO_RESOURCE);
			arrString = array;
			setItemTextResource(R.id.tvShow);
		}

		public int getItemsCount() {
			return arrString.length;
		}

		@Override
		protected CharSequence getItemText(int index) {

			return arrString[index];
		}

	}

	/** 点击确定事件 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_sure) {
			dismiss();
			// Month and day are padded to two digits, so 2021, 3, 7 gives 2021-03-07, the form
			// showDialog parses.
			mTextView.setText(currentSelectYear + "-"
					+ conversion(currentSelectMonth) + "-"
					+ conversion(currentSelectDay));
		}

	}

	/**
	 * 不足两位时前面补0
	 * 
	 * @param time
	 * @return
	 */
	private String conversion(int time) {
		return time < 10 ? "0" + time : "" + time;
	}
}
