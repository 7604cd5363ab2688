/*
 * A decimal number field whose watcher caps its value at MAX_VALUE. After each edit, commas are
 * turned into dots so that Double.parseDouble accepts the text, and a value above the cap is
 * replaced by the cap with the cursor moved to the end. The getters only pass through to
 * MyEditText.
 */
package br.com.fennofen.demander.aplicacao.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import br.com.fennofen.framework.ui.MyEditText;

public class MyDoubleEditText extends MyEditText {
    //Maior valor aceito no campo.
    private static final double MAX_VALUE = 99999999.99e0;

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

    private void initialize() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                try {
                    String texto = editable.toString().replace(",", ".");
                    // "123456789" parses to about 1.23e8, which is above the cap, so it is
                    // replaced. Empty text skips parsing.
                    if (!texto.isEmpty() && Double.parseDouble(texto) > MAX_VALUE) {
                        setText(MAX_VALUE);
                        setSelection(getText().length());
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }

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
}
