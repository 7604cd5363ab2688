package br.com.fennofen.framework.util;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Teclado numérico que aceita dígitos e os separadores decimais, sem o sinal de menos.
 */
public class NumberKeyDecimalListener extends NumberKeyListener {

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}

	@Override
	protected char[] getAcceptedChars() {
		return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', '.'};
	}
}
