/*
 * Reformats an EditText's content after each edit, either as a CNPJ that may include letters or,
 * when apenasCnpj is false, as a CPF/CNPJ mask for short input that has only digits. attach
 * registers the watcher. The formatando flag blocks the nested afterTextChanged that setText
 * triggers.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Entrada mista: CPF / CNPJ numérico e CNPJ alfanumérico. Formata automaticamente enquanto digita.
 */
public class CnpjAlfanumericoTextWatcher implements TextWatcher {

    private final EditText editText;
    private final boolean apenasCnpj;
    private boolean formatando;

    public CnpjAlfanumericoTextWatcher(EditText editText, boolean apenasCnpj) {
        this.editText = editText;
        this.apenasCnpj = apenasCnpj;
    }

    public void attach() {
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips the callback caused by this watcher's own setText, which would otherwise re-enter
        // formatting.
        if (formatando) {
            return;
        }

        String texto = s.toString();

        if (Util.isEmpty(texto)) {
            return;
        }

        String formatado;

        if (apenasCnpj) {
            formatado = Util.formatarCnpjAlfanumerico(texto);
        } else {
            String limpo = ValidadorCnpjAlfanumerico.limpar(texto);
            // Input counts as a person's number only if its cleaned length is at most 11 and it
            // contains no letter; any letter forces the alphanumeric CNPJ format.
            boolean parecePessoaFisica = limpo.length() <= 11 && !texto.matches(".*[a-zA-Z].*");

            if (parecePessoaFisica) {
                formatado = Util.obterMascaraCpfCnpj(texto);
            } else {
                formatado = Util.formatarCnpjAlfanumerico(texto);
            }
        }

        // Rewrites only when the text actually changed, and moves the cursor to the end of the
        // formatted value.
        if (!texto.equals(formatado)) {
            formatando = true;
            editText.setText(formatado);
            editText.setSelection(formatado.length());
            formatando = false;
        }
    }
}
