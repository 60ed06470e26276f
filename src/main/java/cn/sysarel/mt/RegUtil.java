/*
 * Validates form input, and on bad input shows the reason in a centered toast through ViewInject
 * and returns false. The phone checks require exactly 11 characters matching a leading 1 followed
 * by ten digits. regTelSimple and regEmail let empty input through, while regTel and regName
 * reject it.
 */
package cn.sysarel.mt;

import android.content.Context;

import cn.sysarel.library.ui.ViewInject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegUtil {

	/*
	 * 手机号合法性验证
	 */
	public static final boolean regTel(String tel, Context mContext) {
		// Null or empty input returns false with no toast. The length test runs before the
		// pattern, so a wrong-length number gets the length-specific message.
		if (tel != null && !"".equals(tel)) {
			if (tel.length() != 11) {
				ViewInject.toastCenter(mContext, "手机号位数为11位");
				return false;
			}
			Pattern p = Pattern.compile("^1\\d{10}$");

			Matcher m = p.matcher(tel);
			boolean b = m.matches();
			if (b == false) {
				ViewInject.toastCenter(mContext, "请输入正确的手机号");
				return false;
			}
			return true;
		}
		return false;
	}

	/*
	 * 手机号合法性验证
	 */
	public static final boolean regTelSimple(String tel, Context mContext) {
		// Unlike regTel, null or empty input falls through to return true, which makes the field
		// optional. A wrong length gets the same generic message as a pattern mismatch.
		if (tel != null && !"".equals(tel)) {
			if (tel.length() != 11) {
				ViewInject.toastCenter(mContext, "请输入正确的手机号");
				return false;
			}
			Pattern p = Pattern.compile("^1\\d{10}$");

			Matcher m = p.matcher(tel);
			boolean b = m.matches();
			if (b == false) {
				ViewInject.toastCenter(mContext, "请输入正确的手机号");
				return false;
			}
		}
		return true;
	}

	/*
	 * 邮箱合法性验证
	 */
	public static final boolean regEmail(String email, Context mContext) {
		if (email != null && !"".equals(email)) {
			// The local part allows letters, digits, underscore, hyphen and dots. After the at
			// sign comes either a bracketed three-octet numeric prefix or one or more dot-ended
			// labels, then a final part of 2 to 4 letters or 1 to 3 digits and an optional closing
			// bracket.
			String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\." + "[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))" + "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

			Pattern p = Pattern.compile(str);
			Matcher m = p.matcher(email);

			boolean b = m.matches();
			if (b == false) {
				ViewInject.toastCenter(mContext, "请输入正确的邮箱格式");
				return false;
			}
		}
		return true;
	}

	/*
	 * 姓名验证
	 */
	public static final boolean regName(String uname, String company, Context mContext) {
		// Only null or empty strings fail, so whitespace-only values pass. The name is checked
		// first, so a missing name hides a missing company.
		if ("".equals(uname) || uname == null) {
			ViewInject.toastCenter(mContext, "用户姓名是必填项");
			return false;
		}
		if ("".equals(company) || company == null) {
			ViewInject.toastCenter(mContext, "所属单位是必填项");
			return false;
		}

		return true;
	}
}
