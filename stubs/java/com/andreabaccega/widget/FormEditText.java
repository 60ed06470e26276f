// 替代第三方库 FormEditText 的输入框 com.andreabaccega.widget.FormEditText（按本项目的调用写成）。
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.MobilePhoneValidator;
import com.andreabaccega.formedittextvalidator.PersonNameValidator;
import com.andreabaccega.formedittextvalidator.RegexpValidator;
import com.andreabaccega.formedittextvalidator.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import cn.sysarel.library.R;

/**
 * 带校验的输入框。规则来自布局属性 testType（及 testErrorString、emptyErrorString、customRegexp、
 * emptyAllowed）和 addValidator 加入的校验器。
 */
public class FormEditText extends EditText {
	// testType 枚举值，与 attrs.xml 中的声明一致
	private static final int TEST_REGEXP = 0;
	private static final int TEST_NUMERIC = 1;
	private static final int TEST_ALPHANUMERIC = 3;
	private static final int TEST_EMAIL = 4;
	private static final int TEST_PHONE = 6;
	private static final int TEST_NOCHECK = 10;
	private static final int TEST_PERSONNAME = 12;

	private final List<Validator> validators = new ArrayList<Validator>();
	private final String emptyErrorString;
	private final boolean emptyAllowed;

	public FormEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText);
		String testErrorString = a.getString(R.styleable.FormEditText_testErrorString);
		emptyErrorString = a.getString(R.styleable.FormEditText_emptyErrorString);
		emptyAllowed = a.getBoolean(R.styleable.FormEditText_emptyAllowed, false);
		// Only these testType values add a validator. Any other value, such as alpha, credit card,
		// URL or IP address in the library, adds none, so the field accepts any non-empty text.
		// Phone uses the 11-digit mobile rule rather than the library's PhoneValidator, which
		// matches Patterns.PHONE.
		switch (a.getInt(R.styleable.FormEditText_testType, TEST_NOCHECK)) {
		case TEST_REGEXP:// 须同时给出 testErrorString
			addValidator(new RegexpValidator(testErrorString, 0,
					Pattern.compile(a.getString(R.styleable.FormEditText_customRegexp))));
			break;
		case TEST_NUMERIC:
			addValidator(new RegexpValidator(testErrorString,
					R.string.error_only_numeric_digits_allowed, Pattern.compile("\\d+")));
			break;
		case TEST_ALPHANUMERIC:
			addValidator(new RegexpValidator(testErrorString,
					R.string.error_this_field_cannot_contain_special_character,
					Pattern.compile("[a-zA-Z0-9]+")));
			break;
		case TEST_EMAIL:
			addValidator(new EmailValidator(testErrorString));
			break;
		case TEST_PHONE:
			addValidator(new MobilePhoneValidator(testErrorString));
			break;
		case TEST_PERSONNAME:
			addValidator(new PersonNameValidator(testErrorString));
			break;
		}
		a.recycle();
	}

	public void addValidator(Validator validator) {
		validators.add(validator);
	}

	/**
	 * 依次校验，第一个不通过的校验器的信息用 setError 显示在输入框上（通过时清除）。空内容除非 emptyAllowed
	 * 都不通过。
	 */
	public boolean testValidity() {
		String error = null;
		if (getText().length() == 0) {
			if (!emptyAllowed) {
				error = emptyErrorString != null ? emptyErrorString
						: getContext().getString(R.string.error_field_must_not_be_empty);
			}
		} else {
			for (Validator v : validators) {
				if (!v.isValid(this)) {
					error = v.getErrorMessage(getContext());
					break;
				}
			}
		}
		setError(error);
		return error == null;
	}
}
