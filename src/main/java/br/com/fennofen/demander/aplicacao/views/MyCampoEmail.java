/*
 * An e-mail input field built on MyEditText. Each constructor calls initialize, which sets up an
 * e-mail keyboard and attaches a watcher. On every edit, the watcher runs the text through
 * formatarParaEmail, writes the result back and moves the cursor to the end. validarEmail reads
 * the current text and throws ETryedExceptionSemSentry, with a message naming the field, at the
 * first rule the text breaks.
 */
package br.com.fennofen.demander.aplicacao.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.StringUtils;

/**
 * E-mail field that cleans the text on every change and validates the format only when
 * validarEmail is called.
 */
public class MyCampoEmail extends MyEditText {
    public MyCampoEmail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public MyCampoEmail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MyCampoEmail(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        addTextChangedListener(myCampoEmailTextWatcher());
    }

    private TextWatcher myCampoEmailTextWatcher() {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The listener is detached before setText, because setText would otherwise fire
                // onTextChanged again and recurse without end. It is attached again once the text
                // is in place.
                MyCampoEmail.this.removeTextChangedListener(this);

                String sString = formatarParaEmail(s.toString());

                setText(sString);
                // Replacing the text resets the cursor, so it is put at the end. An edit made in
                // the middle of the address therefore jumps the cursor to the end.
                MyCampoEmail.this.setSelection(MyCampoEmail.this.getText().length());

                MyCampoEmail.this.addTextChangedListener(this);
            }
        };
    }

    public String formatarParaEmail(String sString) {

        // A null input gives an empty field instead of an exception.
        if (sString == null)
            return "";
        //remove acentos
        sString = StringUtils.replaceSpecial(sString.trim());

        // Removes literal "<br>" markers left in pasted text.
        sString = sString.replaceAll("<br>", "");

        //remove quebras de linhas
        sString = sString.replaceAll("\n", "");

        return sString;
    }



    @Override
    public boolean isEmpty() {
        return getText().toString().trim().equals("");
    }

    @Override
    public Editable getText() {
        return super.getText();
    }


    public double getValue() {
        return getValueAsDouble();
    }

    public void validarEmail(String nomeCampo) throws Exception {
        String valor = getText().toString();
        // An empty optional field passes without any checks, while an empty required field fails
        // on the first check.
        if(isRequired() || !valor.isEmpty()) {
            if (valor.isEmpty())
                throw new ETryedExceptionSemSentry(nomeCampo + " n\u00c3\u00a3o preenchido.");
            if (!valor.contains("@"))
                throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.email_invalido_1), nomeCampo));
            String[] s = valor.split("@");
            if (s.length < 2)
                throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.email_invalido_2), nomeCampo));
            if (s[0].length() < 1)
                throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.email_invalido_3), nomeCampo));
            // Only the text between the first and second "@" is checked for a dot. "b.com" gives
            // two parts and passes, while "a@localhost" gives one part and throws
            // email_invalido_4.
            String[] partesDominio = s[1].split("\\.");
            if (partesDominio.length < 2)
                throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.email_invalido_4), nomeCampo));
        }
    }
}
