/*
 * Runs the tutorial inside Flutter, using the route passed in the PARAM_REDIRECT_FLUTTER extra.
 * Every call from Dart marks the tutorial as already shown. Back returns the clicked button id to
 * the caller as a cancelled result, and every other method goes to the base handler.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.util.Preferences;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public class actAppDemanderTutorialDemanderIa extends actAppDemanderCustom {

    @Override
    protected String construirParametros() throws Exception {
        String paramRedirect = getIntent().getStringExtra("PARAM_REDIRECT_FLUTTER");

        JSONObject jsonParametros = construirJSONParametros();
        // When the extra is absent, org.json's put with a null value leaves "redirect" out of the
        // JSON.
        jsonParametros.put("redirect", paramRedirect);

        return jsonParametros.toString();
    }

    @Override
    protected void implementarMethodCallHandler(MethodCall call, MethodChannel.Result result) throws Exception {
        // Runs before dispatch, so any method, including unknown ones, marks the tutorial as
        // shown.
        Preferences.SavePreference(Preferences.Config.jaExibiuTutorialIA, true);

        if (call.method.equals("onClickVoltar")){
            try {
                Intent intent = new Intent();
                // Echoes the caller's button id back, defaulting to btnAdicionarItem when the
                // extra is missing.
                intent.putExtra("idBotaoClicado", getIntent().getIntExtra("idBotaoClicado", R.id.btnAdicionarItem));
                setResult(Activity.RESULT_CANCELED, intent);
                fecharTela();
            } catch (Exception e) {
                MetodosBaseActivity.ExibeMensagemAlert(this, "Erro: " + e.getMessage());
            }
        }else {
            super.implementarMethodCallHandler(call, result);
        }
    }

}
