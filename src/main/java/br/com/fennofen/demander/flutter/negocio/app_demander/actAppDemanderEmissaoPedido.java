package br.com.fennofen.demander.flutter.negocio.app_demander;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Opens the Flutter order form (UcAbrirPedidoCad). The extras that the native form reads (new
 * order for a client, edit, duplication, and the caller's extra parameters) are passed on under
 * their own names; only text, boolean and number values go, the serialized orders of a duplication
 * stay behind (their ids are in "id" and "uniqueIDPedidoOrigem").
 */
public class actAppDemanderEmissaoPedido extends actAppDemanderCustom {

    @Override
    protected String construirParametros() throws Exception {
        JSONObject jsonParametros = construirJSONParametros();
        jsonParametros.put("redirect", "emissao-pedido");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String chave : extras.keySet()) {
                Object valor = extras.get(chave);
                if (valor instanceof String || valor instanceof Boolean || valor instanceof Number) {
                    jsonParametros.put(chave, valor);
                }
            }
        }

        return jsonParametros.toString();
    }
}
