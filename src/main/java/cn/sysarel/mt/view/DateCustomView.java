/*
 * Shows a modal dialog with three wheels for picking a past date, then writes the pick into the
 * given TextView as year-month-day. The starting value is parsed from fixed character positions.
 * Each wheel's item index is treated as the distance back from its newest entry, so index 0 is the
 * current year, the last allowed month and the last allowed day. Two change listeners keep the
 * month and day ranges valid as the year and month wheels move, capping dates at today. The OK
 * button formats the three wheel texts and dismisses the dialog.
 */
package cn.sysarel.mt.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.ui.widget.wheelview.NumericWheelAdapter;
import cn.sysarel.library.ui.widget.wheelview.OnWheelChangedListener;
import cn.sysarel.library.ui.widget.wheelview.WheelView;
import cn.sysarel.library.utils.DensityUtils;
import cn.sysarel.library.utils.TimeUtils;
import cn.sysarel.mt.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateCustomView {

    /**
     * START_YEAR is the lowest year on the year wheel; the upper bound is the current year, read
     * each time the dialog opens.
     */
    public static int START_YEAR = 1800, END_YEAR = 2014;
    private static final String TAG = DateCustomView.class.getName();

    public static void showDateTimePicker(final Context context,
                                          final TextView textView, String value, String title) {
        // A null or empty value falls back to today's date from TimeUtils, which must use the same
        // layout because the parsing below reads fixed positions.
        if (value == null || value.equals("")) value = TimeUtils.getYMD();

        Calendar calendar = Calendar.getInstance();
        final int nowYear = calendar.get(Calendar.YEAR);
        final int nowMonth = calendar.get(Calendar.MONTH) + 1;
        final int nowDay = calendar.get(Calendar.DAY_OF_MONTH);


        // Positions 0-4, 5-7 and 8-10 assume a yyyy-MM-dd value: "2013-02-15" gives year 2013,
        // month 2 and day 15, while a shorter string throws.
        final int selectedYear = Integer.parseInt(value.substring(0, 4));
        final int selectedMonth = Integer.parseInt(value.substring(5, 7));
        final int selectedDay = Integer.parseInt(value.substring(8, 10));


        // Month numbers are strings so the listeners can match them directly against wheel item
        // texts; February is the only month in neither list.
        final List<String> months31 = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
        final List<String> months30 = Arrays.asList("4", "6", "9", "11");

        final Dialog dialog = new Dialog(context, R.style.todoDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_layout, null);

        TextView title1 = (TextView) view.findViewById(R.id.tv_title);
        title1.setText(title);


        WheelView.TEXT_SIZE = DensityUtils.sp2px(context,13);
        // 始化年月日
        // 年
        Log.d(TAG, "----------------->value" + value);
        Log.d(TAG, "----------------->value1" + nowYear);
        Log.d(TAG, "----------------->value2" + nowMonth);
        Log.d(TAG, "----------------->value3" + nowDay);


        final WheelView year = (WheelView) view.findViewById(R.id.year);
        year.setVisibleItems(3);
        year.setAdapter(new NumericWheelAdapter(START_YEAR, nowYear));
        year.setCyclic(false);
        year.setLabel("年");
        // Index is years back from now: with nowYear 2014 and selectedYear 2010 the wheel starts
        // at item 4.
        year.setCurrentItem(nowYear - selectedYear);

        // 月
        final WheelView month = (WheelView) view.findViewById(R.id.month);
        month.setVisibleItems(3);
        month.setCyclic(true);
        month.setLabel("月");


        // In the current year the month wheel ends at the current month; a selected month later
        // than that would give a negative index, so it is clamped to 0, the current month.
        if (nowYear == selectedYear) {
            month.setAdapter(new NumericWheelAdapter(1, nowMonth));
            month.setCurrentItem(nowMonth - selectedMonth < 0 ? 0 : nowMonth - selectedMonth);
        } else {
            month.setAdapter(new NumericWheelAdapter(1, 12));
            // In other years all twelve months are listed and index 0 is December, so month 3
            // gives item 9.
            month.setCurrentItem(12 - selectedMonth);
        }
        // 日
        final WheelView day = (WheelView) view.findViewById(R.id.day);
        day.setVisibleItems(3);
        day.setCyclic(true);
        day.setLabel("日");


        int daySize = 30;
        // In the current month of the current year, days stop at nowDay.
        if (nowYear == selectedYear && nowMonth == selectedMonth) {
            day.setAdapter(new NumericWheelAdapter(1, nowDay));
            daySize = nowDay;
        } else {
            if (months31.contains(String.valueOf(selectedMonth))) {
                day.setAdapter(new NumericWheelAdapter(1, 31));
                daySize = 31;
            } else if (months30.contains(String.valueOf(selectedMonth))) {
                day.setAdapter(new NumericWheelAdapter(1, 30));
                daySize = 30;
            } else {
                // 闰年
                if ((selectedYear % 4 == 0 && selectedYear % 100 != 0)
                        || selectedYear % 400 == 0) {
                    day.setAdapter(new NumericWheelAdapter(1, 29));
                    daySize = 29;
                } else {
                    day.setAdapter(new NumericWheelAdapter(1, 28));
                    daySize = 28;
                }
            }
        }
        // A day beyond the month's length is clamped to index 0, its last day; day 31 in a 30-day
        // month gives 30 - 31 = -1, so item 0.
        day.setCurrentItem(daySize - selectedDay < 0 ? 0 : daySize - selectedDay);


        OnWheelChangedListener yearListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Turns the index back into a year, e.g. index 3 in 2014 is 2011; month and day
                // texts are read before the month adapter is replaced so the previous choice can
                // be carried over.
                int n_year = nowYear - newValue;
                String n_month = month.getCurrentItemText();
                int n_day = Integer.parseInt(day.getCurrentItemText());
                int month_ = Integer.parseInt(n_month);

                if (newValue == 0) {// 当前年
                    month.setAdapter(new NumericWheelAdapter(1, nowMonth));
                    int v = nowMonth - month_ < 0 ? 0 : nowMonth - month_;
                    month.setCurrentItem(v);
                } else {
                    month.setAdapter(new NumericWheelAdapter(1, 12));
                    month.setCurrentItem(12 - month_);
                }

                // Only February depends on the year, so 30- and 31-day months leave the day wheel
                // alone, while February is rebuilt with 28 or 29 days, keeping the previous day
                // where it fits.
                if (months31.contains(n_month) || months30.contains(n_month)) {

                } else {

                    if ((n_year % 4 == 0 && n_year % 100 != 0)
                            || n_year % 400 == 0) {
                        day.setAdapter(new NumericWheelAdapter(1, 29));
                        int v = 29 - n_day < 0 ? 0 : 29 - n_day;
                        day.setCurrentItem(v);
                    } else {
                        day.setAdapter(new NumericWheelAdapter(1, 28));
                        int v = 28 - n_day < 0 ? 0 : 28 - n_day;
                        day.setCurrentItem(v);
                    }
                }

            }
        };

        OnWheelChangedListener monthListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int index = newValue;
                String n_time = wheel.getCurrentItemText();
                int n_day = Integer.parseInt(day.getCurrentItemText());
                int selected_year = Integer.parseInt(year.getCurrentItemText());
                // Outside the current year index 0 is December, not the current month, so it is
                // remapped to -1 to keep it out of the nowDay branch; the -1 itself is always
                // overwritten below.
                if (selected_year != nowYear && index == 0) {
                    index = -1;
                }
                int newDay = index;
                if (index == 0) {
                    newDay = nowDay;
                } else if (months31.contains(n_time)) {
                    newDay = 31;
                } else if (months30.contains(n_time)) {
                    newDay = 30;
                } else {
                    int year1 = Integer.parseInt(year.getCurrentItemText());
                    if ((year1 % 4 == 0 && year1 % 100 != 0)
                            || year1 % 400 == 0) {
                        newDay = 29;
                    } else {
                        newDay = 28;
                    }

                }
                day.setAdapter(new NumericWheelAdapter(1, newDay));
                // Keeps the previously chosen day, clamped to the new month's last day when it no
                // longer fits.
                int v = newDay - n_day < 0 ? 0 : newDay - n_day;
                day.setCurrentItem(v);
            }
        };


        year.addChangingListener(yearListener);

        month.addChangingListener(monthListener);

        ImageView btn_ok = (ImageView) view.findViewById(R.id.btn_datetime_sure);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat df = new DecimalFormat("00");
                // DecimalFormat "00" pads month and day, so year 2013, month 2, day 5 becomes
                // "2013-02-05", the layout the value parameter is parsed from.
                textView.setText((year.getCurrentItemText()) + "-"
                        + df.format(Integer.valueOf(month.getCurrentItemText()))
                        + "-"
                        + df.format(Integer.valueOf(day.getCurrentItemText()))
                );
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
