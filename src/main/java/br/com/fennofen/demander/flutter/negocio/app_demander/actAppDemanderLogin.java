/*
 * Opens the shared Flutter host on the login route and flags it, with the string "true", to
 * initialize login independently.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander;

import org.json.JSONObject;

public class actAppDemanderLogin extends actAppDemanderCustom {

    @Override
    protected String construirParametros() throws Exception {
        JSONObject jsonParametros = construirJSONParametros();
        jsonParametros.put("redirect", "login");
        jsonParametros.put("inicializarAppDemanderLoginIndependente", "true");

        return jsonParametros.toString();
    }
}
