/*
 * Runs as a WorkManager job that uploads orders' pending photo attachments to the auxiliary-fields
 * API and marks each one as sent. executar loads orders from PedidoDAO and fetches the "actPedido"
 * attachment field definitions once. For each order it parses the auxiliary-field JSON, sends
 * every photo whose "enviado" is "0" through enviarParaWebservice, and sets the flag to "1". The
 * modified orders are saved in one batch, and a summary notification gives the count. Per-order
 * errors are only notified; an exception escaping executar makes doWork return retry.
 */
package br.com.fennofen.demander.infraestrutura.services;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.NotificationUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.GeraHash;
import br.com.fennofen.framework.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JobUploadFotosPedidos extends Worker {

    private String mNotificationTitulo = RString.obter(R.string.upload_fotos_pedido);
    private String mNotificationTituloConclusao = RString.obter(R.string.upload_fotos_pedido_concluido);
    private NotificationUtils mNotificationUtils;

    public JobUploadFotosPedidos(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            mNotificationUtils = new NotificationUtils(getApplicationContext(), MyBackgroundWorkers.notificationIdUploadFotoPedido, "tag_job_uplad_fotos_pedido", NotificationManager.IMPORTANCE_LOW);
            executar();
        } catch (Exception e) {
            // Reached only when something outside the per-order try fails, such as the order
            // listing, the field lookup, the batch save or the notifier setup.
            return Result.retry();
        }
        // Returned after executar finishes, so the upload's outcome reaches WorkManager.
        return Result.success();
    }

    private void executar() {
        List<Pedido> myPedidos = PedidoDAO.getInstance().ListarFotosParaExpotacao();
        if (myPedidos.isEmpty()) {
            return;
        }

        // Iteração para tentar enviar todas as fotos
        List<Pedido> myPedidosUpdate = new ArrayList<>();
        // Fetched once for all orders; if the list is empty, every order is saved with its JSON
        // merely re-serialized.
        List<CamposAuxiliares> myCampos = CamposAuxiliares.listarCampoDeAnexoPorNomeClasse("actPedido");
        int fotosExportadas = 0;
        // inc tracks the order, not the photo, so every photo of the first of 4 orders shows
        // progress 1 of 4.
        int inc = 1;
        for (Pedido myPedido : myPedidos) {
            try {
                // A parse failure jumps to the outer catch, and this order is neither updated nor
                // saved.
                JSONObject jsonCampos = new JSONObject(myPedido.getJsonCamposAuxiliares());

                // Uma falha fora do envio interrompe o pedido inteiro, que não é salvo
                for (CamposAuxiliares myCampo : myCampos) {
                    JSONObject myFoto;
                    // Verifica se possui campo de foto preenchido zerado
                    if (jsonCampos.has(myCampo.getNomeCampoAuxiliar())) {
                        // Parsing the value's text accepts both a nested object and a string
                        // holding JSON; it is written back as a string below.
                        myFoto = new JSONObject(jsonCampos.get(myCampo.getNomeCampoAuxiliar()).toString());
                        if (myFoto.getString("enviado").equals("0")) {
                            File myFile = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(myFoto.getString("nomeFoto"));
                            if (!myFile.exists()) {
                                // The second lookup also passes the stored extension; a missing
                                // "extensao" key throws here and drops the whole order.
                                myFile = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(myFoto.getString("nomeFoto"), myFoto.getString("extensao"));
                            }
                            if (myFile.exists()) {
                                try {
                                    // Envia a foto para a API
                                    String msg = RString.obter(R.string.enviando_fotos_pedido_x_de_x_pedido_x, inc, myPedidos.size(), myPedido.getNumPedido());
                                    mNotificationUtils.notificar(mNotificationTitulo, msg, myPedidos.size(), inc);
                                    // Files under 100 bytes return without a request, yet are
                                    // still counted and marked "1" below.
                                    enviarParaWebservice(myPedido, myFile, myFoto);

                                    // Atualiza # fotos exportadas
                                    fotosExportadas++;

                                    // Atualiza o status de envio
                                    myFoto.put("enviado", "1");
                                } catch (Exception e) {
                                    // A failed upload leaves the flag at "0" and the count
                                    // unchanged, while the order is still saved.
                                    mNotificationUtils.notificarException(mNotificationTitulo, e);
                                }
                            } else {
                                // A photo whose file is not found either way is marked "1" without
                                // an upload and is not counted.
                                myFoto.put("enviado", "1");
                            }
                        }
                        // Atualiza o status de envio
                        jsonCampos.put(myCampo.getNomeCampoAuxiliar(), myFoto.toString());
                    }
                }


                // Salva a lista de fotos com o status de envio
                myPedido.setJsonCamposAuxiliares(jsonCampos.toString());
                myPedidosUpdate.add(myPedido);

            } catch (Exception e) {
                mNotificationUtils.notificarException(mNotificationTitulo, e);
            }
            inc++;
        }
        // Only orders processed without an outer exception are in this single save.
        PedidoDAO.getInstance().salvar(myPedidosUpdate);
        mNotificationUtils.notificar(mNotificationTituloConclusao, RString.obter(R.string.fotos_exportadas_x, fotosExportadas));
    }

    private void enviarParaWebservice(Pedido myPedido, File myFoto, JSONObject jsonFoto) throws Exception {
        // Files shorter than 100 bytes are skipped silently.
        if (myFoto.length() < 100) {
            return;
        }
        // The same fields as the client upload, except that the order's unique id is sent as
        // "uniqueIdPedido"; the hash is taken over the Base64 text.
        List<NameValuePair> parametros = new ArrayList<>();
        // Passa as informações da foto
        parametros.add(new BasicNameValuePair("idClienteFennofen", Util.getClienteFennofen().getCodigo()));
        parametros.add(new BasicNameValuePair("nomeFoto", jsonFoto.getString("nomeFoto")));
        parametros.add(new BasicNameValuePair("extensao", jsonFoto.getString("extensao")));
        // Passa o uniqueID do pedido
        parametros.add(new BasicNameValuePair("uniqueIdPedido", myPedido.getUniqueID()));
        // Passa a foto - Base64
        String myFotoBase64 = ImageUtils.ConverterFotoParaBase64(myFoto.getPath());
        parametros.add(new BasicNameValuePair("fotoB64", myFotoBase64));
        // Passa o hash da foto
        parametros.add(new BasicNameValuePair("hashMD5", GeraHash.gerarHashMD5(myFotoBase64)));
        new MyRequisicaoPost()
                .setUrlRequisicao("https://mobile.servidor.example/app/producao/webservice/restapi/api.php/FotosCamposAuxiliares")
                .setListaParametros(parametros)
                .setTipoRequisitor(MyTipoRequisicao.UPLOAD_FOTOS_CAMPOS_AUX)
                .executar();
    }
}
