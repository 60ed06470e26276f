// 替代第三方库 FormEditText 的 com.andreabaccega.formedittextvalidator.EmailValidator（按本项目的调用写成）。
package com.andreabaccega.formedittextvalidator;

import android.util.Patterns;

import cn.sysarel.library.R;

/** 电子邮件地址 */
public class EmailValidator extends RegexpValidator {
	public EmailValidator(String errorMessage) {
		super(errorMessage, R.string.error_email_address_not_valid, Patterns.EMAIL_ADDRESS);
	}
}
