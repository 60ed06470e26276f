// 替代第三方库 FormEditText 的 com.andreabaccega.formedittextvalidator.MobilePhoneValidator（按本项目的调用写成）。
package com.andreabaccega.formedittextvalidator;

import java.util.regex.Pattern;

import cn.sysarel.library.R;

/** 手机号：1 开头的 11 位数字（接收短信验证码的国内手机号） */
public class MobilePhoneValidator extends RegexpValidator {
	public MobilePhoneValidator(String errorMessage) {
		super(errorMessage, R.string.error_phone_not_valid, Pattern.compile("1\\d{10}"));
	}
}
