/*
 * Builds the JSON parameter string that the hosted Flutter page receives, starting from the
 * inherited construirJSONParametros and adding values from Intent extras and stored preferences.
 * The route in PARAM_REDIRECT_FLUTTER decides the flags. The database-migration route requests
 * authentication and configuration loading, forces behaviour 2, and passes credentials and
 * migration flags. Any other route turns both requests off and forces behaviour 2 only for users
 * who migrated on their own.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.page_generica;

import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderCustom;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.autenticacao.enums.ComportamentoAplicativoAndroid;
import br.com.fennofen.framework.exceptions.ETryedException;

import org.json.JSONObject;

public class actAppDemanderPageGenerica extends actAppDemanderCustom {
    private static final String REDIRECT_MIGRACAO_BANCO = "migracao-banco-de-dados";
    /**
     * Value sent as appDemanderComportamentoTela on the migration route and when
     * migrouPorContaPropria is true.
     */
    private static final int COMPORTAMENTO_SOMENTE_BANCO_FLUTTER = 2;
//METODO CHAMADO PARA CONSTRUIR OS PARAMETROS DESTINADOS AO FLUTTER

    @Override
    protected String construirParametros() throws Exception {
        String redirect = getIntent().getStringExtra("PARAM_REDIRECT_FLUTTER");
        String coletaUTM = getIntent().getStringExtra("coletaUTM");

        // Without a route the Flutter page has nothing to show, so this fails before any JSON is
        // built.
        if (Util.isEmpty(redirect))
            throw new ETryedException("Parametro de intent 'PARAM_REDIRECT_FLUTTER' n\u00c3\u00a3o repassado.");

        JSONObject parametros = construirJSONParametros();

        parametros.put("redirect", redirect);
        parametros.put("comportamentoAplicativoAndroid", ComportamentoAplicativoAndroid.obterConfiguracaoAtual().getValor());

        // Both preferences are read before the branch, so the sync-warning value sent is the one
        // stored before the reset below.
        boolean migrouPorContaPropria = Preferences.getPreferenceAsBoolean(Preferences.Config.migrouPorContaPropria, false);
        boolean deveExibirAvisoSincronizacao = Preferences.getPreferenceAsBoolean(Preferences.Config.deveExibirAvisoSincronizacaoAoRetornarAoFlutter, false);

        if (REDIRECT_MIGRACAO_BANCO.equals(redirect)) {
            parametros.put("precisaFazerAutenticacao", true);
            parametros.put("precisaBuscarConfiguracoes", true);
            parametros.put("appDemanderComportamentoTela", COMPORTAMENTO_SOMENTE_BANCO_FLUTTER);
            parametros.put("usouSenhaMestre", Preferences.getPreferenceAsBoolean(Preferences.Config.sincronizouSenhaMestre, false));
            parametros.put("isMigracaoAndroid", true);
            // An explicit intent extra takes precedence over the stored preference; false is only
            // the fallback default.
            parametros.put("migrouPorContaPropria", getIntent().hasExtra("migrouPorContaPropria") ? getIntent().getBooleanExtra("migrouPorContaPropria", false) : migrouPorContaPropria);
            parametros.put("deveExibirAvisoSincronizacaoAoRetornarAoFlutter", deveExibirAvisoSincronizacao);
            parametros.put("senha", Preferences.getPreference(Preferences.Config.senhaDigitadaParaFlutter));
            // Resetting after the value is captured means the warning is passed to Flutter once
            // per stored true.
            Preferences.SavePreference(Preferences.Config.deveExibirAvisoSincronizacaoAoRetornarAoFlutter, false);
        } else {
            parametros.put("precisaFazerAutenticacao", false);
            parametros.put("precisaBuscarConfiguracoes", false);

            // If not on the migration route, appDemanderComportamentoTela is absent unless the
            // user migrated on their own.
            if (migrouPorContaPropria)
                parametros.put("appDemanderComportamentoTela", COMPORTAMENTO_SOMENTE_BANCO_FLUTTER);
        }

        String codProduto = getIntent().getStringExtra("codProduto");

        // codProduto comes from abrirFichaDeProduto and coletaUTM from formularioLead; each is
        // added only when non-empty.
        if (Util.isNotEmpty(codProduto))
            parametros.put("codProduto", codProduto);

        if(Util.isNotEmpty(coletaUTM))
            parametros.put("coletaUTM", coletaUTM);

        return parametros.toString();
    }

}
