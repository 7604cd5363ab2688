/*
 * Edit field limited to decimal numbers. initialize sets a numeric keyboard that allows a decimal
 * point, and the overridden getters pass straight through to MyEditText, so parsing follows the
 * parent's rules.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;

public class MyDoubleEditText extends MyEditText {

	@Override
	public boolean isEmpty() {
		return getText().toString().trim().equals("");
	}
	
	@Override
	public Editable getText() {
		return super.getText();
	}
	
	@Override
	public double getValue() {
		return super.getValue();
	}
	
	@Override
	public Double getValueAsDouble() {
		return super.getValueAsDouble();
	}
	
	@Override
	public int getValueAsInt() {
		return super.getValueAsInt();
	}

	private void initialize() {
		// The number class with the decimal flag allows digits and a decimal point. Without the
		// signed flag, the keyboard does not offer a minus sign.
		this.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
	}

	// Construtores
	public MyDoubleEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	public MyDoubleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	public MyDoubleEditText(Context context) {
		super(context);
		initialize();
	}
}
