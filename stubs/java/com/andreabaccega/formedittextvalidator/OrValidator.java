// 替代第三方库 FormEditText 的 com.andreabaccega.formedittextvalidator.OrValidator（按本项目的调用写成）。
package com.andreabaccega.formedittextvalidator;

import android.widget.EditText;

/**
 * 任一内部校验器通过即通过；不通过时显示本校验器的错误信息（须给出，没有默认信息）。
 */
public class OrValidator extends Validator {
	private final Validator[] validators;

	public OrValidator(String errorMessage, Validator... validators) {
		super(errorMessage, 0);
		this.validators = validators;
	}

	@Override
	public boolean isValid(EditText et) {
		for (Validator v : validators) {
			if (v.isValid(et)) {
				return true;
			}
		}
		return false;
	}
}
