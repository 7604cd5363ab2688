package br.com.fennofen.demander.flutter.negocio.app_demander;

import org.json.JSONObject;

/**
 * Opens the Flutter release of blocked orders (LiberacaoPedidoController) with only the default
 * parameters.
 */
public class actAppDemanderLiberacaoPedidos extends actAppDemanderCustom {

    @Override
    protected String construirParametros() throws Exception {
        JSONObject jsonParametros = construirJSONParametros();
        jsonParametros.put("redirect", "liberacao-pedidos");

        return jsonParametros.toString();
    }
}
