/*
 * Formats one numeric EditText as either a CPF (XXX.XXX.XXX-XX, 11 digits) or a CNPJ
 * (XX.XXX.XXX/XXXX-XX, 14 digits). On each edit, afterTextChanged picks the mask, then splits the
 * padded digits into groups. The matching preencherMascara method builds cpfCnpj, which is written
 * back with the cursor placed from the matching positioning table. When focus is lost,
 * ValidaCpfCnpj checks the digits, and any exception is shown as an alert. The naoValidar* methods
 * switch individual checks off and should be called before the user leaves the field.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.MetodosBaseActivity;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.ValidaCpfCnpj;

public class EditTextCpfCnpj extends MyEditText {

    private String cpfCnpj;
    private boolean isUpdating;

    /**
     * When false, an 11-digit value is not checked as a CPF and falls through to the generic
     * invalid error, unless CNPJ validation is also off.
     */
    private boolean validarCpf = true;
    private boolean validarCnpj = true;
    /**
     * When false, an empty field passes validation silently.
     */
    private boolean validarCpfCnpjVazio = true;

    private String part1cpf = "";
    private String part2cpf = "";
    private String part3cpf = "";
    private String part4cpf = "";

    private String part1cnpj = "";
    private String part2cnpj = "";
    private String part3cnpj = "";
    private String part4cnpj = "";
    private String part5cnpj = "";

    /**
     * Cursor index per CPF digit count: 3 digits give "123", so 3; 4 give "123.4", so 5; 11 give
     * the full 14 characters.
     */
    private int[] positioningCpf = {0, 1, 2, 3, 5, 6, 7, 9, 10, 11, 13, 14};
    private int[] positioningCnpj = {0, 1, 2, 4, 5, 6, 8, 9, 10, 12, 13, 14, 15, 17, 18};

    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    /**
     * Kept so the focus listener can pass it to the alert helper.
     */
    private Context context;

    public EditTextCpfCnpj(Context context) {

        super(context);
        this.context = context;
        initialize();
    }

    public EditTextCpfCnpj(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        initialize();
    }

    public EditTextCpfCnpj(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    public String getCleanText() {

        String getText = getText().toString().trim();
        getText = getText.replaceAll("[^0-9]*", "");

        return getText;
    }

    /**
     * Turning both flags off makes ValidaCpfCnpj return without checking anything, including the
     * empty case.
     */
    public void naoValidarCpfCnpj() {

        naoValidarCpf();
        naoValidarCnpj();
    }

    public void naoValidarCpfCnpjVazio() {
        validarCpfCnpjVazio = false;
    }

    public void naoValidarCpf() {
        validarCpf = false;
    }

    public void naoValidarCnpj() {
        validarCnpj = false;
    }

    private void initialize() {

        cpfCnpj = "";

        setKeyListener(keylistenerNumber);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {

                // Trimming drops the pad spaces left by the previous mask, such as "123.4  ", so
                // the length test below counts only real characters.
                String str = editable.toString().trim();
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }

                // Switches on masked length: a full CPF is 14 chars, so a 12th digit gives 15 and
                // moves to the CNPJ mask; deleting back to 14 chars returns to CPF. Raw digits
                // with no separators take the CPF mask up to 11 digits and the CNPJ mask beyond.
                if (str.length() < 15 && str.replaceAll("[^0-9]*", "").length() <= 11) { //CPF
                    str = str.replaceAll("[^0-9]*", "");
                    if (str.length() > 11) {
                        str = str.substring(0, 11);
                    }
                    final int length = str.length();

                    str = padNumber(str, 11);

                    part1cpf = str.substring(0, 3);
                    part2cpf = str.substring(3, 6);
                    part3cpf = str.substring(6, 9);
                    part4cpf = str.substring(9, 11);

                    preencherMascaraCpf();

                    isUpdating = true;
                    setText(cpfCnpj);
                    // The padded text keeps the cursor right after the last digit rather than
                    // after the trailing spaces.
                    setSelection(positioningCpf[length]);
                } else { //CNPJ
                    str = str.replaceAll("[^0-9]*", "");
                    if (str.length() > 14) {
                        str = str.substring(0, 14);
                    }
                    final int length = str.length();

                    str = padNumber(str, 14);

                    part1cnpj = str.substring(0, 2);
                    part2cnpj = str.substring(2, 5);
                    part3cnpj = str.substring(5, 8);
                    part4cnpj = str.substring(8, 12);
                    part5cnpj = str.substring(12, 14);

                    preencherMascaraCnpj();

                    isUpdating = true;
                    setText(cpfCnpj);
                    setSelection(positioningCnpj[length]);
                }
            }
        });

        // Validation runs only on losing focus; every exception it throws is caught and handed to
        // the alert helper instead of propagating.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    try {
                        ValidaCpfCnpj();
                    } catch (Exception e) {
                        MetodosBaseActivity.ExibeExceptionAlert(context, e);
                    }
                }
            }
        });
    }

    /**
     * Same overwrite scheme as the CNPJ mask: each later non-blank group rebuilds the string with
     * more separators, so "1234" becomes "123.4  ".
     */
    public void preencherMascaraCpf() {

        if (part1cpf.equals("   ")) {
            cpfCnpj = "";
        }
        if (!part1cpf.equals("   ")) {
            cpfCnpj = part1cpf;
        }
        if (!part2cpf.equals("   ")) {
            cpfCnpj = part1cpf + "." + part2cpf;
        }
        if (!part3cpf.equals("   ")) {
            cpfCnpj = part1cpf + "." + part2cpf + "." + part3cpf;
        }
        if (!part4cpf.equals("  ")) {
            cpfCnpj = part1cpf + "." + part2cpf + "." + part3cpf + "-" + part4cpf;
        }
    }

    public void preencherMascaraCnpj() {

        if (part1cnpj.equals("  ")) {
            cpfCnpj = "";
        }
        if (!part1cnpj.equals("  ")) {
            cpfCnpj = part1cnpj;
        }
        if (!part2cnpj.equals("   ")) {
            cpfCnpj = part1cnpj + "." + part2cnpj;
        }
        if (!part3cnpj.equals("   ")) {
            cpfCnpj = part1cnpj + "." + part2cnpj + "." + part3cnpj;
        }
        if (!part4cnpj.equals("    ")) {
            cpfCnpj = part1cnpj + "." + part2cnpj + "." + part3cnpj + "/" + part4cnpj;
        }
        if (!part5cnpj.equals("  ")) {
            cpfCnpj = part1cnpj + "." + part2cnpj + "." + part3cnpj + "/" + part4cnpj + "-" + part5cnpj;
        }
    }

    protected String padNumber(String str, int size) {

        // Strings are immutable, so the += below builds new strings and leaves the caller's
        // argument unchanged.
        String result = str;
        for (int i = 0; i < size - str.length(); i++) {
            result += " ";
        }
        return result;
    }

    /**
     * Throws with a localized message when the digits do not pass. Nothing is checked when both
     * flags are off, or when the field is empty and empty checking is disabled. Eleven digits go
     * to the CPF check and 14 to the CNPJ check, each only while its flag is on. Any other count,
     * including zero, raises the generic error; for example, 12 digits or an empty field.
     */
    public void ValidaCpfCnpj() throws Exception {

        if (validarCpf || validarCnpj) {
            if (!getCleanText().isEmpty() || validarCpfCnpjVazio) {
                if (getCleanText().length() == 11 && validarCpf){
                    // Here ValidaCpfCnpj names the imported utility class, not this method,
                    // because a qualified call resolves to the type.
                    if (!ValidaCpfCnpj.validarCPF(getCleanText())) {
                        throw new ETryedExceptionSemSentry(getContext().getString(R.string.cpf_invalido));
                    }
                } else if (getCleanText().length() == 14 && validarCnpj) {
                    if (!ValidaCpfCnpj.validarCNPJ(getCleanText())) {
                        throw new ETryedExceptionSemSentry(getContext().getString(R.string.cnpj_invalido));
                    }
                } else {
                    throw new ETryedExceptionSemSentry(getContext().getString(R.string.cpf_cnpj_invalido));
                }
            }
        }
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
