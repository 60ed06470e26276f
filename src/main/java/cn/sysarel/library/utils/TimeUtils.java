package cn.sysarel.library.utils;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {

	/**
	 * @TODO 获取年月日
	 * @return yyyy-MM-dd
	 */
	public static String getYMD() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(c.getTime());
	}
	
	/**
	 * @TODO 获取当前时间
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(c.getTime());
	}

	/**
	 * @TODO 将yyyy-MM-dd或者yyyy-MM-dd HH:mm:ss 转化为yyyy-MM
	 * @return yyyy-MM
	 */
	public static String getYMFromString(String time){
		if (TextUtils.isEmpty(time)){
			return null;
		}

		// Either pattern must parse. If either does, the date is written back as the year, a dash
		// and the two-digit month.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (isFormat(df,time) || isFormat(df2,time)){
			return new SimpleDateFormat("yyyy-MM").format(df.parse(time, new ParsePosition(0)));
		}
		return null;
	}

	/**
	 * @TODO 判断时间格式
	 */
	private static boolean isFormat(SimpleDateFormat df,String time){
		try {
			df.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
			//如果throw java.text.ParseException或者NullPointerException，就说明格式不对
			return false;
		}
		return true;
	}


	/**
	 * Minutes are not wrapped at 60. For example, 125 gives "02:05" and 3600 gives "60:00". Both
	 * parts are zero-padded to two digits.
	 */
	public static String secondToMinute(int time) {
		String strMin = time / 60 < 10 ? "0" + (time / 60) : String.valueOf(time / 60);
		String strSec = time % 60 < 10 ? "0" + (time % 60) : String.valueOf(time % 60);
		return String.format("%s:%s", strMin, strSec);
	}


}
