/*
 * Handles the tap on the new-version test button. When the current Android behaviour setting
 * allows the invitation, it first checks for records still awaiting export. If any exist, it shows
 * a blocking notice; otherwise it hands the activity to UcMigrarParaFlutterPorContaPropria, which
 * starts the self-service migration.
 */
package br.com.fennofen.demander.negocio.autenticacao.uc;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.negocio.autenticacao.enums.ComportamentoAplicativoAndroid;

public class UcCliqueBotaoTestarNovaVersao
{
    /**
     * Activity that hosts the dialog and is passed on to the migration flow; setActivity must be
     * called before executar.
     */
    private Activity activity;

    public UcCliqueBotaoTestarNovaVersao setActivity(Activity activity)
    {
        this.activity = activity;
        return this;
    }

    public void executar()
    {
        boolean deveExibirConvite = ComportamentoAplicativoAndroid.obterConfiguracaoAtual().deveExibirConviteNovoAplicativo();
        if(!deveExibirConvite)
            return;

        // Pending records are checked here, before any network step, so the user is told to
        // synchronize instead of starting the migration.
        boolean existeVisitaDesvinculadaOuPedidoPendenteDeSincronizacao=new UcExisteExportacaoPendente().executar();
        if(existeVisitaDesvinculadaOuPedidoPendenteDeSincronizacao)
        {
            exibirDialogSincronizacaoPendente();
            return;
        }

        migrarParaFlutter();
    }

    private void exibirDialogSincronizacaoPendente()
    {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.titulo_dialog_sincronizacao_pendente)
                .setMessage(R.string.voce_possui_registros_com_sincronizacao_pendente_e_necessario_sincronizar_antes_de_prosseguir)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void migrarParaFlutter()
    {
        new UcMigrarParaFlutterPorContaPropria().setActivity(activity)
                .executar();
    }
}
