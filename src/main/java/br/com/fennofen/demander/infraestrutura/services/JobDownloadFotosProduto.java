/*
 * Runs as a background WorkManager job that downloads product photos through DownloadFotosProduto
 * and mirrors its progress as notifications. doWork creates the notifier, then runs the download
 * with a callback that posts each progress message under one title. It finally posts the count
 * returned by the download as the number of imported photos.
 */
package br.com.fennofen.demander.infraestrutura.services;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaMensagemProgresso;
import br.com.fennofen.demander.infraestrutura.util.NotificationUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.fotos.DownloadFotosProduto;

public class JobDownloadFotosProduto extends Worker {

    private NotificationUtils mNotificationUtils;
    private String mNotificationTitulo = RString.obter(R.string.download_fotos_produto);
    /**
     * Stays 0 until chamarSincronizacaoFotos assigns the download result.
     */
    private int fotosImportadas = 0;


    // notifica o usuário a cada progresso de sincronizacao
    private IAtualizaMensagemProgresso iAtualizaMensagemProgresso = new IAtualizaMensagemProgresso() {
        @Override
        public void atualizar(String mensagem) {
            // Reads the shared notifier field, so this callback only works after
            // iniciarNotificador has set it; called earlier, it would dereference null.
            mNotificationUtils.notificar(mNotificationTitulo, mensagem);
        }
    };


    public JobDownloadFotosProduto(@NonNull Context context,
                                   @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The order matters: the notifier is created first, and the completion message reads the
        // count returned by the download.
        iniciarNotificador();
        chamarSincronizacaoFotos();
        notificarConclusao();

        return Result.success();
    }


    private void iniciarNotificador() {
        mNotificationUtils = new NotificationUtils(
                getApplicationContext(),
                MyBackgroundWorkers.notificationIdDownloadFotosProduto,
                "tag_job_download_fotos_produto",
                NotificationManager.IMPORTANCE_HIGH
        );

    }


    // AO FINAL DA EXECUCAO NOTIFICAR O USUARIO
    private void notificarConclusao() {
        // The completion text is posted through the same callback and title as the progress
        // messages.
        iAtualizaMensagemProgresso.atualizar(String.format(RString.obter(R.string.fotos_importadas_x), fotosImportadas));
    }


    private void chamarSincronizacaoFotos() {
        // The downloader receives the application context and the progress callback before
        // executar runs, and its return value becomes the imported count.
        fotosImportadas = new DownloadFotosProduto()
                .setContext(MyApplication.getContext())
                .setiAtualizaMensagemProgresso(iAtualizaMensagemProgresso)
                .executar();
    }


}
