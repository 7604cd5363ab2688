/*
 * Runs as a WorkManager job that uploads clients' pending photo attachments to a web API and marks
 * each one as sent. doWork creates the notifier and calls executar. executar loads clients from
 * ClienteDAO and merges the attachment field definitions of "actCliente" and "actProspecto". It
 * then walks each client's auxiliary-field JSON looking for photo entries whose "enviado" is "0".
 * Each photo found on disk goes through enviarParaWebservice and has its flag set to "1". Clients
 * processed without an outer error are saved in one batch, followed by a summary notification.
 */
package br.com.fennofen.demander.infraestrutura.services;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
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

public class JobUploadFotosClientes extends Worker {

    private String mNotificationTitulo = RString.obter(R.string.upload_fotos_cliente);
    private String mNotificationTituloConclusao = RString.obter(R.string.upload_fotos_cliente_concluido);
    /**
     * Created fresh in doWork on every run; executar and all of its catch blocks use it, so it
     * must be set before executar runs.
     */
    private NotificationUtils mNotificationUtils;

    public JobUploadFotosClientes(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        mNotificationUtils = new NotificationUtils(getApplicationContext(), MyBackgroundWorkers.notificationIdUploadFotoCliente, "tag_job_uplad_fotos_cliente", NotificationManager.IMPORTANCE_LOW);
        executar();
        // Success is returned no matter how individual clients fared, since their errors only
        // raise notifications; an exception escaping executar, for example from the DAO load or
        // the final save, leaves doWork by throwing instead.
        return Result.success();
    }

    private void executar() {
        List<Cliente> myClientes = ClienteDAO.getInstance().ListarFotosParaExpotacao();
        // An empty list ends the run with no save and no completion notification.
        if (myClientes.size() == 0) {
            return;
        }

        // Iteração para tentar enviar todas as fotos
        List<Cliente> myClientesUpdate = new ArrayList<>();
        int fotosExportadas = 0;
        // inc is the 1-based position of the current client, not of the photo, so with 3 clients
        // every photo of the second client shows progress 2 of 3.
        int inc = 1;
        for (Cliente myCliente : myClientes) {
            try {
                // A parse failure here jumps to the outer catch, so this client is neither updated
                // nor added to the save list.
                JSONObject jsonCampos = new JSONObject(myCliente.getJsonCamposAuxiliares());
                List<CamposAuxiliares> myCampos = new ArrayList<>();

                //Campos de Clientes
                List<CamposAuxiliares> myCampoClientes = CamposAuxiliares.listarCampoDeAnexoPorNomeClasse("actCliente");
                // The definitions are fetched again for every client, and client and prospect
                // fields are merged so both sets of field names are checked.
                if (!myCampoClientes.isEmpty()) {
                    myCampos.addAll(myCampoClientes);
                }
                //Campos de Prospectos
                List<CamposAuxiliares> myCampoProspectos = CamposAuxiliares.listarCampoDeAnexoPorNomeClasse("actProspecto");
                if (!myCampoProspectos.isEmpty()) {
                    myCampos.addAll(myCampoProspectos);
                }


                // Uma falha fora do envio interrompe o cliente inteiro, que não é salvo
                for (CamposAuxiliares myCampo : myCampos) {
                    JSONObject myFoto;
                    // Verifica se possui campo de foto preenchido zerado
                    if (jsonCampos.has(myCampo.getNomeCampoAuxiliar())) {
                        // The stored value is turned into text and parsed again, which accepts
                        // both a nested object and a string holding JSON; it is written back as a
                        // string afterwards.
                        myFoto = new JSONObject(jsonCampos.get(myCampo.getNomeCampoAuxiliar()).toString());
                        // getString throws when "enviado" is absent, which drops the whole client
                        // through the outer catch.
                        if (myFoto.getString("enviado").equals("0")) {
                            File myFile = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(myFoto.getString("nomeFoto"));
                            if (myFile.exists()) {
                                try {
                                    // Envia a foto para a API
                                    String msg = RString.obter(R.string.enviando_fotos_cliente_x_de_x_cliente_x, inc, myClientes.size(), myCliente.getCodigo());
                                    mNotificationUtils.notificar(mNotificationTitulo, msg, myClientes.size(), inc);
                                    enviarParaWebservice(myCliente, myFile, myFoto);
                                    // enviarParaWebservice returns without sending for files under
                                    // 100 bytes, so such a file is still marked "1" and counted
                                    // here.
                                    myFoto.put("enviado", "1");
                                    fotosExportadas++;
                                }catch (Exception e){
                                    mNotificationUtils.notificarException(mNotificationTitulo, e);
                                }
                            }else{
                                // A photo whose file is gone is marked "1" without an upload and
                                // is not counted.
                                myFoto.put("enviado", "1");
                            }
                        }
                        // Atualiza o status de envio
                        jsonCampos.put(myCampo.getNomeCampoAuxiliar(), myFoto.toString());
                    }
                }


                // Salva a lista de fotos com o status de envio
                myCliente.setJsonCamposAuxiliares(jsonCampos.toString());
                myClientesUpdate.add(myCliente);

            } catch (Exception e) {
                mNotificationUtils.notificarException(mNotificationTitulo, e);
            }
            inc++;
        }
        // Only clients whose JSON was fully processed reach this single save call.
        ClienteDAO.getInstance().salvar(myClientesUpdate);
        mNotificationUtils.notificar(mNotificationTituloConclusao, RString.obter(R.string.fotos_exportadas_x, fotosExportadas));
    }

    private void enviarParaWebservice(Cliente myCliente, File myFoto, JSONObject jsonFoto) throws Exception {
        if (myFoto.length() < 100) {
            return;
        }
        // The pairs carry the account code, the photo name and extension from the stored JSON, the
        // client's unique id, the Base64 image, and an MD5 of that Base64 text rather than of the
        // raw bytes.
        List<NameValuePair> parametros = new ArrayList<>();
        // Passa as informações da foto
        parametros.add(new BasicNameValuePair("idClienteFennofen", Util.getClienteFennofen().getCodigo()));
        parametros.add(new BasicNameValuePair("nomeFoto", jsonFoto.getString("nomeFoto")));
        parametros.add(new BasicNameValuePair("extensao", jsonFoto.getString("extensao")));
        // Passa o uniqueID do cliente
        parametros.add(new BasicNameValuePair("uniqueIdCliente", myCliente.getUniqueId()));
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
