package br.com.fennofen.demander.flutter.negocio.app_demander;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;

import org.json.JSONObject;

/**
 * Opens the Flutter listing of receivable titles (UcAbrirListagemTitulos). The client of
 * "objCliente", when given, is sent by its keys; "bloqueiaBotaoCliente" and "INICIADO_PELO_MAIN"
 * are passed on under their own names.
 */
public class actAppDemanderListagemTitulos extends actAppDemanderCustom {

    @Override
    protected String construirParametros() throws Exception {
        JSONObject jsonParametros = construirJSONParametros();
        jsonParametros.put("redirect", "listagem-titulos");

        Cliente cliente = (Cliente) getIntent().getSerializableExtra("objCliente");
        if (cliente != null) {
            jsonParametros.put("uniqueIdCliente", cliente.getUniqueId());
            jsonParametros.put("codCliente", cliente.getCodigo());
        }

        jsonParametros.put("bloqueiaBotaoCliente", getIntent().getBooleanExtra("bloqueiaBotaoCliente", false));
        jsonParametros.put("INICIADO_PELO_MAIN", getIntent().getBooleanExtra("INICIADO_PELO_MAIN", false));

        return jsonParametros.toString();
    }
}
