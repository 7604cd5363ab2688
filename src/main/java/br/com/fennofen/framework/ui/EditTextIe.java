/*
 * Formats a numeric EditText as a 10-digit value masked XXX/XXXXXXX. afterTextChanged strips
 * non-digits, caps them at 10, pads with spaces and splits them into a 3-digit and a 7-digit
 * group. preencherMascara joins the groups, and the result is written back with the cursor set
 * from positioning. The isUpdating flag skips the callback caused by that setText.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;

public class EditTextIe extends MyEditText {

    private String ie;
    private boolean isUpdating;
    private String part1 = "";
    private String part2 = "";
    /**
     * Cursor index per digit count; from the fourth digit on it is shifted by one for the slash,
     * so 4 digits, "123/4", give 5 and 10 digits give 11.
     */
    private int[] positioning = {0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12};

    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    public EditTextIe(Context context) {
        super(context);
        initialize();
    }

    public EditTextIe(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EditTextIe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public String getCleanText() {

        String getText = getText().toString();
        getText = getText.replaceAll("[^0-9]*", "");

        return getText;
    }

    private void initialize() {
        ie = "";

        setKeyListener(keylistenerNumber);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // The setText below fires this callback again; the flag makes that second pass a
                // no-op and resets itself.
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }
                str = str.replaceAll("[^0-9]*", "");
                if (str.length() > 10) {
                    str = str.substring(0, 10);
                }
                final int length = str.length();

                // Padding to 10 keeps substring(3, 10) valid for short input; for "12" the groups
                // become "12 " and seven spaces.
                str = padNumber(str, 10);

                part1 = str.substring(0, 3);
                part2 = str.substring(3, 10);

                preencherMascara();

                isUpdating = true;
                setText(ie);
                setSelection(positioning[length]);
            }
        });
    }

    /**
     * The slash appears only once the second group holds a digit, so "1234" gives "123/4" followed
     * by six pad spaces.
     */
    public void preencherMascara() {

        if (part1.equals("   ")) {
            ie = "";
        }
        if (!part1.equals("   ")) {
            ie = part1;
        }
        if (!part2.equals("       ")) {
            ie = part1 + "/" + part2;
        }
    }

    /**
     * Adds spaces until size is reached; longer input is returned as is.
     */
    protected String padNumber(String str, int size) {

        String result = new String(str);
        for (int i = 0; i < size - str.length(); i++) {
            result += " ";
        }
        return result;
    }

    private class KeylistenerNumber extends NumberKeyListener {

        public int getInputType() {
            return InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE;
        }

        @Override
        protected char[] getAcceptedChars() {
            return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        }
    }
}
