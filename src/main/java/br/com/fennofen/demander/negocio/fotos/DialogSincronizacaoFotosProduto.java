/*
 * Starts the product-photo download, asking first only when a previous download date is saved.
 * With no saved date it launches SincronizaFotosProdutoTask at once. Otherwise a dialog shows that
 * date and offers two choices: "all", which clears the saved date before launching the task, or
 * "last date", which launches it with the date left in place. setContext must be called before
 * executar, because every step reads the context through the weak reference.
 */
package br.com.fennofen.demander.negocio.fotos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.tasks.SincronizaFotosProdutoTask;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.lang.ref.WeakReference;

public class DialogSincronizacaoFotosProduto {

    public DialogSincronizacaoFotosProduto setContext(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    /**
     * The weak reference does not keep the Context alive; get() is called again at each use and
     * may return null once the Context has been collected.
     */
    private WeakReference<Context> contextWeakReference;

    public void executar() {
        String dataUltimoDownload = Preferences.getPreference(Preferences.Config.dataUltimoDownloadFoto);

        // No saved date leaves nothing to choose between, so the download starts directly.
        if (Util.isEmpty(dataUltimoDownload)) {
            this.iniciarTaskDownloadFotosProduto();
            return;
        }

        this.exibirDialogOpcoes(dataUltimoDownload);
    }

    private void exibirDialogOpcoes(String dataUltimoDownload) {
        // The saved date is stored in SQLite format and is reformatted as dd/MM/yyyy HH:mm before
        // being inserted into the question text.
        String textoMensagem = String.format(
                RString.obter(contextWeakReference.get(), R.string.deseja_baixar_todas_fotos_ou_ultima_data),
                Data.FormatDate("dd/MM/yyyy HH:mm", Data.StrSqlLiteToDateTime(dataUltimoDownload)));

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWeakReference.get());
        builder.setTitle(RString.obter(contextWeakReference.get(), R.string.download_fotos_produto));
        builder.setMessage(textoMensagem);

        builder.setPositiveButton(RString.obter(contextWeakReference.get(), R.string.todas), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the saved date before the task starts means that the next read of this
                // preference finds no previous date.
                Preferences.SavePreference(Preferences.Config.dataUltimoDownloadFoto, null);
                iniciarTaskDownloadFotosProduto();
            }
        });

        builder.setNegativeButton(RString.obter(contextWeakReference.get(), R.string.ultima_data), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves the saved date untouched, unlike the positive button.
                iniciarTaskDownloadFotosProduto();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void iniciarTaskDownloadFotosProduto() {
        new SincronizaFotosProdutoTask().setContext(contextWeakReference.get()).execute();
    }
}
