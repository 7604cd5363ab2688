/*
 * Base for sync routines that report progress to the sync screen; every method posts its UI work
 * through handler rather than touching views directly. Import and deletion counts drive the
 * progressDownload dialog held statically by actSincronizacao, export counts drive progressEnvio,
 * and text events go into listaLog, shown by adapter in lv. The ctx, handler, listaLog, adapter
 * and lv fields are not assigned here and must be set before the first call. ctx must be an
 * Activity, because the progress runnables cast it. The log and dialog steps swallow exceptions,
 * so a missing field only makes that update vanish.
 */
package br.com.fennofen.demander.infraestrutura.sinc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ListView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.aplicacao.adapter.LogSincronizacaoAdapter;
import br.com.fennofen.demander.aplicacao.base.LogSincronizacao;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.List;

public abstract class Importacao {
    protected Context ctx;
    protected Handler handler;
    /**
     * Set by import progress calls that pass the throttle. Record 1 always passes, so any import
     * that reports its first record sets it; nothing here resets it.
     */
    public boolean ImportouAlgumRegistro = false;

    protected List<LogSincronizacao> listaLog;
    protected LogSincronizacaoAdapter adapter;
    protected ListView lv;
    protected ProgressDialog dialog;


    protected void AtualizaProgressoImportacao(final int atual, int total, final String descTipo) {
        // Only record 1, each 50th record and the last record get through, and every record does
        // when total is under 50. For example, a total of 120 shows 1, 50, 100 and 120, while a
        // total of 30 shows all 30.
        if(atual%50 != 0 && total!=atual && total >= 50 && atual!=1){
            return;
        }
        ImportouAlgumRegistro = true;

        handler.post(() -> {
            // Skips the update when the Activity is finishing, so the shared dialog is not shown
            // on a closing screen.
            if (((Activity) ctx).isFinishing()) {
                return;
            }
            actSincronizacao.progressDownload.setTitle(RString.obter(R.string.importacao));

            // The last record shows the saving text in place of descTipo.
            if(atual==total) {
                actSincronizacao.progressDownload.setMessage(String.format("%s\n\n%s\n",
                        RString.obter(R.string.salvando),
                        RString.obter(R.string.x_de_x_, atual, total)));
            }
            else{
                actSincronizacao.progressDownload.setMessage(String.format("%s\n\n%s\n",
                        descTipo,
                        RString.obter(R.string.x_de_x_, atual, total)));
            }

            // Integer division, so 37 of 120 shows 30; total must be nonzero or the posted
            // runnable throws ArithmeticException.
            actSincronizacao.progressDownload.setProgress(((atual * 100) / total));
            actSincronizacao.progressDownload.show();
        });
    }

    /**
     * Same throttle and percentage rules as the import update, but it leaves ImportouAlgumRegistro
     * untouched and uses the deletion title and text.
     */
    protected void AtualizaProgressoExclusao(final int atual, int total, final String tipoExclusao) {
        if(atual%50 != 0 && total!=atual && total >= 50  && atual!=1){
            return;
        }

        handler.post(() -> {
            if (((Activity) ctx).isFinishing()) {
                return;
            }
            actSincronizacao.progressDownload.setTitle(RString.obter(R.string.exclusao));
            if(atual==total) {
                actSincronizacao.progressDownload.setMessage(String.format("%s\n\n%s\n",
                        RString.obter(R.string.excluindo),
                        RString.obter(R.string.x_de_x_, atual, total)));
            }else {
                actSincronizacao.progressDownload.setMessage(String.format("%s\n\n%s\n",
                        tipoExclusao,
                        RString.obter(R.string.x_de_x_, atual, total)));
            }
            actSincronizacao.progressDownload.setProgress(((atual * 100) / total));
            actSincronizacao.progressDownload.show();
        });
    }

    /**
     * Export updates are not throttled: each call posts a runnable and redraws progressEnvio.
     */
    protected void AtualizaProgressoExportacao(final int atual, final int total,
                                     final String descTipo, final String objeto) {
        handler.post(() -> {
            if (((Activity) ctx).isFinishing()) {
                return;
            }

            actSincronizacao.progressEnvio.setTitle(descTipo);
            actSincronizacao.progressEnvio.setMessage(String.format("%s\n%s",
                    RString.obter(R.string.x_de_x_, atual, total),
                    objeto));

            actSincronizacao.progressEnvio.setProgress(((atual * 100) / total));
            actSincronizacao.progressEnvio.show();
        });
    }

