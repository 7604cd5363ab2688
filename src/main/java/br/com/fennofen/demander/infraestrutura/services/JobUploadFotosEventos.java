/*
 * Runs as a WorkManager job that uploads event photos to an integration endpoint and stores the
 * server's reply as each event's photo JSON. executar stops early when configuration hides both
 * the events button and check-in, when no event is listed for export, or when the event image
 * folder is missing or empty. Inside one Realm opened with try-with-resources it walks the events.
 * For a missing photo file it sets the event's "enviado" flag to "1"; an existing file is sent by
 * enviarEventoParaS3. Both helpers write through mRealm, which is valid only while that Realm is
 * open.
 */
package br.com.fennofen.demander.infraestrutura.services;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.NotificationUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.util.ImageUtils;

import io.realm.Realm;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class JobUploadFotosEventos extends Worker {

    private final String mNotificationTitulo = RString.obter(R.string.upload_fotos_evento);
    private final String mNotificationTituloConclusao = RString.obter(R.string.upload_fotos_evento_concluido);
    private NotificationUtils mNotificationUtils;

    /**
     * Counters for the current run.
     */
    private int fotosExportadas;
    /**
     * Reset before each loop and shown in the completion notification; it counts events whose
     * photo file was absent.
     */
    private int fotosNaoEncontradas;
    /**
     * Points to the Realm opened in executar, assigned just before the loop; that Realm closes
     * when the try block ends, so the helpers work only during the loop.
     */
    private Realm mRealm;

    public JobUploadFotosEventos(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        mNotificationUtils = new NotificationUtils(MyApplication.getContext(), MyBackgroundWorkers.notificationIdUploadFotoEvento, "tag_job_uplad_fotos_evento", NotificationManager.IMPORTANCE_LOW);
        executar();
        // Success is returned regardless of per-event failures, which go to
        // MyException.capturarException instead of a notification.
        return Result.success();
    }

    private void executar() {
        // The run is skipped only when both settings are on; either one alone still uploads.
        if (ConfiguracoesAdicionais.isOcultarBotaoEventos() && ConfiguracoesAdicionais.isOcultarCheckin()) {
            return;
        }
        try (Realm realm = RealmUtils.getRealm()) {
            List<Evento> listaEventos = Evento.listarComFotosParaExportacao(realm);
            if (listaEventos.isEmpty()) {
                return;
            }

            File myFolder = new File(DirectoryUtils.getCaminhoPastaImagensEvento());
            File[] listOfFiles = myFolder.listFiles();
            // listFiles gives null when the folder does not exist; the listing serves only as this
            // guard, and returning here shows no completion notification.
            if (listOfFiles == null || listOfFiles.length == 0) {
                return;
            }

            // Each jsonFotos change is written in its own short transaction after the upload.
            // Per-event exceptions are caught so the remaining events are still processed.
            mRealm = realm;
            {
                fotosExportadas = 0;
                fotosNaoEncontradas = 0;
                int inc = 1;
                final int total = listaEventos.size();

                for (Evento evento : listaEventos) {
                    try {
                        JSONObject jsonFotos = new JSONObject(evento.getJsonFotos());
                        // Each event's jsonFotos names a single photo, which is looked up by that
                        // name in the event image folder.
                        File myFile = new File(DirectoryUtils.getCaminhoPastaImagensEvento() + "//" + jsonFotos.getString("nomeFoto"));
                        if (!myFile.exists()) {
                            // A missing file gets "enviado" set to "1" and is counted as not
                            // found, not as exported.
                            setExportarFotoFalse(evento);
                            fotosNaoEncontradas++;
                        } else {
                            // Envia a foto para o s3
                            String msg = RString.obter(R.string.enviando_fotos_evento_x_de_x_evento_x, inc, total, evento.getUniqueId());
                            mNotificationUtils.notificar(mNotificationTitulo, msg, total, inc);
                            // Files under 100 bytes are skipped inside without a request, yet the
                            // exported counter still increments for them.
                            enviarEventoParaS3(evento, myFile);

                            // Atualiza # fotos exportadas
                            fotosExportadas++;
                        }
                    } catch (Exception e) {
                        // An exception skips only the current event; neither counter changes for
                        // it, and inc still advances.
                        MyException.capturarException(e);
                    }
                    inc++;
                } // fim do for

                // The not-found count is added on a second line only when it is above zero.
                if (fotosNaoEncontradas > 0) {
                    mNotificationUtils.notificar(mNotificationTituloConclusao, RString.obter(R.string.fotos_exportadas_x, fotosExportadas) + "\n" + "Fotos não encontradas para exportar: " + fotosNaoEncontradas);
                } else {
                    mNotificationUtils.notificar(mNotificationTituloConclusao, RString.obter(R.string.fotos_exportadas_x, fotosExportadas));
                }
            }
        }
    }

    private void enviarEventoParaS3(Evento evento, File myFoto) throws Exception {
        // Under 100 bytes nothing is sent and jsonFotos is left unchanged.
        if (myFoto.length() < 100) {
            return;
        }
        String myFotoBase64 = ImageUtils.ConverterFotoParaBase64(myFoto.getPath()); // Passa a foto - Base64
        // The body is JSON: nomeFoto comes from the file's own name, extensao is fixed to "jpeg",
        // and the parsed jsonFotos is nested as an object.
        JSONObject json = new JSONObject();
        JSONObject jsonFotos = new JSONObject(evento.getJsonFotos());
        json.put("idClienteFennofen", Util.getClienteFennofen().getCodigo());
        json.put("fotoBase64", myFotoBase64);
        json.put("nomeFoto", myFoto.getName());
        json.put("extensao","jpeg");
        json.put("jsonFotos", jsonFotos);
        String resposta = new MyRequisicaoPost()
                .setUrlRequisicao("https://mobile.servidor.example/app/producao/webservice/integracao/upload_foto_evento.php")
                .setParametroString(json.toString())
                .setPostHeader("Content-type", "application/json")
                .setTipoRequisitor(MyTipoRequisicao.UPLOAD_FOTOS_EVENTO)
                .executar();
        // The response text replaces jsonFotos as-is, so the next run parses whatever the server
        // returned.
        mRealm.executeTransaction(t -> evento.setJsonFotos(resposta));
    }

    private void setExportarFotoFalse(Evento evento) throws Exception {
        JSONObject jsonAtualizadoFoto = new JSONObject(evento.getJsonFotos());
        jsonAtualizadoFoto.put("enviado", "1");
        mRealm.executeTransaction(t -> evento.setJsonFotos(jsonAtualizadoFoto.toString()));
    }
}
