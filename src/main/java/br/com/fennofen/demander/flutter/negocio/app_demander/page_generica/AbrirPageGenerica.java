/*
 * Static helpers that start Flutter-hosted screens. Each one builds an Intent whose
 * PARAM_REDIRECT_FLUTTER extra names the route to show, plus route-specific extras. Most target
 * actAppDemanderPageGenerica, which turns these extras into JSON parameters. The delayed path goes
 * through abrir, which validates its arguments and posts the launch to the main thread.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.page_generica;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderImportadorIa;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderTutorialDemanderIa;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;

public class AbrirPageGenerica {
    /**
     * Shows the new-brand video at most once: only after a sync, only if the logo was not yet
     * switched, and only while the watch flag is set.
     */
    public static void atualizacaoNovoIcone(Activity activity) {
        try{
            if (!Preferences.getPreferenceAsBoolean(Preferences.Config.JaSincronizou, false)
                || Preferences.getPreferenceAsBoolean(Preferences.Config.jaTrocouParaNovoLogo, false)
                || !Preferences.getPreferenceAsBoolean(Preferences.Config.precisaAssistirVideoNovaMarca, false))
                return;

            // The flag is cleared before the launch is scheduled, so a repeat call returns early
            // even if the screen never opens.
            Preferences.SavePreference(Preferences.Config.precisaAssistirVideoNovaMarca, false);

            // This starts the screen 400 ms later with TELA_ATUALIZACAO_LOGO as the request code
            // and no follow-up action.
            abrir(activity,"exibicao-video-nova-marca", 400, RequestCode.TELA_ATUALIZACAO_LOGO, null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void formularioLead(Activity activity, int requestCode, String coletaUTM) {
        Intent intent = new Intent(activity, actAppDemanderPageGenerica.class);
        intent.putExtra("PARAM_REDIRECT_FLUTTER", "formulario-lead");
        intent.putExtra("coletaUTM", coletaUTM);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * This launch targets the AI importer activity rather than the generic page and passes the
     * importer payload string unchanged.
     */
    public static void importadorIA(Activity activity, int requestCode, String appDemanderImportacaoIA) {
        Intent intent = new Intent(activity, actAppDemanderImportadorIa.class);
        intent.putExtra("PARAM_REDIRECT_FLUTTER", "importacao-ia");
        intent.putExtra("appDemanderImportacaoIA", appDemanderImportacaoIA);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void dashboard(Activity activity) {
        Intent intent = new Intent(activity, actAppDemanderPageGenerica.class);

        intent.putExtra("PARAM_REDIRECT_FLUTTER", "dashboard");
        activity.startActivityForResult(intent, RequestCode.ACT_DASHBOARD);
    }

    public static void tutorialDemanderIa(Activity activity, int requestCode, Integer idButton) {
        Intent intent = new Intent(activity, actAppDemanderTutorialDemanderIa.class);

        intent.putExtra("PARAM_REDIRECT_FLUTTER", "/tutorial-ia");
        intent.putExtra("idBotaoClicado", idButton);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * This uses startActivity, so no result comes back to the caller.
     */
    public static void abrirFichaDeProduto(Activity activity, String codProduto) {
        Intent intent = new Intent(activity, actAppDemanderPageGenerica.class);

        intent.putExtra("PARAM_REDIRECT_FLUTTER", "ficha-produto");
        intent.putExtra("codProduto", codProduto);

        activity.startActivity(intent);
    }

    /**
     * Rejects a negative delay and a zero request code before anything is scheduled. The Handler
     * on the main looper runs the launch on the UI thread after delay milliseconds. The optional
     * extra runs right after startActivityForResult is called. For example, delay 400 posts the
     * launch about 0.4 s later.
     */
    private static void abrir(Activity activity, String redirect, int delay, int requestCode, Runnable extra){
        if(delay < 0)
            throw new IllegalArgumentException("O delay nao pode ser negativo");

        if(requestCode == 0)
            throw new IllegalArgumentException("Precisa passar um requestcode");

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(() -> {
            Intent intent = new Intent(activity, actAppDemanderPageGenerica.class);

            intent.putExtra("PARAM_REDIRECT_FLUTTER", redirect);
            activity.startActivityForResult(intent, requestCode);

            if(extra != null)
                extra.run();

        }, delay);
    }
}
