/*
 * Runs as a background WorkManager job that downloads photos for events which have none on local
 * storage. doWork builds a notifier and then calls executar. executar lists the events and skips
 * any whose photos already exist in the event images folder. For each remaining event it builds a
 * remote address from the client code and the event unique id, and JobUtils downloads it into a
 * file named after the event. Each download is tried twice, progress and a final count are shown
 * as notifications, and doWork reports success once executar returns.
 */
package br.com.fennofen.demander.infraestrutura.services;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.JobUtils;
import br.com.fennofen.demander.infraestrutura.util.NotificationUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

import java.io.File;
import java.util.List;

/**
 * WorkManager worker that downloads event photos that are not yet on disk. The download runs within
 * doWork.
 */
public class JobDownloadFotosEvento extends Worker {

    private NotificationUtils mNotificationUtils;
    private String mNotificationTitulo = RString.obter(R.string.download_fotos_evento);
    private String mNotificationTituloCunclusao = RString.obter(R.string.download_fotos_evento_concluido);
    private int fotosImportadas = 0;


    public JobDownloadFotosEvento(@NonNull Context context,
                                  @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The notifier must exist before executar runs, because every progress and summary message
        // goes through it.
        mNotificationUtils = new NotificationUtils(getApplicationContext(), MyBackgroundWorkers.notificationIdDownloadFotosEvento, "tag_job_download_fotos_evento", NotificationManager.IMPORTANCE_HIGH);
        executar();

        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }


    private void executar() {
        // When the events button is configured as hidden, the job ends without downloading
        // anything or posting a notification.
        if (ConfiguracoesAdicionais.isOcultarBotaoEventos()) {
            return;
        }


        try {
            List<Evento> eventos = Evento.listarEventosComFotoParaDownload();

            // Position shown in the progress text. Events skipped because their photos are on disk
            // do not advance it, so with 5 events of which 2 are present the counter ends at 3
            // against a total of 5.
            int contador = 1;

            for (Evento evento : eventos) {

                // Verificando se o arquivo já existe;
                File[] fotosEvento = DirectoryUtils.getFotosEventoByName(evento.getUniqueId());
                if (fotosEvento != null && fotosEvento.length > 0) {
                    continue;
                }

                // preparando txt para baixar
                String codigo = Util.getClienteFennofen().getCodigo() + "/";
                String txtLink = "https://s3-sa-east-1.amazonaws.com/fotos-evento/" + codigo + evento.getUniqueId();

                String status = RString.obter(R.string.importando_x_de_x, contador, eventos.size());

                try {
                    mNotificationUtils.notificar(mNotificationTitulo, status, eventos.size(), contador);

                    JobUtils job = new JobUtils();
                    // The target is the event images folder plus the event unique id, the same
                    // name the existence check above looks up.
                    job.baixarAnexoParaCadaExtensao(txtLink, DirectoryUtils.getCaminhoPastaImagensEvento() + "/" + evento.getUniqueId());
                    fotosImportadas++;

                } catch (Exception e1) {
                    // The second attempt repeats the same notification and download. Only its
                    // failure is reported, and the loop then moves on to the next event.
                    try {
                        // tentativa 2

                        mNotificationUtils.notificar(mNotificationTitulo, status, eventos.size(), contador);

                        JobUtils job = new JobUtils();
                        job.baixarAnexoParaCadaExtensao(txtLink, DirectoryUtils.getCaminhoPastaImagensEvento() + "/" + evento.getUniqueId());
                        fotosImportadas++;
                    } catch (Exception e2) {
                        MyException.capturarException(e2);
                    }
                }

                contador++;
            }

            mNotificationUtils.notificar(mNotificationTituloCunclusao, RString.obter(R.string.fotos_importadas_x, fotosImportadas));

        } catch (Exception e) {
            // A failure outside the per-event retries, such as in listing the events, ends the
            // loop and skips the summary notification.
            MyException.capturarException(e);
        }


    }


}
