/*
 * Formats a numeric EditText as a CNPJ mask, XX.XXX.XXX/XXXX-XX, while the user types. On every
 * edit, afterTextChanged strips non-digits and caps the input at 14. It pads the digits with
 * spaces, cuts them into five groups and lets preencherMascara build the masked string. It then
 * writes that string back and places the cursor through the positioning table. The isUpdating flag
 * makes the callback fired by its own setText return at once.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;

public class EditTextCnpj extends MyEditText {

    private String cnpj;
    /**
     * Set just before setText so the nested afterTextChanged call it triggers is skipped and
     * cleared, instead of reformatting forever.
     */
    private boolean isUpdating;
    private String part1 = "";

    private String part2 = "";
    private String part3 = "";
    private String part4 = "";
    private String part5 = "";

    /**
     * Maps how many digits were typed to the cursor index in the masked text; for 3 digits the
     * text starts "12.3", so the index is 4, and for 14 digits it is 18.
     */
    private int[] positioning = {0, 1, 2, 4, 5, 6, 8, 9, 10, 12, 13, 14, 15, 17, 18};

    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    public EditTextCnpj(Context context) {
        super(context);
        initialize();
    }

    public EditTextCnpj(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EditTextCnpj(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * The displayed text can hold separators and trailing pad spaces; both are removed, leaving
     * only the digits.
     */
    public String getCleanText() {

        String getText = getText().toString();
        getText = getText.replaceAll("[^0-9]*", "");

        return getText;
    }

    private void initialize() {
        cnpj = "";

        setKeyListener(keylistenerNumber);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }
                // Stripping everything but digits lets already masked or pasted text be
                // reformatted from scratch.
                str = str.replaceAll("[^0-9]*", "");
                if (str.length() > 14) {
                    str = str.substring(0, 14);
                }
                final int length = str.length();

                // Padding to 14 keeps every substring below in range even with zero digits typed.
                str = padNumber(str, 14);

                part1 = str.substring(0, 2);
                part2 = str.substring(2, 5);
                part3 = str.substring(5, 8);
                part4 = str.substring(8, 12);
                part5 = str.substring(12, 14);

                preencherMascara();

                isUpdating = true;
                setText(cnpj);
                setSelection(positioning[length]);
            }
        });
    }

    /**
     * Each later group that is not all spaces overwrites cnpj with a longer form, so the last
     * typed group decides the result. For "123" the output is "12.3  ", keeping the group's pad
     * spaces.
     */
    public void preencherMascara() {

        if (part1.equals("  ")) {
            cnpj = "";
        }
        if (!part1.equals("  ")) {
            cnpj = part1;
        }
        if (!part2.equals("   ")) {
            cnpj = part1 + "." + part2;
        }
        if (!part3.equals("   ")) {
            cnpj = part1 + "." + part2 + "." + part3;
        }
        if (!part4.equals("    ")) {
            cnpj = part1 + "." + part2 + "." + part3 + "/" + part4;
        }
        if (!part5.equals("  ")) {
            cnpj = part1 + "." + part2 + "." + part3 + "/" + part4 + "-" + part5;
        }
    }

    /**
     * Appends size minus length spaces; input already at or above size comes back unchanged.
     */
    protected String padNumber(String str, int size) {

        String result = new String(str);
        for (int i = 0; i < size - str.length(); i++) {
            result += " ";
        }
        return result;
    }

    private class KeylistenerNumber extends NumberKeyListener {

        /**
         * Requests a phone-style keyboard without suggestions; getAcceptedChars still limits input
         * to the ten digits.
         */
        public int getInputType() {
            return InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE;
        }

        @Override
        protected char[] getAcceptedChars() {
            return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        }
    }
}
