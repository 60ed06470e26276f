// 替代第三方库 FormEditText 的 com.andreabaccega.formedittextvalidator.PersonNameValidator（按本项目的调用写成）。
package com.andreabaccega.formedittextvalidator;

import java.util.regex.Pattern;

import cn.sysarel.library.R;

/** 姓名：文字（含汉字），各段之间可用空格、间隔号“·”、点、撇号或连字符 */
public class PersonNameValidator extends RegexpValidator {
	public PersonNameValidator(String errorMessage) {
		super(errorMessage, R.string.error_notvalid_personname, Pattern.compile("\\p{L}+([ ·.'-]\\p{L}+)*"));
	}
}
