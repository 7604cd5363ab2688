/*
 * Formats a phone-number field as the user types, accepting only digit keys and rebuilding the
 * visible text into a "(DD) DDDD-DDDD" or "(DD) DDDDD-DDDD" mask after every change. The key
 * listener filters keystrokes, and the text watcher strips everything but digits, keeps at most
 * eleven, and writes the masked string back. The isUpdating flag connects the watcher to its own
 * setText call so the rewrite is not formatted a second time. getCleanText undoes the mask by
 * returning only the digits currently shown.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;

import br.com.fennofen.framework.util.Util;

public class EditTextTelefone extends MyEditText {

	private String part1 = "";
	private String part2 = "";
	private String part3 = "";
	private boolean isNoveDigitos = false;
	private int[] OitoDigitosPositioning = { 0, 2, 3, 7, 8, 9, 10, 12, 13, 14, 15 };
	private int[] NoveDigitosPositioning = { 0, 2, 3, 7, 8, 9, 10, 11, 13, 14, 15, 16 };
	private String telefone;
    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();
    private boolean isUpdating;
    
	public String getCleanText() {
    	String x = getText().toString();
    	// Every non-digit character is removed, so "(11) 9876-5432" yields "1198765432".
    	x = x.replaceAll("[^0-9]*", "");
        return x;
	}

	// Construtores
	public EditTextTelefone(Context context) {
	    super(context);
	    initialize();
	}
	public EditTextTelefone(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initialize();
	}
	public EditTextTelefone(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initialize();
	}

	private void initialize() {
		this.telefone = "";
		setKeyListener(keylistenerNumber);

		// Only afterTextChanged does work, because it is the one callback allowed to replace the
		// whole Editable.
		this.addTextChangedListener(new TextWatcher() {
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {

	            String userInput = s.toString();

	            // verificar atualização
	            if(isUpdating) {
	            	isUpdating = false;
	            	return;
	            }

	            String formatado = "";

	            // colocar somente os números
	            userInput= userInput.replaceAll("[^0-9]*", "");

	            // cortar caso maior que onze números
                if (userInput.length() > 11) {
                    userInput = userInput.substring((userInput.length() - 11));
                }

                // formatar conforme a quantidade de dígitos
                if (!Util.isEmpty(userInput)) {
                	// Worked cases are "11" to "(11", "11987" to "(11) 987", "1198765432" to "(11)
                	// 9876-5432" and "11987654321" to "(11) 98765-4321"; ten digits split 2+4+4
                	// and eleven split 2+5+4.
                	if (userInput.length() <= 2) {
                		formatado = String.format("(%s", userInput);
                	}
                	else if (userInput.length() <= 6) {
                		formatado = String.format("(%s) %s", userInput.substring(0, 2), userInput.substring(2));
                	}
                	else if (userInput.length() <= 10) {
                		formatado = String.format("(%s) %s-%s", userInput.substring(0, 2),
                				userInput.substring(2, 6),
                				userInput.substring(6));
                	}
                	else if (userInput.length() == 11) {
                		formatado = String.format("(%s) %s-%s", userInput.substring(0, 2),
                				userInput.substring(2, 7),
                				userInput.substring(7));
                	}
                }

	            isUpdating = true;
	            setText(formatado);
	            // Puts the cursor at the end, because replacing the text would otherwise move the
	            // caret away from where the user is typing.
	            setSelection(formatado.length());
		    }
		});
	}

	/**
	 * Lets only digit keys through; the parentheses, space and dash reach the text through
	 * setText, not through this filter. The input type asks the keyboard for a phone pad without
	 * suggestions.
	 */
	private class KeylistenerNumber extends NumberKeyListener {

        @Override
        public int getInputType() {
	        return InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        @Override
        protected char[] getAcceptedChars() {
        	char[] numericCharacters = {'0','1','2','3','4','5','6','7','8','9'};
        	return numericCharacters;
        }
	}
}
