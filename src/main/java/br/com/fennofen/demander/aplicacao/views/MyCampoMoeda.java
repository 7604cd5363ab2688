/*
 * A currency field in Brazilian reais that treats the typed digits as cents. On each change, the
 * watcher keeps the last 16 characters and strips everything but digits. It divides the result by
 * 100, caps it at valorMaximoPermitido, and rewrites the text as "R$ " followed by the pt-BR
 * formatted number, with the cursor at the end. doubleValue keeps the number itself, and getValue
 * and getValueAsDouble return it without parsing the text again.
 */
package br.com.fennofen.demander.aplicacao.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.BigDecimalUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class MyCampoMoeda extends MyEditText {
    private double doubleValue;

    private int casasDecimais = 2, maxCaracteres = 16;
    public Double valorMaximoPermitido;

    public MyCampoMoeda(Context context) {
        super(context);
        initialize();
    }

    public MyCampoMoeda(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MyCampoMoeda(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setRawInputType(InputType.TYPE_CLASS_PHONE);

        addTextChangedListener(myCampoMoedaTextWatcher());
    }

    private TextWatcher myCampoMoedaTextWatcher() {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyCampoMoeda.this.removeTextChangedListener(this);
                int sLength = s.length();
                //mantém apenas os últimos maxCaracteres caracteres
                if (s.length() > maxCaracteres) {
                    int beginIndex = sLength - maxCaracteres;
                    s = s.toString().substring(beginIndex, sLength);
                }
                String digitsOnly = Util.removerCaracteresNaoNumerais(s.toString());
                if (Util.isEmpty(digitsOnly))
                    digitsOnly = "0";
                doubleValue = Double.parseDouble(digitsOnly) / 100.0d;
                if (valorMaximoPermitido != null && doubleValue > valorMaximoPermitido)
                    doubleValue = valorMaximoPermitido;
                setText(String.format("R$ %s", formatCurrency(doubleValue)));
                MyCampoMoeda.this.setSelection(MyCampoMoeda.this.getText().length());

                MyCampoMoeda.this.addTextChangedListener(this);
            }
        };
    }

    /**
     * setText fires the watcher as well. For example, 12.5 is first written as "12,50", then read
     * back as the digits "1250" and rewritten as "R$ 12,50", with doubleValue recomputed and
     * capped.
     */
    public void setValue(double value) {
        this.doubleValue = value;
        setText(formatCurrency(value));
    }

    public void setarValorMaximoPermitido(double valorMaximoPermitido)
    {
        // The cap is stored after BigDecimalUtils builds it with casasDecimais decimal places, so
        // it compares against values that carry two decimals.
        this.valorMaximoPermitido = BigDecimalUtils.CriarBigDecimal(valorMaximoPermitido, casasDecimais).doubleValue();
    }

    @Override
    public boolean isEmpty() {
        return getText().toString().trim().equals("");
    }

    @Override
    public Editable getText() {
        return super.getText();
    }

    /**
     * Returns doubleValue through the override below, not a number parsed from the text.
     */
    @Override
    public double getValue() {
        return getValueAsDouble();
    }

    public Double getValueAsDouble() {
        return doubleValue;
    }

    private String formatCurrency(double value) {
        Locale ptBr = new Locale("pt", "BR");
        NumberFormat nf = NumberFormat.getCurrencyInstance(ptBr);
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(casasDecimais);
        // The pt-BR currency format yields something like "R$ 1.234,56". The regex then keeps only
        // digits, dots and commas, giving "1.234,56".
        return nf.format(value).replaceAll("[^0-9.,]","");
    }
}
