/*
 * Checks numeric auxiliary fields, those of type "inteiro" or "decimal", against optional minimum
 * and maximum limits read from each field's JSON configuration, and throws on the first value out
 * of range. Values come from a JSONObject keyed by field name. Missing, null or non-numeric values
 * are skipped rather than rejected, as are missing or malformed configurations. The optional
 * itemPedido text is appended to the error message.
 */
package br.com.fennofen.demander.negocio.campos_auxiliares.uc;

import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

import org.json.JSONObject;

public class UcValidarConfiguracaoCampoAuxiliarNumerico {

    private final List<CamposAuxiliares> campos;
    private final JSONObject valoresDosCampos;
    /**
     * Null when the two-argument constructor is used, and then the message carries no item line.
     */
    private final String itemPedido;

    public UcValidarConfiguracaoCampoAuxiliarNumerico(
        List<CamposAuxiliares> campos,
        JSONObject valoresDosCampos
    ) {
        this(campos, valoresDosCampos, null);
    }

    public UcValidarConfiguracaoCampoAuxiliarNumerico(
        List<CamposAuxiliares> campos,
        JSONObject valoresDosCampos,
        String itemPedido
    ) {
        this.campos = campos;
        this.valoresDosCampos = valoresDosCampos;
        this.itemPedido = itemPedido;
    }

    public void executar() throws Exception {
        // A null values object means nothing to check, but campos itself must not be null.
        if (valoresDosCampos == null) {
            return;
        }

        for (CamposAuxiliares campo : campos) {
            validarValorMinMaxNumerico(campo);
        }
    }

    private void validarValorMinMaxNumerico(CamposAuxiliares campo) throws Exception {
        if (!isCampoNumerico(campo)) {
            return;
        }

        // opt returns null for an absent key, which obterDouble turns into no value.
        Object valorInformado = valoresDosCampos.opt(campo.getNomeCampoAuxiliar());
        Double valor = obterDouble(valorInformado);

        if (valor == null) {
            return;
        }

        JSONObject configuracao = obterJsonConfiguracao(campo.getJsonConfiguracao());

        Double valorMinimo = obterDouble(configuracao.opt("valorMinimo"));
        Double valorMaximo = obterDouble(configuracao.opt("valorMaximo"));

        // Both bounds are inclusive. Example: with valorMinimo 1 and valorMaximo 10, the value 0.5
        // throws with "menor", 10 passes, and 10.5 throws with "maior".
        if (valorMinimo != null && valor < valorMinimo) {
            lancarErroLimite(campo, valorMinimo, true);
        }

        if (valorMaximo != null && valor > valorMaximo) {
            lancarErroLimite(campo, valorMaximo, false);
        }
    }

    private boolean isCampoNumerico(CamposAuxiliares campo) {
        return "inteiro".equals(campo.getTipo())
            || "decimal".equals(campo.getTipo());
    }

    private JSONObject obterJsonConfiguracao(String jsonConfiguracao) {
        // A blank or unparsable configuration yields an empty object, so both limits come out null
        // and no check applies.
        if (jsonConfiguracao == null || jsonConfiguracao.trim().isEmpty()) {
            return new JSONObject();
        }

        try {
            return new JSONObject(jsonConfiguracao);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private Double obterDouble(Object valor) {
        if (valor == null || valor == JSONObject.NULL) {
            return null;
        }

        try {
            // Parsing the string form accepts both JSON numbers and numeric strings such as
            // "12.5", and any parse failure counts as no value.
            return Double.parseDouble(String.valueOf(valor));
        } catch (Exception e) {
            return null;
        }
    }

    private void lancarErroLimite(
        CamposAuxiliares campo,
        double limite,
        boolean valorMinimo
    ) throws ETryedExceptionSemSentry {
        String tipoLimite = valorMinimo ? "menor" : "maior";

        // The limit is a double printed with %s, so a limit of 10 appears as "10.0".
        String mensagem = String.format(
            "O valor do campo auxiliar '%s' não pode ser %s que %s.",
            campo.getDescricaoCampoAuxiliar(),
            tipoLimite,
            limite
        );

        if (itemPedido != null && !itemPedido.trim().isEmpty()) {
            mensagem += "\nItem do pedido: " + itemPedido;
        }

        throw new ETryedExceptionSemSentry(mensagem);
    }
}
