/*
 * Decides, after login, whether to open the native main screen or the Flutter host screen that
 * runs the database migration. The choice rests on the comportamentoAplicativoAndroid preference
 * and on pending exports. It also offers migrarPorContaPropriaAgora for a user-started migration.
 * Each route starts the target activity and finishes the current one, so setActivity must be
 * called first.
 */
package br.com.fennofen.demander.negocio.autenticacao.uc;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.aplicacao.activities.actMain;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.actAppDemanderPageGenerica;
import br.com.fennofen.demander.infraestrutura.util.Preferences;

public class UcIrParaTelaMainOuFlutter
{
    /**
     * Preference values compared in podeMigrar; a missing preference falls back to 1, the native
     * behaviour.
     */
    private static final int COMPORTAMENTO_NATIVO_ANDROID=1;
    private static final int COMPORTAMENTO_MIGRAR_FLUTTER=4;

    private Activity activity;
    private boolean precisaValidarLogin=false;

    public UcIrParaTelaMainOuFlutter setActivity(Activity activity)
    {
        this.activity=activity;
        return this;
    }

    public UcIrParaTelaMainOuFlutter setPrecisaValidarLogin()
    {
        precisaValidarLogin=true;
        return this;
    }

    public void executar()
    {
        if(!podeMigrar())
        {
            Intent intent=new Intent(activity, actMain.class);
            // This extra is added only when setPrecisaValidarLogin was called earlier in the
            // chain.
            if(precisaValidarLogin)
                intent.putExtra("iniciarServiceBackgroundLogin", true);

            activity.startActivity(intent);
            activity.finish();
            return;
        }

        migrarAgora();
    }

    public boolean podeMigrar()
    {
        int comportamentoAplicativoAndroid= Preferences.getPreferenceAsInt(Preferences.Config.comportamentoAplicativoAndroid, COMPORTAMENTO_NATIVO_ANDROID);
        boolean estaMigrandoParaFlutter=comportamentoAplicativoAndroid==COMPORTAMENTO_MIGRAR_FLUTTER;
        if(!estaMigrandoParaFlutter)
            return false;

        // Even with the migrate setting, any pending export makes this return false, and executar
        // opens the native main screen instead.
        if(new UcExisteExportacaoPendente().executar())
            return false;

        return true;
    }

    public void migrarAgora()
    {
        Intent intent=new Intent(activity, actAppDemanderPageGenerica.class);
        intent.putExtra("PARAM_REDIRECT_FLUTTER", "migracao-banco-de-dados");
        activity.startActivity(intent);
        activity.finish();
    }

    public void migrarPorContaPropriaAgora()
    {
        // Returns silently when exports are pending, so callers that want to give feedback must
        // check beforehand.
        if(new UcExisteExportacaoPendente().executar())
            return;

        // Both flags are written before the Flutter screen starts; the welcome-screen flag is set
        // back to false after startActivity and finish return.
        Preferences.SavePreference(Preferences.Config.deveExibirTelaBemVindoFlutter, true);
        Preferences.SavePreference(Preferences.Config.migracaoInicialFlutterPendente, true);

        Intent intent=new Intent(activity, actAppDemanderPageGenerica.class);
        intent.putExtra("PARAM_REDIRECT_FLUTTER", "migracao-banco-de-dados");
        intent.putExtra("migrouPorContaPropria", true);
        activity.startActivity(intent);
        activity.finish();

        Preferences.SavePreference(Preferences.Config.deveExibirTelaBemVindoFlutter, false);
    }
}
