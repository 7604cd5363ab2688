/*
 * Opens the shared Flutter host on the product listing route, sending the default parameters plus
 * only the redirect key.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander;

import org.json.JSONObject;

public class actAppDemanderListagemProdutos extends actAppDemanderCustom {

        @Override
        protected String construirParametros() throws Exception {
            JSONObject jsonParametros = construirJSONParametros();
            jsonParametros.put("redirect", "listagem-produtos");

            return jsonParametros.toString();
        }
    }
