/*
 * Keeps two most-recent-last string histories, one for searches and one for diagnoses, and saves
 * each through TinyDB under its own key. A repeated entry is moved to the end instead of being
 * added twice. When a new entry arrives at 99 entries, the oldest one at index 0 is dropped first.
 * Two helpers merge two lists without duplicates and join a list into newline-separated text.
 */
package cn.sysarel.mt.util;

import android.content.Context;
import android.util.Log;

import cn.sysarel.library.utils.TinyDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordHistoryUtil {

	/**
	 * 将数据插入到最近搜索历史记录
	 * 
	 * @param mContext
	 * @param key
	 * @param historyList
	 */
	public static void insertDataToHistory(Context mContext, String key,
			ArrayList<String> historyList) {
		Log.d("Util", "------------>" + key);
		//如果长度为0
		if (historyList.size() == 0) {
			historyList.add(key);
		} else {
			//如果历史记录中已经包含指定key值，删除该key值后重新添加到末尾
			if (historyList.contains(key)) {
				historyList.remove(key);
				historyList.add(key);
			} else {
				//如果长度已到允许的最大值，删除最早的一条
				if (historyList.size() == 99) {
					historyList.remove(0);
				}

				historyList.add(key);
			}
		}

		TinyDB.getInstance(mContext).putList("search_record_history",
				historyList);
	}

	/**
	 * 将数据插入到已诊断的数据列表
	 * @param mContext 上下文
	 * @param diagnoseList 诊断出的数据
	 * @param historyList 先前存储的数据
	 */
	public static void insertDiagnoseDataToHistory(final Context mContext,
			final List<String> diagnoseList, ArrayList<String> historyList) {
		// An empty diagnoseList writes nothing at all.
		if (diagnoseList.size() != 0) {
			if (historyList != null) {
				// A copy of the caller's history list is reversed before the merge below, so a
				// later call starts from the same order.
				historyList = new ArrayList<String>(historyList);
				Collections.reverse(historyList);
			}
			//去除诊断数据中的重复项，保留最后出现的一项
			Collections.reverse(diagnoseList);
			for (int i = 0; i < diagnoseList.size() - 1; i++) {
				for (int j = diagnoseList.size() - 1; j > i; j--) {
					if (diagnoseList.get(j).equals(diagnoseList.get(i))) {
						diagnoseList.remove(j);
					}
				}
			}
		    Collections.reverse(diagnoseList);
			//执行存储操作
			if (historyList == null || historyList.size() == 0) {
				historyList = new ArrayList<String>();
				historyList.addAll(diagnoseList);
			} else {
				for (int i = 0; i < diagnoseList.size(); i++) {
					String key = diagnoseList.get(i);
					if (historyList.contains(key)) {
						historyList.remove(key);
						historyList.add(key);
					} else {
						if (historyList.size() == 99) {
							historyList.remove(0);
						}

						historyList.add(key);
					}
				}

			}
			TinyDB.getInstance(mContext).putList("diagnose_record_history",
					historyList);
		}

	}

	public static ArrayList<String> getUniqueList(ArrayList<String> check_list,
                                                  ArrayList<String> short_list) {
		ArrayList<String> new_list = new ArrayList<String>();
		new_list.addAll(check_list);
		// Removes from short_list every item that is also in check_list, so the caller's
		// short_list changes. With check [a, b] and short [b, c], the result is [a, b, c] and
		// short is left as [c].
		short_list.removeAll(check_list);
		new_list.addAll(short_list);
		return new_list;
	}
/**
 * 将列表中的字符串以换行拼接
 */
	public static String getDiagnose(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// No separator follows the last item, and an empty list returns an empty string.
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i != (list.size() - 1)) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}
