/*
 * Counts seconds up to a total while it is scheduled on a java.util.Timer. Each run, while isState
 * is true, bumps the shared static counter and posts a message so the handler rewrites the
 * TextView as elapsed/total. The run turns isState off once the count reaches longTime.
 */
package cn.sysarel.mt.util;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.TimerTask;

public class TimerRunable extends TimerTask {
	/**
	 * 标识位
	 */
	public boolean isState = false;
	/**
	 *  给你 设置一个初始化参数0s；
	 */
	public static int timeNumber = 0;
	private TextView textView;
	private int longTime = 0;
	
	/**
	 * Built with the no-argument Handler, so the object must be constructed on a thread with a
	 * Looper, and text updates run there. Example: timeNumber 5 and longTime 30 show 00:05/00:30.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		
			if (textView != null) {//根据时间设置文字
				if (longTime==0) {
					//设置TextView
					
					textView.setText("00:"+setTimeFormat(timeNumber) + "/" + "00:00");
				}else {
					textView.setText("00:"+setTimeFormat(timeNumber) + "/" + "00:"+setTimeFormat(longTime));
				}
					
			}
			
		};
	};
	/**
	 * 初始化时间计数器，时间的改变
	 */
	public TimerRunable(TextView textView,int longTime) {
		timeNumber = 0;
		this.textView = textView;
		this.longTime=longTime;
	}
	
	public void setTextView(TextView textView) {
		this.textView = textView;
	}
	/**
	 * 设置总时间
	 * @param lTime
	 */
	public void setLongTime(int lTime) {
		this.longTime=lTime;
	}

	public void reset() {
		timeNumber = 0;
	}
	/**
	 * 计时一次，到达总时间后停止
	 */
	@Override
	public void run() {
		//是否执行
		if (isState) {//执行程序--在这里限制 
			if (timeNumber < longTime) {
				timeNumber++;
				handler.sendEmptyMessage(291);
			}else {
				isState=false;
			}
		}

	}

	/**
	 * 将数字格式化为两位，如 03
	 * @param i
	 * @return
	 */
	private String setTimeFormat(int i) {
		return ((i < 10) ? ("0" + i) : i) + "";
	}
	
	

}
