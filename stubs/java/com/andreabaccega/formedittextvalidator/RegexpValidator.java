// 替代第三方库 FormEditText 的正则校验器 com.andreabaccega.formedittextvalidator.RegexpValidator（按本项目的调用写成）。
package com.andreabaccega.formedittextvalidator;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 整个输入须匹配给定的正则。
 */
public class RegexpValidator extends Validator {
	private final Pattern pattern;

	public RegexpValidator(String errorMessage, int defaultMessage, Pattern pattern) {
		super(errorMessage, defaultMessage);
		this.pattern = pattern;
	}

	@Override
	public boolean isValid(EditText et) {
		return pattern.matcher(et.getText()).matches();
	}
}