    /**
     * Like the export update, but the title carries the order's position in the batch and the
     * message carries the order id.
     */
    protected void AtualizaProgressoExportacaoPedido(final int atual, final int total,
                                     final String idPedido, final String objeto) {

        handler.post(() -> {
            if (((Activity) ctx).isFinishing()) {
                return;
            }

            actSincronizacao.progressEnvio.setTitle(RString.obter(R.string.exportando_pedido_x_de_x, atual, total));
            actSincronizacao.progressEnvio.setMessage(String.format("%s\n%s",
                    RString.obter(R.string.pedido_n_x, idPedido),
                    objeto));

            actSincronizacao.progressEnvio.setProgress(((atual * 100) / total));
            actSincronizacao.progressEnvio.show();
        });
    }

    protected void OcultaProgressBar() {
        handler.post(() -> {
            try {
                // Does nothing when the dialog is absent or already hidden; dismiss failures are
                // ignored.
                if (actSincronizacao.progressDownload != null) {
                    if (actSincronizacao.progressDownload.isShowing())
                        actSincronizacao.progressDownload.dismiss();
                }
            } catch (Exception ignored) {
            }
        });
    }

    protected void OcultaProgressEnvio() {
        handler.post(() -> {
            try {
                if (actSincronizacao.progressEnvio != null) {
                    if (actSincronizacao.progressEnvio.isShowing())
                        actSincronizacao.progressEnvio.dismiss();
                }
            } catch (Exception ignored) {
            }
        });
    }

    protected void AtualizaDialog(final String dialogText) {
        handler.post(() -> {
            try {
                // The dialog is created lazily inside the posted runnable and reused afterwards,
                // with only its text changed.
                if (dialog == null)
                    dialog = new ProgressDialog(ctx);
                dialog.setMessage(dialogText);
                dialog.show();
            } catch (Exception ignored) {
            }
        });
    }

    protected void OcultaDialog() {
        handler.post(() -> {
            try {
                // If AtualizaDialog has not run yet, dialog is null and the resulting exception is
                // swallowed.
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        });
    }

    protected void AdicionaNoLogDaSincronizacao(final String msg, final Bitmap img) {
        handler.post(() -> {
            try {
                // New entries go to index 0 so the newest is first, and the list scrolls to the
                // top to keep it in view.
                listaLog.add(0, new LogSincronizacao(msg, 0, img));
                adapter.notifyDataSetChanged();
                lv.scrollTo(0, 0);
            } catch (Exception ignored) {
            }
        });
    }

    protected void AdicionaNoLogDaSincronizacao(final String msg) {
        handler.post(() -> {
            try {
                listaLog.add(0, new LogSincronizacao(msg, 0));
                adapter.notifyDataSetChanged();
                lv.scrollTo(0, 0);
            } catch (Exception e) {
            }
        });
    }

    protected void AtualizaProgressoSucesso(final String msg) {
        handler.post(() -> {
            try {
                // Same as a plain log entry but with status code 2; errors use 1 and plain
                // messages 0.
                listaLog.add(0, new LogSincronizacao(msg, 2));
                adapter.notifyDataSetChanged();
                lv.scrollTo(0, 0);
            } catch (Exception ignored) {
            }
        });
    }

    protected void SobreescreveProgresso(final String msg) {
        handler.post(() -> {
            try {
                // Rewrites the newest entry instead of adding one; on an empty list the failure is
                // swallowed. Handler runs posts in order, so this sees entries posted earlier.
                listaLog.get(0).setDescricao(msg);
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        });
    }

    protected void AdicionaErroNoLogDaSincronizacao(final String msg) {
        handler.post(() -> {
            try {
                listaLog.add(0, new LogSincronizacao(msg, 1));
                adapter.notifyDataSetChanged();
                lv.scrollTo(0, 0);
                // Errors are also handed to MyException. If any step fails, that exception is
                // reported instead of dropped.
                MyException.capturarMessagem(msg);

            } catch (Exception e) {
                MyException.capturarException(e);
            }
        });
    }

    protected void adicionarLogImportacao(final String tabela, int n){
        String msg = String.format("%s %s", tabela, n);
        // Adds a new "table n" entry on every call, with no overwriting.
        AdicionaNoLogDaSincronizacao(msg);
    }

    protected void adicionarLogExportacao(final String tabela, int n){
        String msg = String.format("%s %s", tabela, n);
        // Keeps one running line per table: n of 1 adds "Pedidos 1", and later calls rewrite it to
        // "Pedidos 2" and so on. This works only if no other entry is added in between, because
        // the overwrite always targets the newest entry.
        if(n== 1 )
            AdicionaNoLogDaSincronizacao(msg);
        else
            SobreescreveProgresso(msg);
    }
}
