/*
 * Runs as a background WorkManager job that uploads files attached to order items through
 * auxiliary fields of attachment type. executar lists the items with attachments to export and
 * parses each item's auxiliary-field JSON. For every attachment-type field present with enviado
 * equal to "0", it finds the local file, posts it with enviarParaWebservice and sets enviado to
 * "1"; missing files are also marked "1". The updated JSON is written back to each item, all
 * processed items are saved in one call, and a summary notification follows.
 */
package br.com.fennofen.demander.infraestrutura.services;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.NotificationUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.ImageUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JobUploadAnexosCamposAuxiliares extends Worker {


    private NotificationUtils mNotificationUtils;
    private String mNotificationTitulo = RString.obter(R.string.upload_anexos_item_pedido);
    private String mNotificationTituloConclusao = RString.obter(R.string.upload_anexos_item_pedido_concluido);


    public JobUploadAnexosCamposAuxiliares(@NonNull Context context,
                                 @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Low importance, unlike the download jobs. The notifier must be built before executar,
        // because progress and errors are reported through it.
        mNotificationUtils = new NotificationUtils(getApplicationContext(), MyBackgroundWorkers.notificationIdUploadAnexosItemPedido, "tag_job_uplad_anexos_item_pedido", NotificationManager.IMPORTANCE_LOW);
        executar();

        return Result.success();

    }

    private void executar() {

        // Itens de Pedidos com anexos para exportação
        List<ItemPedido> itensPedido = ItemPedidoDAO.getInstance().listarAnexosParaExpotacao();

        // With nothing to export, no save and no summary notification happen.
        if(itensPedido.isEmpty()){
            return;
        }

        // Resultado final dos campos auxiliares dos Itens que serão salvos
        List<ItemPedido> itensPedidosAtualizados = new ArrayList<>();

        // Carrega todos os camos auxiliares que sejam do tipo Anexo
        List<CamposAuxiliares> todosCamposAuxiliaresDoTipoAnexo = CamposAuxiliares.listarCampoDeAnexoPorNomeClasse(CampoAuxiliarClasse.itemPedido.name());


        // Counts uploads that returned without throwing. posicao counts items and drives the
        // progress bar against the item total, so several attachments of one item share one
        // position.
        int contagemAnexosEnviados = 0;
        int posicao = 1;
        for (ItemPedido itensPedido1 : itensPedido) {

            try {

                // Campos com os anexos
                JSONObject camposJsonObject = new JSONObject(itensPedido1.getJsonCamposAuxiliares());

                // Se nao tiver campos auxiliares segue
                if(camposJsonObject.length() == 0){
                    // This skip also bypasses posicao++ and the add below, so an item without
                    // fields neither advances the progress position nor gets saved.
                    continue;
                }

                // loop responsavel por buscar os anexos
                for (CamposAuxiliares camposAuxiliares : todosCamposAuxiliaresDoTipoAnexo) {

                    // Each field value is read with toString and parsed again, because it is
                    // stored as a JSON string inside the item's JSON; the write-back below keeps
                    // that form.
                    if (camposJsonObject.has(camposAuxiliares.getNomeCampoAuxiliar())) {

                        // Contem um campo que precisa do anexo
                        String valorCampoJsonObject = camposJsonObject.get(camposAuxiliares.getNomeCampoAuxiliar()).toString();

                        // anexo do campo
                        JSONObject anexoJsonObject = new JSONObject(valorCampoJsonObject);

                        //Se ainda não enviado
                        if (anexoJsonObject.getString("enviado").equals("0")) { // 0 PARA NAO ENVIADO E 1 PARA ENVIADO

                            // Buscando o arquivo
                            String path = anexoJsonObject.getString("path");

                            if(Util.isEmpty(path)){
                                // The continue jumps past the write-back to the next auxiliary
                                // field, leaving this field's stored value as it was.
                                continue;
                            }

                            File file = DirectoryUtils.obterArquivoAnexoCampoAuxiliar(path);

                            // Sem um arquivo válido, marca como enviado
                            if(!file.exists()){
                                // Marking a missing file as sent keeps later runs from looking for
                                // it again.
                                anexoJsonObject.put("enviado", "1"); // setando manualmente como 1
                            } else {

                                try {

                                    String status = "Enviando anexo %s do Item '%s' do Pedido '%s'.";
                                    status = String.format(status, posicao, itensPedido1.getCodProduto(), itensPedido1.getCodigo());

                                    mNotificationUtils.notificar(mNotificationTitulo, status, itensPedido.size(), posicao);
                                    // The upload runs before enviado is set, so a throwing upload
                                    // leaves the flag at "0" for the next run. The error is shown,
                                    // and the item is still saved with its other changes.
                                    enviarParaWebservice(camposAuxiliares, itensPedido1, file, anexoJsonObject);

                                    contagemAnexosEnviados++; // Anexos enviados
                                    anexoJsonObject.put("enviado", "1");

                                } catch (Exception e) {
                                    mNotificationUtils.notificarException(mNotificationTitulo, e);
                                }
                            }
                        }

                        // Atualizando anexo;
                        camposJsonObject.put(camposAuxiliares.getNomeCampoAuxiliar(), anexoJsonObject.toString());
                    }
                }

                itensPedido1.setJsonCamposAuxiliares(camposJsonObject.toString());
                // Only items that got through parsing without an uncaught error reach this list.
                // An exception in the outer try drops the item, together with its flag changes,
                // from the save.
                itensPedidosAtualizados.add(itensPedido1);


            } catch (Exception e) {
                mNotificationUtils.notificarException(mNotificationTitulo, e);
            }

            posicao++;

        }

        // Flags are persisted only here, after the whole loop has finished.
        ItemPedidoDAO.getInstance().salvar(itensPedidosAtualizados);
        mNotificationUtils.notificar(mNotificationTituloConclusao, String.format("Anexos exportados %s", contagemAnexosEnviados));

    }

    private void enviarParaWebservice(CamposAuxiliares camposAuxiliares, ItemPedido itensPedido1, File file, JSONObject campoJsonObjet) throws Exception {

        // Files under 100 bytes return without a request. Because nothing is thrown, the caller
        // still marks them sent and counts them.
        if (file.length() < 100) {
            return;
        }

        List<NameValuePair> listaParametros = new ArrayList<>();
        listaParametros.add(new BasicNameValuePair("idFuncionalidade", "9"));
        // Joins the order unique id and the product code with an underscore, so order abc and
        // product 123 give abc_123.
        listaParametros.add(new BasicNameValuePair("idAuxiliar", itensPedido1.getUniqueIDPedido() + "_" + itensPedido1.getCodProduto()));
        listaParametros.add(new BasicNameValuePair("identificadorCampoAuxiliar", camposAuxiliares.getNomeCampoAuxiliar()));
        listaParametros.add(new BasicNameValuePair("uuid", obterUuidDoPath(campoJsonObjet.getString("path"))));
        listaParametros.add(new BasicNameValuePair("nomeArquivo", (campoJsonObjet.getString("nomeArquivo"))));
        String base64 = ImageUtils.ConverterFotoParaBase64(file.getPath());
        listaParametros.add(new BasicNameValuePair("arquivoBase64", base64));
        // The hash is taken over the bytes the Base64 text encodes, not over the text itself.
        listaParametros.add(new BasicNameValuePair("hashMD5", gerarMD5ParaAppDemander(base64)));

        String URL = "https://inside-mobile.vendor.example/ws/app-vendor/mobile/upload-anexo-campo-auxiliar?idEmpresa=" + Util.getClienteFennofen().getCodigo();

        MyRequisicaoPost requisicaopost = new MyRequisicaoPost()
                .setUrlRequisicao(URL)
                .setListaParametros(listaParametros)
                .setTipoRequisitor(MyTipoRequisicao.API_APP_DEMANDER);
        // Only an exception escaping executar makes the caller keep the attachment unsent.
        requisicaopost.executar();

    }

    /**
     * Takes the name after the last slash and drops its extension, so anexos/ab12.jpg gives ab12.
     * A path with no slash is used whole. A name with no dot makes substring throw, which leaves
     * that attachment unsent.
     */
    private String obterUuidDoPath(String path) {
        String nomeArquivo = path.substring(path.lastIndexOf("/") + 1);
        nomeArquivo = nomeArquivo.substring(0, nomeArquivo.lastIndexOf('.'));
        return nomeArquivo;
    }


    /**
     * Método responsável por gerar o MD5 do conteúdo do arquivo em Base64
     */
    private static String gerarMD5ParaAppDemander(String arquivoBase64) {

        // Produces lowercase hex, two digits per digest byte, which is 32 characters for MD5. The
        // b & 0xff step keeps negative bytes from sign-extending, so -1 prints as ff. If MD5 is
        // unavailable, the result stays null.
        String result = null;
        try {
            byte[] data = Base64.decode(arquivoBase64, Base64.DEFAULT);
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            result = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return result;

    }
}
