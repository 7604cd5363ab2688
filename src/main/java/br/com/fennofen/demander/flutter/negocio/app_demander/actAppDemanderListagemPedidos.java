package br.com.fennofen.demander.flutter.negocio.app_demander;

import org.json.JSONObject;

/**
 * Opens the Flutter order listing (UcAbrirListagemPedidos) with only the default parameters.
 */
public class actAppDemanderListagemPedidos extends actAppDemanderCustom {

    @Override
    protected String construirParametros() throws Exception {
        JSONObject jsonParametros = construirJSONParametros();
        jsonParametros.put("redirect", "listagem-pedidos");

        return jsonParametros.toString();
    }
}
