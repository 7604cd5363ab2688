/*
 * Uploads product photos from the local product image folder as a WorkManager job. doWork builds
 * the notification helper and then runs executar. executar matches each pending product to the
 * folder's files by name without extension and sends each match through enviar, where
 * tratarRetornoWebService turns any reply other than "OK" into an exception. Each product's
 * outcome is collected and saved in one batch at the end, followed by a summary notification.
 * mNotificationUtils is set only in doWork, so executar and everything it calls rely on doWork
 * running first.
 */
package br.com.fennofen.demander.infraestrutura.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.upload.UploadArquivo;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.ImageUtil;
import br.com.fennofen.demander.infraestrutura.util.NotificationUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ESincException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JobUploadFotosProdutos extends Worker {

    /**
     * Both titles are resolved once in the constructor: the first labels progress and error
     * notifications, the second the final summary.
     */
    private String mNotificationTitulo;
    private String mNotificationTituloConclusao;
    private NotificationUtils mNotificationUtils;

    public JobUploadFotosProdutos(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        mNotificationTitulo = RString.obter(R.string.upload_fotos_produto);
        mNotificationTituloConclusao = RString.obter(R.string.upload_fotos_produto_concluido);
    }

    @NonNull
    @Override
    public Result doWork() {

        // Built per run rather than in the constructor; executar uses it for every notification,
        // so it must exist before executar is called.
        mNotificationUtils = new NotificationUtils(getApplicationContext(),
                MyBackgroundWorkers.notificationIdUploadFotoProduto, MyBackgroundWorkers.TAG_JOB_UPLOAD_FOTOS_PRODUTOS,
                2);

        executar();

        // The result is returned after the upload finishes. WorkManager records success even when
        // uploads fail; those products stay pending for the next run.
        return Result.success();
    }

    private void executar(){

        String caminhoPasta = DirectoryUtils.getCaminhoPastaImagensProduto();

        File pastaFotosCliente = new File(caminhoPasta);

        File[] arquivos = pastaFotosCliente.listFiles();

        // A missing or unreadable folder gives null: nothing can be sent now, and the products stay
        // pending.
        if (arquivos == null){
            return;
        }

        // Only queried after the folder listing succeeds, so a missing folder never reaches the
        // database.
        List<Produto> produtos = ProdutoDAO.getInstance().listarProdutosComFotoParaEnviar();

        if (produtos.size() <= 0){
            return;
        }

        List<Produto> listProdutosPraAtualizar = new ArrayList<>();

        // Starts at 1 so the progress text reads as a position: with three products the first
        // message shows 1 of 3 and the last 3 of 3.
        int qtdProdutoProcessados = 1;
        int qtdFotosEnviadas = 0;

        for (Produto produto : produtos){
            boolean falhouEnvio = false;
            // Every file is checked against every product, so a product can match more than one
            // file, for example 123.jpg and 123.png for code 123; each match is sent and counted
            // separately in qtdFotosEnviadas.
            for (File arquivoProd : arquivos) {
                try {
                    if (retirarExtensaoFoto(arquivoProd.getName()).equals(produto.obterCodProdutoParaUrl())) {
                        String mensagem = RString.obter(R.string.enviando_fotos_produto_x_de_x_produto_x,
                                qtdProdutoProcessados, produtos.size(), produto.getCodigo());

                        mNotificationUtils.notificar(mNotificationTitulo, mensagem, produtos.size(), qtdProdutoProcessados);

                        enviar(arquivoProd, produto.getCodigo());

                        qtdFotosEnviadas++;
                    }

                }catch (Exception ex){
                    mNotificationUtils.notificar(mNotificationTitulo, ex.getMessage());
                    falhouEnvio = true;
                }
            }
            // The flag is cleared when the upload went through or no matching file exists. A failed
            // upload keeps it, so the next run sends the photo again.
            produto.setTemFotoParaEnviar(falhouEnvio);
            listProdutosPraAtualizar.add(produto);
            qtdProdutoProcessados++;
        }

        // Saved only after the whole loop, in one call; if the run ends before this point no flag
        // changes, so every product stays pending.
        ProdutoDAO.getInstance().salvar(listProdutosPraAtualizar);

        mNotificationUtils.notificar(mNotificationTituloConclusao,
                RString.obter(R.string.fotos_exportadas_x, qtdFotosEnviadas));
    }

    private void enviar(File arquivoProd, String codigoProduto) throws Exception {

        // The upload uses whichever file comprimirFotoSePrecisar returns, with MAX_IMAGEM_SIZE_MB
        // as the limit passed to it, not necessarily the file found in the folder.
        arquivoProd = ImageUtil.comprimirFotoSePrecisar(arquivoProd, ImageUtil.MAX_IMAGEM_SIZE_MB);

        String resposta = new UploadArquivo()
                .comUrlWebservice("https://mobile.servidor.example/app/producao/webservice/integracao/empresa/upload_foto_produto.php")
                .comCaminhoArquivo(arquivoProd.getPath())
                .comNomeParamArquivo("foto")
                .addParametros("token", Util.getClienteFennofen().getTokenEmpresa())
                .addParametros("codProduto", codigoProduto)
                .addParametros("versao_integracao", Util.getVersionName())
                .enviar();

        // Any exception from here reaches the caller's catch, which marks the product as failed.
        tratarRetornoWebService(resposta);
    }

    private void tratarRetornoWebService(String resposta) throws Exception {
        // An empty reply and any reply other than exactly "OK" both fail, with different exception
        // types; "ok", or "OK" followed by a newline, counts as a failure.
        if (resposta.isEmpty()){
            throw new ESincException(MyApplication.getContext().getString(R.string.O_webservice_retornou_uma_resposta_vazia));
        }

        if (!resposta.equals("OK")){
            throw new ETryedExceptionSemSentry(resposta);
        }
    }

    /**
     * Removes only the text after the last dot: "123.jpg" gives "123", "a.b.jpg" gives "a.b", a
     * name with no dot is returned whole, and ".jpg" gives an empty string.
     */
    private String retirarExtensaoFoto(String nomeFoto) {
        if ((nomeFoto == null)) {
            return null;
        }

        int index = nomeFoto.lastIndexOf(".");

        if (index == -1) {
            return nomeFoto;
        }

        return nomeFoto.substring(0, index);
    }

}
