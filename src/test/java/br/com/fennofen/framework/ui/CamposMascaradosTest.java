/*
 * Checks the input masks of the document and phone fields, and the CPF/CNPJ validation of
 * EditTextCpfCnpj. Text set on a field comes back formatted by its mask, and getCleanText returns
 * the bare digits. ValidaCpfCnpj either returns or throws ETryedExceptionSemSentry with one of
 * three string resources as its message. The static check-digit functions of ValidaCpfCnpj are
 * also called directly.
 */
package br.com.fennofen.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.ValidaCpfCnpj;

/**
 * Máscaras dos campos de documento e telefone e a validação de CPF/CNPJ do campo.
 */
@RunWith(RobolectricTestRunner.class)
public class CamposMascaradosTest {
    /**
     * Used both to build the fields and to resolve the expected error strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cpfCnpjMascaraEValidaPeloTamanho() throws Exception {
        EditTextCpfCnpj campo = new EditTextCpfCnpj(app);
        // Eleven digits take the CPF mask.
        campo.setText("52998224725");
        assertEquals("529.982.247-25", campo.getText().toString());
        assertEquals("52998224725", campo.getCleanText());
        campo.ValidaCpfCnpj();

        // Changing the last check digit from 5 to 6 keeps the CPF shape but fails the CPF check.
        campo.setText("529.982.247-26");
        assertInvalido(campo, R.string.cpf_invalido);

        // o 12º dígito passa para a máscara de CNPJ
        campo.setText(campo.getText() + "0");
        // The masked CPF plus one digit is twelve digits, 529982247260, which the CNPJ mask
        // renders as 52.998.224/7260; trim removes any blanks around the partly filled mask.
        assertEquals("52.998.224/7260", campo.getText().toString().trim());
        campo.setText("11.222.333/0001-81");
        assertEquals("11.222.333/0001-81", campo.getText().toString());
        campo.ValidaCpfCnpj();
        campo.setText("11.222.333/0001-82");
        assertInvalido(campo, R.string.cnpj_invalido);

        // Three digits fit neither document and get the generic message; empty text gets the same
        // message until naoValidarCpfCnpjVazio is called.
        campo.setText("123");
        assertInvalido(campo, R.string.cpf_cnpj_invalido);
        campo.setText("");
        assertInvalido(campo, R.string.cpf_cnpj_invalido);
        campo.naoValidarCpfCnpjVazio();
        campo.ValidaCpfCnpj();
        // After naoValidarCpf, even a valid eleven-digit CPF is rejected with the generic message.
        campo.setText("52998224725");
        campo.naoValidarCpf();
        assertInvalido(campo, R.string.cpf_cnpj_invalido);
    }

    /**
     * Expects ValidaCpfCnpj to throw with exactly the given string; if it returns, the failure
     * names the text that was accepted.
     */
    private void assertInvalido(EditTextCpfCnpj campo, int mensagem) throws Exception {
        try {
            campo.ValidaCpfCnpj();
            fail("aceitou " + campo.getText());
        } catch (ETryedExceptionSemSentry e) {
            assertEquals(app.getString(mensagem), e.getMessage());
        }
    }

    @Test
    public void digitosVerificadores() {
        // A valid CPF passes, while a changed last digit, all-equal digits and only ten digits are
        // each rejected.
        assertTrue(ValidaCpfCnpj.validarCPF("11144477735"));
        assertFalse(ValidaCpfCnpj.validarCPF("11144477736"));
        assertFalse(ValidaCpfCnpj.validarCPF("11111111111"));
        assertFalse(ValidaCpfCnpj.validarCPF("1114447773"));
        // The same checks for CNPJ, plus a letter in place of a digit.
        assertTrue(ValidaCpfCnpj.validarCNPJ("04252011000110"));
        assertFalse(ValidaCpfCnpj.validarCNPJ("04252011000120"));
        assertFalse(ValidaCpfCnpj.validarCNPJ("00000000000000"));
        assertFalse(ValidaCpfCnpj.validarCNPJ("0425201100011A"));
    }

    @Test
    public void mascarasDeCnpjIeETelefone() {
        EditTextCnpj cnpj = new EditTextCnpj(app);
        // Fourteen digits get the full CNPJ mask; five digits get only the part that fits, 11.222.
        cnpj.setText("11222333000181");
        assertEquals("11.222.333/0001-81", cnpj.getText().toString());
        cnpj.setText("11222");
        assertEquals("11.222", cnpj.getText().toString());

        EditTextIe ie = new EditTextIe(app);
        // Ten digits are split after the third.
        ie.setText("1234567890");
        assertEquals("123/4567890", ie.getText().toString());
        assertEquals("1234567890", ie.getCleanText());

        EditTextTelefone telefone = new EditTextTelefone(app);
        // Ten digits format with a four-digit suffix and eleven with a five-digit one. Twelve
        // digits, 551198765432, come out as (51) 19876-5432, so only the last eleven digits are
        // kept.
        telefone.setText("1198765432");
        assertEquals("(11) 9876-5432", telefone.getText().toString());
        telefone.setText("11987654321");
        assertEquals("(11) 98765-4321", telefone.getText().toString());
        telefone.setText("551198765432");
        assertEquals("(51) 19876-5432", telefone.getText().toString());
    }
}
