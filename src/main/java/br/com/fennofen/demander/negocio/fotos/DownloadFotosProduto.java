/*
 * Downloads product photos from a web service into the product images folder, reporting progress
 * along the way. It requests the photo list with the client code and the last download cutoff,
 * keeps only the entries for active products whose files need downloading, and downloads them one
 * by one. The new cutoff is saved only if every download succeeded, and the Picasso cache is
 * cleared on every exit. The counters live in fields, and fotosImportadas and
 * conseguiuBaixarTodasFotos are never reset, so each instance suits one run. Both setters must be
 * called before executar.
 */
package br.com.fennofen.demander.negocio.fotos;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.extensoes.MPicasso;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.download.ArquivoDownload;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaMensagemProgresso;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.JobUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadFotosProduto {

    private WeakReference<Context> contextWeakReference;
    private IAtualizaMensagemProgresso iAtualizaMensagemProgresso;
    /**
     * Captured at the start, before the request, and saved later as the next cutoff, so items
     * dated while this run was in progress still fall after that cutoff.
     */
    private String novaDataUltimoDownload;
    private int qtdeTotalFotos = 0;
    /**
     * Counts attempts, not successes: it rises after each queued download whether or not that
     * download failed.
     */
    private int fotosImportadas = 0;
    private boolean conseguiuBaixarTodasFotos = true;

    public DownloadFotosProduto setContext(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    public DownloadFotosProduto setiAtualizaMensagemProgresso(IAtualizaMensagemProgresso iAtualizaMensagemProgresso) {
        this.iAtualizaMensagemProgresso = iAtualizaMensagemProgresso;
        return this;
    }

    /**
     * Never throws: every failure is reported through MyException, and the count reached so far is
     * returned. Returns 0 when there is no ClienteFennofen.
     */
    public int executar() {
        try {
            ClienteFennofen clienteFennofen = Util.getClienteFennofen();
            if (clienteFennofen == null) {
                return 0;
            }

            // A null progress callback throws NullPointerException here; the outer catch reports
            // it and 0 is returned.
            iAtualizaMensagemProgresso.atualizar(RString.obter(contextWeakReference.get(), R.string.conectando_no_servidor));

            this.novaDataUltimoDownload = Data.DateTimeToSqlLite(Data.Agora());

            DirectoryUtils.getCaminhoPastaImagensProduto(true);
            // The cutoff is URL-encoded into the query string; with no saved preference it is the
            // default 2000-01-01.
            String urlRequisicao = String.format("%1$s?idClienteFennofen=%2$s&dataUltimaBusca=%3$s", "https://mobile.app.example/producao/webservice/mobile/fotos_produto.php", clienteFennofen.getCodigo(), URLEncoder.encode(obterDataUltimoDownloadFotos(), "utf-8"));
            String httpResult = this.getContentFotos(urlRequisicao);

            JSONObject resumoResposta = new JSONObject(httpResult);
            List<ArquivoDownload> downloads = new ArrayList<>();

            // A missing or false "sucesso" flag aborts the run: the outer catch reports it, no
            // date is saved and 0 is returned.
            if (!resumoResposta.has("sucesso") || !resumoResposta.getBoolean("sucesso")) {
                String mensagemFalha = String.format(RString.obter(this.contextWeakReference.get(), R.string.falha_fazer_download_fotos), resumoResposta.has("mensagem") ? resumoResposta.getString("mensagem") : "");
                throw new Exception(mensagemFalha);
            }

            JSONArray jsonArray = resumoResposta.getJSONArray("fotos");

            for (int i = 0; i < jsonArray.length(); i++) {
                // The per-entry try means a malformed entry, or one that fails to resolve, is
                // reported and skipped without stopping the others.
                try {

                    JSONObject objetoJSON = jsonArray.getJSONObject(i);
                    String nomeArquivo = RString.replaceCharEspecialPorUnder(objetoJSON.getString("nome"));
                    String codProduto = objetoJSON.getString("codProduto");

                    Produto produto = ProdutoDAO.getInstance().FindOneByCodigo(codProduto);

                    // Photos of unknown or inactive products are never queued.
                    if (produto == null || !produto.getAtivo()) {
                        continue;
                    }

                    File destino = new File(DirectoryUtils.getCaminhoPastaImagensProduto() + "/" + nomeArquivo);
                    ArquivoDownload download = new ArquivoDownload(objetoJSON.getString("link"), objetoJSON.getString("hash"), destino);

                    if (download.PrecisaBaixar()) {
                        downloads.add(download);
                    }
                } catch (Throwable throwable) {
                    MyException.capturarException(throwable);
                }
            }

            // The total counts only queued downloads: 10 entries, with 2 for inactive products and
            // 3 that don't need downloading, give 5.
            this.qtdeTotalFotos = downloads.size();

            for (ArquivoDownload download : downloads) {
                // Any exception, an IOException included, blocks saving the date, so the next run
                // restarts from the old cutoff.
                try {
                    // The message is formatted before the increment, so with 5 queued the first
                    // call gets (0, 5) and the last gets (4, 5).
                    iAtualizaMensagemProgresso.atualizar(this.obterMensagemAtualizacao());

                    JobUtils jobUtils = new JobUtils();
                    jobUtils.baixarAnexo(download.getUrl(), download.getDestino());
                } catch (IOException e) {
                    this.conseguiuBaixarTodasFotos = false;
                    MyException.capturarException(e);
                } catch (Exception e) {
                    this.conseguiuBaixarTodasFotos = false;
                    MyException.capturarException(e);
                }

                // With 5 queued and 1 failure, the method returns 5 and the old cutoff stays in
                // place.
                this.fotosImportadas++;
            }

            iAtualizaMensagemProgresso.atualizar(this.obterMensagemConclusao());

            if (this.conseguiuBaixarTodasFotos) {
                this.salvarDataUltimoDownload();
            }
        } catch (Exception e) {
            MyException.capturarException(e);
        } finally {
            // Also runs on the early return of 0 and after any reported failure.
            MPicasso.getInstance().limparCache();
        }

        return this.fotosImportadas;
    }

    private String obterMensagemConclusao() {
        return RString.obter(this.contextWeakReference.get(), R.string.fotos_importadas_x, this.fotosImportadas);
    }

    private String obterMensagemAtualizacao() {
        return String.format(RString.obter(R.string.importando_x_de_x), this.fotosImportadas, this.qtdeTotalFotos);
    }

    private String getContentFotos(String urlRequisicao) throws Exception {
        return new MyRequisicaoPost()
                .setUrlRequisicao(urlRequisicao)
                .setTipoRequisitor(MyTipoRequisicao.DOWNLOAD_FOTOS_PRODUTO)
                .executar();
    }

    /**
     * 2000-01-01 stands in whenever no cutoff has been saved yet.
     */
    private String obterDataUltimoDownloadFotos() {
        return Preferences.getPreference(Preferences.Config.dataUltimoDownloadFoto, "2000-01-01");
    }

    private void salvarDataUltimoDownload() {
        Preferences.SavePreference(Preferences.Config.dataUltimoDownloadFoto, this.novaDataUltimoDownload);
    }
}
