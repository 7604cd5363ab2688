/*
 * Runs as a background WorkManager job that uploads photos held in events' auxiliary fields of
 * attachment type. executar opens a Realm instance and lists the events with such photos to
 * export. For each event it parses the auxiliary-field JSON, uploads every photo whose enviado is
 * "0" and whose file exists, and sets the flag to "1"; missing files are marked sent too. The
 * updated JSON is written back to the event in its own Realm transaction, and the Realm is closed
 * when executar leaves, including on the early return.
 */
package br.com.fennofen.demander.infraestrutura.services;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.NotificationUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.GeraHash;
import br.com.fennofen.framework.util.ImageUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JobUploadFotosCampoAuxEvento extends Worker {


    private NotificationUtils mNotificationUtils;
    private String mNotificationTitulo = RString.obter(R.string.upload_fotos_evento);
    private String mNotificationTituloConclusao = RString.obter(R.string.upload_fotos_evento_concluido);


    public JobUploadFotosCampoAuxEvento(@NonNull Context context,
                                        @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The notifier must exist before executar, which reports progress and each caught error
        // through it.
        mNotificationUtils = new NotificationUtils(getApplicationContext(), MyBackgroundWorkers.notificationIdUploadFotoCliente, "tag_job_uplad_fotos_evento_2", NotificationManager.IMPORTANCE_LOW);
        executar();

        return Result.success();

    }

    private void executar() {
        // One Realm instance serves both the query and the per-event writes, so the listed events
        // stay tied to it until the finally block closes it.
        Realm realm = RealmUtils.getRealm();
        try {
            List<Evento> eventos = Evento.listarCamposAuxiliaresComFotosParaExportacao(realm);

            if (eventos.isEmpty()) {
                return;
            }

            int fotosEnviadas = 0;
            // posicao advances once per event, including events that failed, and pairs with
            // eventos.size() in the progress bar.
            int posicao = 1;

            for (Evento evento : eventos) {

                try {
                    JSONObject camposJsonObject = new JSONObject(evento.getJsonCamposAuxiliares());

                    // Carrega todos os camos auxiliares que sejam do tipo Anexo
                    List<CamposAuxiliares> todosCamposAuxiliaresDoTipoAnexo = CamposAuxiliares.listarCampoDeAnexoPorNomeClasse("actEvento");

                    // loop responsavel por buscar as fotos
                    for (CamposAuxiliares camposAuxiliares : todosCamposAuxiliaresDoTipoAnexo) {

                        // Field values are JSON strings nested in the event JSON, so each is
                        // parsed again and later written back with toString.
                        if (camposJsonObject.has(camposAuxiliares.getNomeCampoAuxiliar())) {

                            // Contem um campo que precisa do anexo
                            String valorCampoJsonObject = camposJsonObject.get(camposAuxiliares.getNomeCampoAuxiliar()).toString();

                            // anexo do campo
                            JSONObject anexoJsonObject = new JSONObject(valorCampoJsonObject);

                            //Se ainda não enviado
                            if (anexoJsonObject.getString("enviado").equals("0")) { // 0 PARA NAO ENVIADO E 1 PARA ENVIADO

                                // Buscando o arquivo
                                File file = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(anexoJsonObject.getString("nomeFoto"));

                                // Sem um arquivo válido, marca como enviado
                                if (!file.exists()) {
                                    // A missing file is marked as sent so that later runs stop
                                    // looking for it.
                                    anexoJsonObject.put("enviado", "1"); // setando manualmente como 1
                                } else {

                                    try {

                                        String status = RString.obter(R.string.enviando_fotos_evento_x_de_x_evento_x, posicao, eventos.size(), evento.getUniqueId());
                                        mNotificationUtils.notificar(mNotificationTitulo, status, eventos.size(), posicao);


                                        // The flag changes only after this call returns. A thrown
                                        // error keeps enviado at "0" for the next run, while the
                                        // rest of the event is still saved.
                                        enviarParaWebservice(evento, file, anexoJsonObject);

                                        anexoJsonObject.put("enviado", "1");

                                        fotosEnviadas++;

                                    } catch (Exception e) {
                                        mNotificationUtils.notificarException(mNotificationTitulo, e);
                                    }
                                }

                            }

                            // Atualizando anexo;
                            camposJsonObject.put(camposAuxiliares.getNomeCampoAuxiliar(), anexoJsonObject.toString());

                        }
                    }

                    // Each event is written in its own transaction, so an error in a later event
                    // does not undo flags stored for earlier ones. The event is written even when
                    // nothing in it changed.
                    realm.beginTransaction();
                    evento.setJsonCamposAuxiliares(camposJsonObject.toString());
                    realm.insertOrUpdate(evento);
                    realm.commitTransaction();


                } catch (Exception e) {
                    // An error thrown before the transaction, such as a field without an enviado
                    // or nomeFoto key, skips the save for this event. Flags already changed in its
                    // parsed JSON are then lost.
                    mNotificationUtils.notificarException(mNotificationTitulo, e);
                }

                posicao++;


            }

            // The summary counts only uploads that returned without throwing, and it is posted
            // even when the count is zero.
            mNotificationUtils.notificar(mNotificationTituloConclusao, RString.obter(R.string.fotos_exportadas_x, fotosEnviadas));

        } finally {
            if (realm != null) realm.close();
        }

    }

    // Enviar para o Webservice
    private void enviarParaWebservice(Evento evento, File foto, JSONObject campoJsonObjet) throws Exception {

        // Photos under 100 bytes return without a request. Because nothing is thrown, the caller
        // still marks them sent and counts them.
        if (foto.length() < 100) {
            return;
        }

        List<NameValuePair> listaParametros = new ArrayList<>();
        listaParametros.add(new BasicNameValuePair("idClienteFennofen", Util.getClienteFennofen().getCodigo()));
        listaParametros.add(new BasicNameValuePair("nomeFoto", campoJsonObjet.getString("nomeFoto")));
        listaParametros.add(new BasicNameValuePair("extensao", campoJsonObjet.getString("extensao")));
        listaParametros.add(new BasicNameValuePair("uniqueIdEvento", evento.getUniqueId()));
        String fotoBase64= ImageUtils.ConverterFotoParaBase64(foto.getPath());
        listaParametros.add(new BasicNameValuePair("fotoB64", fotoBase64));
        // Unlike the order-item job, this hash comes from GeraHash applied to the Base64 text.
        listaParametros.add(new BasicNameValuePair("hashMD5", GeraHash.gerarHashMD5(fotoBase64)));

        String URL = "https://mobile.vendor.example/app/producao/webservice/restapi/api.php/FotosCamposAuxiliares";

        MyRequisicaoPost requisicaopost = new MyRequisicaoPost()
                .setUrlRequisicao(URL)
                .setListaParametros(listaParametros)
                .setTipoRequisitor(MyTipoRequisicao.UPLOAD_FOTOS_CAMPOS_AUX);
        // Only an exception escaping executar makes the caller keep the photo unsent.
        requisicaopost.executar();

    }


}
