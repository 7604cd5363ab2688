/*
 * Runs the migration the user opts into from the native app. After confirming the invitation
 * setting and internet access, it re-authenticates the logged-in seller through
 * AutenticarVendedorTask. It then either sends the user to synchronization or calls
 * UcIrParaTelaMainOuFlutter.migrarPorContaPropriaAgora. The steps chain through the task callback,
 * so continuarMigracao runs only after a successful authentication; on failure an exception alert
 * is shown and the flow stops.
 */
package br.com.fennofen.demander.negocio.autenticacao.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.tasks.AutenticarVendedorTask;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.interfaces.IOnPostExecute;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.autenticacao.enums.ComportamentoAplicativoAndroid;

/* O que esta classe faz?
 * Esta classe deve ser utilizada para casos em que a versão Nativa do Demander faz um convite ao usuário para ele migrar por conta própria,
 * como quando o usuário clica em "Testar nova versão" */
public class UcMigrarParaFlutterPorContaPropria
{
    private Activity activity;

    public UcMigrarParaFlutterPorContaPropria setActivity(Activity activity)
    {
        this.activity=activity;
        return this;
    }

    public void executar()
    {
        // The invitation setting is checked again here, so this use case does nothing when called
        // directly while the invitation is off.
        boolean deveExibirConvite = ComportamentoAplicativoAndroid.obterConfiguracaoAtual().deveExibirConviteNovoAplicativo();
        if(!deveExibirConvite)
            return;

        boolean temConexaoComInternet= Util.TemConexaoInternet(activity);
        if(!temConexaoComInternet)
        {
            exibirDialogSemInternet();
            return;
        }

        autenticarVendedorAntesDeMigrar();
    }

    private void autenticarVendedorAntesDeMigrar()
    {
        Vendedor vendedor = Util.getVendedorLogado();
        // With no logged-in seller, the task receives a null email.
        String emailUsuarioCredenciado=vendedor==null?null:vendedor.getEmail();

        AutenticarVendedorTask task = new AutenticarVendedorTask();
        task.setContext(activity).setEmail(emailUsuarioCredenciado)
                .setiOnPostExecute(new IOnPostExecute() {
                    @Override
                    public void onSucess() {
                        continuarMigracao();
                    }

                    @Override
                    public void onError(Exception e) {
                        MetodosBaseActivity.ExibeExceptionAlert(activity, e);
                    }
                }).execute();
    }

    private void continuarMigracao()
    {
        // Pending data is checked after authentication. If any exists, the sync screen opens with
        // extras asking it to synchronize and then migrate, and the current activity is not
        // finished.
        boolean possuiPendencia=new UcExisteExportacaoPendente().executar();
        if(possuiPendencia)
        {
            Intent intent = new Intent(activity, actSincronizacao.class);
            intent.putExtra("sincronizar", true);
            intent.putExtra("migrarFlutterAposSincronizacao", true);
            activity.startActivity(intent);
            return;
        }

        // With nothing pending, migrarPorContaPropriaAgora repeats the pending check, sets the
        // Flutter flags and replaces the current activity.
        new UcIrParaTelaMainOuFlutter().setActivity(activity)
                .migrarPorContaPropriaAgora();
    }

    private void exibirDialogSemInternet()
    {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.titulo_dialog_migracao_flutter_sem_internet)
                .setMessage(R.string.mensagem_dialog_migracao_flutter_sem_internet)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
