// 替代第三方库 FormEditText 的校验器基类 com.andreabaccega.formedittextvalidator.Validator（按本项目的调用写成）。
package com.andreabaccega.formedittextvalidator;

import android.content.Context;
import android.widget.EditText;

/**
 * 校验器基类。错误信息为 null 时使用 defaultMessage 指向的库字符串。
 */
public abstract class Validator {
	private final String errorMessage;
	private final int defaultMessage;

	protected Validator(String errorMessage, int defaultMessage) {
		this.errorMessage = errorMessage;
		this.defaultMessage = defaultMessage;
	}

	public abstract boolean isValid(EditText et);

	public String getErrorMessage(Context context) {
		return errorMessage != null ? errorMessage : context.getString(defaultMessage);
	}
}
