/*
 * Fetches the synchronization archive and other remote files, reporting progress either through an
 * IOnDownloadEvent callback or through the sync activity's static dialogs. For the sync flow,
 * obterArquivoDadosTXT asks a web service for a download URL, reusing a cached URL for up to three
 * minutes when the month-history context is the same. It then downloads sinc.zip, drops the cached
 * URL and extracts dados.txt. sinc.zip takes a resumable path that writes to a .part file with a
 * .url sidecar and resumes with an HTTP Range request, while other files are rewritten from
 * scratch. The progress counters are static and shared by all instances, and every dialog change
 * is posted through the handler.
 */
package br.com.fennofen.demander.infraestrutura.sinc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.infraestrutura.download.IOnDownloadEvent;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyValidacaoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.DescompactadorArquivoZip;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.conexao.MyHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloaderArquivoSincronizacao {

    // ── Cache de URL de download ──────────────────────────────────────
    private static final long TEMPO_REUSO_URL_DOWNLOAD_MS = 3 * 60 * 1000L;
    /**
     * Preference keys for the cached URL, the time it was saved (epoch millis as text) and its
     * context string; the three are always saved and removed together.
     */
    private static final String CHAVE_URL_CACHE_DOWNLOAD_SINC = "urlCacheDownloadSincronizacao";
    private static final String CHAVE_DATA_URL_CACHE_DOWNLOAD_SINC = "dataUrlCacheDownloadSincronizacao";
    private static final String CHAVE_CONTEXTO_URL_CACHE_DOWNLOAD_SINC = "contextoUrlCacheDownloadSincronizacao";

    // ── Retomada de download ──────────────────────────────────────────
    private static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    /**
     * Shown in the activity log at most once per resumed download, through
     * registrarLogRetomadaSeNecessario.
     */
    private static final String MENSAGEM_LOG_DOWNLOAD_RETOMADO = "Retomando download do arquivo de sincronizacao";

    // ── Estado ────────────────────────────────────────────────────────
    private boolean isRetomandoDownloadAtual = false;
    /**
     * Reset at the start of each download; together with the resume flag above it keeps the resume
     * message from being logged more than once for the same download.
     */
    private boolean jaRegistrouLogRetomada = false;

    /**
     * Must be an Activity: the posted UI lambdas cast it to Activity to check isFinishing, so any
     * other Context fails when they run.
     */
    private Context _ctx;
    private Handler handler;
    /**
     * lenghtOfFile is the expected full size in bytes, with 0 or less meaning unknown; total is
     * the bytes counted so far, including a resumed offset. Both are static, so they are shared by
     * every instance.
     */
    private static long lenghtOfFile;
    private static long total;

    public DownloaderArquivoSincronizacao(Context ctx, Handler handler) {
        this._ctx = ctx;
        this.handler = handler;
    }

    /**
     * Runs the whole sync download into sinc.zip under the Demander root. The URL cache is cleared
     * only after the download returns, so a failed download leaves the URL cached and a retry
     * within three minutes reuses it, which lets the .part file resume. The result comes from
     * unpacking dados.txt from the archive.
     */
    public File obterArquivoDadosTXT(String mensagemDialog) throws Exception {
        File zipFile = new File(DirectoryUtils.DiretorioRaizDemanderPath() + "sinc.zip");
        String urlDownloadArquivoZip = obterUrlDownloadArquivoZipDeSincronizacao(
                "https://mobile.vendas.example/sistema/producao/webservice/mobile/cria_arquivo_sincronizacao.php",
                mensagemDialog);
        efeutarDownloadESalvarArquivoByUrl(urlDownloadArquivoZip, zipFile, null);
        limparCacheUrlDownload();
        return new DescompactadorArquivoZip().setArquivoZip(zipFile).obterArquivoporNome("dados.txt");
    }

    // Apenas verifica o cache, sem acessar a rede
    public boolean temUrlDownloadEmCacheValida() {
        // Can still change state: deveReutilizarUrlCache removes an expired or unparseable cache
        // while checking it.
        return deveReutilizarUrlCache(obterContextoDownloadAtual());
    }

    /**
     * On a cache hit it returns without showing a dialog or posting anything. Otherwise it POSTs
     * the sync parameters, treats the response as the download URL and caches it under the current
     * context. The finally block hides the connecting dialog even when the request throws.
     */
    private String obterUrlDownloadArquivoZipDeSincronizacao(String urlCriaSincronizacao, String mensagemDialog) throws Exception {

        // ── Cache ─────────────────────────────────────────────────────
        String contextoDownloadAtual = obterContextoDownloadAtual();
        if (deveReutilizarUrlCache(contextoDownloadAtual)) {
            // deveReutilizarUrlCache has already confirmed that this value is non-empty.
            return Preferences.getPreference(CHAVE_URL_CACHE_DOWNLOAD_SINC, "");
        }

        try {
            // A null message falls back to the generic connecting-to-server text.
            this.AtualizaDialog(mensagemDialog == null ? RString.obter(R.string.ConectandoServidor) : mensagemDialog);
            List<NameValuePair> parametros = Util.getDefaultPostParameters();
            // Sends the stored initial-sync flag, or "false" when it has never been saved.
            parametros.add(new BasicNameValuePair("Sincronizou", Preferences.getPreference(Preferences.Config.sincronizacaoInicialSucesso, "false")));
            parametros.add(new BasicNameValuePair("FULL_UPDATE", "0"));
            parametros.add(new BasicNameValuePair("TIPO_LOGIN", VendedorDAO.getInstance().getMestreOuParceiro()));

            // ── Histórico mensal ──────────────────────────────────────
            String ano = Preferences.getPreference(Preferences.Config.historicoMensalAno, null);
            String mes = Preferences.getPreference(Preferences.Config.historicoMensalMes, null);
            // Mirrors the condition in obterContextoDownloadAtual, so a URL requested with history
            // parameters is cached under the matching ano_mes context and never reused for a plain
            // sync.
            if (Util.isNotEmpty(ano) && Util.isNotEmpty(mes)) {
                parametros.add(new BasicNameValuePair("ano", ano));
                parametros.add(new BasicNameValuePair("mes", mes));
                parametros.add(new BasicNameValuePair("isSincHistoricoMensal", "true"));
            }

            SincronizacaoTodosRegistros.addTabelasNosParamsSincronizacao(parametros);
            String url = new MyRequisicaoPost().setUrlRequisicao(urlCriaSincronizacao).setListaParametros(parametros).setTipoRequisitor(MyTipoRequisicao.IMPORTACAO_DADOS).executar();
            // An empty response is not cached (salvarCacheUrlDownload returns early), so the next
            // call asks the server again.
            salvarCacheUrlDownload(url, contextoDownloadAtual);

            return url;
        }finally{
            this.OcultaDialog();
        }
    }


    // =====================================================================
    // ENTRADA PÚBLICA DE DOWNLOAD
    // sinc.zip usa download particionado; outros arquivos usam o download padrão.
    // =====================================================================
    public void efeutarDownloadESalvarArquivoByUrl(String urlArquivoDownload, File arquivoADownloadarSalvar, IOnDownloadEvent onDownloadEvent) throws Exception {
        // The choice depends only on the target's file name, not on the URL.
        try {
            if (deveFazerDownloadParticionado(arquivoADownloadarSalvar)) {
                efetuarDownloadParticionado(urlArquivoDownload, arquivoADownloadarSalvar, onDownloadEvent);
                return;
            }

            efetuarDownloadPadrao(urlArquivoDownload, arquivoADownloadarSalvar, onDownloadEvent);
        }catch (Exception ex){
            // The failure is first passed to MyValidacaoRequisicao and then rethrown, so callers
            // still see the original exception.
            new MyValidacaoRequisicao().setException(ex).executar();
            throw ex;
        }
    }

    // =====================================================================
    // DOWNLOAD PADRÃO
    // =====================================================================
    private void efetuarDownloadPadrao(String urlArquivoDownload, File arquivoADownloadarSalvar, IOnDownloadEvent onDownloadEvent) throws Exception {
        URL url = new URL(urlArquivoDownload);

        HttpURLConnection conexao = null;
        try {
            // The connection is opened before anything is deleted, so a failure while connecting
            // leaves the existing file untouched.
            conexao = this.abrirConexao(url, 0L);

            // Qualquer download reinicia o estado de retomada —
            // nunca herda estado de um download do sinc.zip
            isRetomandoDownloadAtual = false;
            jaRegistrouLogRetomada = false;

            // For image targets this removes same-named siblings and also the target itself, so
            // the next line then takes the mkdirs branch; other targets are deleted directly.
            this.ExcluiOutrasImagens(arquivoADownloadarSalvar);
            if (arquivoADownloadarSalvar.exists()) arquivoADownloadarSalvar.delete();
            else if (arquivoADownloadarSalvar.getParentFile() != null) arquivoADownloadarSalvar.getParentFile().mkdirs();

            try (InputStream input = new BufferedInputStream(conexao.getInputStream());
                 FileOutputStream output = new FileOutputStream(arquivoADownloadarSalvar)) {

                // getContentLengthLong gives -1 when the server sends no length; the progress and
                // completion code treats any value of 0 or less as unknown.
                lenghtOfFile = conexao.getContentLengthLong();
                iniciarDownload(onDownloadEvent, arquivoADownloadarSalvar);

                // Counting starts from zero because this path always writes a new file and never
                // appends.
                total = 0;
                int count;
                byte data[] = new byte[1024];

                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                    total += count;
                    atualizarProgressoDownload(onDownloadEvent);
                }
            }

            // Called after the try-with-resources has closed the file, so callbacks see the
            // complete file on disk.
            finalizarDownload(onDownloadEvent, arquivoADownloadarSalvar);
        } finally {
            if (conexao != null) conexao.disconnect();
        }
    }

    // =====================================================================
    // DOWNLOAD PARTICIONADO — exclusivo para sinc.zip
    // Salva em arquivo .part, retoma via HTTP Range em conexões instáveis
    // =====================================================================
    private void efetuarDownloadParticionado(String urlArquivoDownload, File arquivoADownloadarSalvar, IOnDownloadEvent onDownloadEvent) throws Exception {
        URL url = new URL(urlArquivoDownload);
        // For /root/sinc.zip this gives /root/sinc.zip.part, with the URL that produced it kept in
        // /root/sinc.zip.part.url.
        File arquivoParicionado = new File(arquivoADownloadarSalvar.getAbsolutePath() + ".part");
        File arquivoMetadata = obterArquivoMetaUrl(arquivoParicionado);

        if (arquivoParicionado.getParentFile() != null) arquivoParicionado.getParentFile().mkdirs();

        // Se a URL mudou (ou não foi registrada), o .part antigo é inválido
        if (deveDescartarArquivoParticionado(urlArquivoDownload, arquivoParicionado, arquivoMetadata)) {
            limparArquivosDownloadParticionado(arquivoParicionado, arquivoMetadata);
        }
        // Rewritten on every attempt, so whatever ends up in .part is always tied to the URL being
        // fetched now.
        salvarUrlArquivoParticionado(arquivoMetadata, urlArquivoDownload);
        jaRegistrouLogRetomada = false;

        // The offset is simply the .part size: 300000 saved bytes send "Range: bytes=300000-".
        long bytesJaBaixados = arquivoParicionado.exists() ? arquivoParicionado.length() : 0L;
        HttpURLConnection conexao = abrirConexao(url, bytesJaBaixados);

        try {
            int statusCode = conexao.getResponseCode();

            // A 416 for a non-zero offset is taken to mean .part already holds the whole file, so
            // it is promoted without reading a body.
            if (bytesJaBaixados > 0 && statusCode == HTTP_REQUESTED_RANGE_NOT_SATISFIABLE) {
                if (arquivoADownloadarSalvar.exists()) arquivoADownloadarSalvar.delete();
                if (!arquivoParicionado.renameTo(arquivoADownloadarSalvar)) throw new Exception("Falha ao finalizar o download do arquivo de sincronizacao.");
                limparArquivoMetaUrl(arquivoMetadata);
                // Setting both counters to the file length makes the final progress read 100%.
                lenghtOfFile = total = arquivoADownloadarSalvar.length();
                finalizarDownload(onDownloadEvent, arquivoADownloadarSalvar);
                return;
            }

            // Any other status for a ranged request, such as 200 with the full body, means the
            // server ignored the range; appending that body to the saved bytes would corrupt the
            // archive, so it restarts from zero on a fresh connection.
            if (bytesJaBaixados > 0 && statusCode != HttpURLConnection.HTTP_PARTIAL) {
                conexao.disconnect();
                isRetomandoDownloadAtual = false; // retomada ignorada, limpa estado

                limparArquivosDownloadParticionado(arquivoParicionado, arquivoMetadata);
                salvarUrlArquivoParticionado(arquivoMetadata, urlArquivoDownload);
                conexao = abrirConexao(url, 0L);
                statusCode = conexao.getResponseCode();
                bytesJaBaixados = 0L;
            }

            // Estado seguro: só true se realmente começou do offset salvo
            // e o servidor confirmou com 206 PARTIAL_CONTENT
            isRetomandoDownloadAtual = bytesJaBaixados > 0 && statusCode == HttpURLConnection.HTTP_PARTIAL;

            try (InputStream input = new BufferedInputStream(conexao.getInputStream());
                 FileOutputStream output = new FileOutputStream(arquivoParicionado, bytesJaBaixados > 0)) {

                lenghtOfFile = obterTamanhoTotalArquivo(conexao, bytesJaBaixados, statusCode);
                // Progress starts at the offset so the percentage covers the whole file: 300000 of
                // 1000000 bytes shows 30% before any new byte arrives.
                total = bytesJaBaixados;
                iniciarDownload(onDownloadEvent, arquivoADownloadarSalvar);

                int count;
                byte data[] = new byte[1024];

                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                    total += count;
                    atualizarProgressoDownload(onDownloadEvent);
                }
            }

            // A short file throws and leaves .part and its sidecar in place, so the next attempt
            // resumes from there. With an unknown length (0) this check is skipped.
            if (lenghtOfFile > 0 && arquivoParicionado.length() < lenghtOfFile) throw new Exception("Download interrompido antes de concluir o arquivo de sincronizacao.");
            if (arquivoADownloadarSalvar.exists()) arquivoADownloadarSalvar.delete();
            if (!arquivoParicionado.renameTo(arquivoADownloadarSalvar)) throw new Exception("Falha ao finalizar o download do arquivo de sincronizacao.");
            // The sidecar is removed only after the rename succeeds, so a failed rename keeps the
            // .part resumable.
            limparArquivoMetaUrl(arquivoMetadata);
            finalizarDownload(onDownloadEvent, arquivoADownloadarSalvar);

        } finally {
            if (conexao != null) conexao.disconnect();
        }
    }

    // =====================================================================
    // HELPERS — conexão e arquivo particionado
    // =====================================================================

    // Abre a conexão e adiciona o header Range se houver bytes salvos
    private HttpURLConnection abrirConexao(URL url, long rangeInicio) throws Exception {
        // The request is sent by connect(); callers read the status code themselves.
        HttpURLConnection conexao = (HttpURLConnection) new MyHttpClient().getUrlConnection(url, MyApplication.getContext());
        conexao.setRequestMethod("GET");
        conexao.setDoInput(true);
        // The open-ended form "bytes=N-" asks for everything from byte N to the end.
        if (rangeInicio > 0) conexao.setRequestProperty("Range", "bytes=" + rangeInicio + "-");
        conexao.connect();
        return conexao;
    }

    // Obtém o tamanho total do arquivo a partir do header Content-Range ou Content-Length
    private long obterTamanhoTotalArquivo(HttpURLConnection conexao, long bytesJaBaixados, int statusCode) {
        // "bytes 300000-999999/1000000" yields 1000000. If the part after the slash does not
        // parse, for example "*", it falls back to Content-Length.
        String contentRange = conexao.getHeaderField("Content-Range");
        if (Util.isNotEmpty(contentRange) && contentRange.contains("/")) {
            try {
                return Long.parseLong(contentRange.substring(contentRange.lastIndexOf("/") + 1));
            } catch (Exception e) {
            }
        }

        long contentLength = conexao.getContentLengthLong();
        if (contentLength <= 0) return 0L;
        // On a 206 Content-Length counts only the remaining bytes, so the offset is added: 300000
        // + 700000 = 1000000.
        if (bytesJaBaixados > 0 && statusCode == HttpURLConnection.HTTP_PARTIAL) return bytesJaBaixados + contentLength;
        return contentLength;
    }

    // Verifica se o arquivo deve usar download particionado (somente sinc.zip)
    private boolean deveFazerDownloadParticionado(File arquivo) {
        // Case-insensitive and independent of the directory, so any file named sinc.zip is
        // resumable.
        return arquivo.getName().equalsIgnoreCase("sinc.zip");
    }

    // Descarta o .part se a URL mudou (arquivo antigo é inválido para a nova sessão)
    private boolean deveDescartarArquivoParticionado(String urlAtual, File arquivoParicionado, File arquivoMetadata) {
        if (!arquivoParicionado.exists()) return false;
        String urlSalva = obterUrlArquivoParticionado(arquivoMetadata);
        // With no readable URL the .part cannot be matched to the current download, so it is
        // discarded.
        if (Util.isEmpty(urlSalva)) return true;
        return !urlAtual.equals(urlSalva);
    }

    private File obterArquivoMetaUrl(File arquivoParicionado) {
        return new File(arquivoParicionado.getAbsolutePath() + ".url");
    }

    /**
     * Only the first line is used; a missing file, an empty file or a read error all give "".
     */
    private String obterUrlArquivoParticionado(File arquivoMetadata) {
        if (!arquivoMetadata.exists()) return "";
        try (BufferedReader reader = new BufferedReader(new FileReader(arquivoMetadata))) {
            String url = reader.readLine();
            return url == null ? "" : url;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Write errors are swallowed; a missing sidecar then makes the next attempt discard the .part
     * instead of resuming.
     */
    private void salvarUrlArquivoParticionado(File arquivoMetadata, String urlArquivoDownload) {
        try (FileWriter fileWriter = new FileWriter(arquivoMetadata, false)) {
            fileWriter.write(urlArquivoDownload == null ? "" : urlArquivoDownload);
            fileWriter.flush();
        } catch (Exception ignored) {
        }
    }

    private void limparArquivosDownloadParticionado(File arquivoParicionado, File arquivoMetadata) {
        if (arquivoParicionado.exists()) arquivoParicionado.delete();
        limparArquivoMetaUrl(arquivoMetadata);
    }

    private void limparArquivoMetaUrl(File arquivoMetadata) {
        if (arquivoMetadata.exists()) arquivoMetadata.delete();
    }

    // =====================================================================
    // HELPERS — compartilhados entre os dois tipos de download
    // =====================================================================

    private void iniciarDownload(IOnDownloadEvent onDownloadEvent, File arquivoADownloadarSalvar) {
        // Without a callback it hides the connecting dialog and posts setup of the horizontal
        // progress dialog, which is skipped if the activity is finishing.
        registrarLogRetomadaSeNecessario();
        if (onDownloadEvent != null) {
            onDownloadEvent.OnFileDownloadStart(arquivoADownloadarSalvar);
            onDownloadEvent.OnUpdateProgress(lenghtOfFile, total);
        } else {
            this.OcultaDialog();
            handler.post(() -> {

                if(((Activity)_ctx).isFinishing()){
                    return;
                }

                actSincronizacao.progressDownload.setTitle(RString.obter(R.string.aguarde_));
                // Na retomada, informa quantos KB já tinham sido baixados
                if(isRetomandoDownloadAtual) {
                    // Integer division: 307200 bytes already saved shows as 300 KB.
                    actSincronizacao.progressDownload.setMessage(String.format("Retomando download (%s KB ja baixados)",(total / 1024)));
                } else {
                    // Para downloads normais: mensagem inicio
                    actSincronizacao.progressDownload.setMessage(RString.obter(R.string.processando_download));
                }
                actSincronizacao.progressDownload.setIndeterminate(false);
                actSincronizacao.progressDownload.setMax(100);
                actSincronizacao.progressDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                actSincronizacao.progressDownload.show();
                this.atualizarDialogDownload();
            });
        }
    }

    /**
     * Called for every chunk of up to 1024 bytes, so without a callback each chunk posts one
     * dialog refresh.
     */
    private void atualizarProgressoDownload(IOnDownloadEvent onDownloadEvent) {
        if (onDownloadEvent != null) {
            onDownloadEvent.OnUpdateProgress(lenghtOfFile, total);
        } else {
            this.AtualizaProgressoDonwload();
        }
    }

    private void finalizarDownload(IOnDownloadEvent onDownloadEvent, File arquivoADownloadarSalvar) {
        // Runs before the final report so callbacks and the dialog show the full size.
        marcarDownloadComoConcluido();
        if (onDownloadEvent != null) {
            onDownloadEvent.OnUpdateProgress(lenghtOfFile, total);
            onDownloadEvent.OnCompleteDownload(arquivoADownloadarSalvar);
        } else {
            handler.post(() -> {
                this.atualizarDialogDownload();
                if (actSincronizacao.progressDownload != null && actSincronizacao.progressDownload.isShowing()) {
                    actSincronizacao.progressDownload.dismiss();
                }
            });
            this.OcultaDialog();
        }
    }

    // =====================================================================
    // CACHE DE URL DE DOWNLOAD
    // =====================================================================

    private String obterContextoDownloadAtual() {
        String ano = Preferences.getPreference(Preferences.Config.historicoMensalAno, "");
        String mes = Preferences.getPreference(Preferences.Config.historicoMensalMes, "");
        // Month-history syncs get the context ano_mes joined by an underscore; all others share
        // "padrao".
        if (Util.isNotEmpty(ano) && Util.isNotEmpty(mes)) return ano + "_" + mes;
        return "padrao";
    }

    /**
     * Reuse needs a non-empty URL and timestamp, an equal context and an age of at most 180000 ms;
     * a URL saved 100000 ms ago is reused, while one saved 200000 ms ago clears all three keys.
     */
    private boolean deveReutilizarUrlCache(String contextoDownloadAtual) {
        String urlCache = Preferences.getPreference(CHAVE_URL_CACHE_DOWNLOAD_SINC, "");
        String dataCache = Preferences.getPreference(CHAVE_DATA_URL_CACHE_DOWNLOAD_SINC, "");
        String contextoCache = Preferences.getPreference(CHAVE_CONTEXTO_URL_CACHE_DOWNLOAD_SINC, "");
        if (Util.isEmpty(urlCache) || Util.isEmpty(dataCache)) return false;
        if (!contextoDownloadAtual.equals(contextoCache)) return false;
        try {
            boolean valido = System.currentTimeMillis() - Long.parseLong(dataCache) <= TEMPO_REUSO_URL_DOWNLOAD_MS;
            if (!valido) limparCacheUrlDownload();
            return valido;
        } catch (Exception e) {
            limparCacheUrlDownload();
            return false;
        }
    }

    private void salvarCacheUrlDownload(String urlDownload, String contextoDownload) {
        if (Util.isEmpty(urlDownload)) return;
        Preferences.SavePreference(CHAVE_URL_CACHE_DOWNLOAD_SINC, urlDownload);
        // Stored as text because the timestamp is read back with Long.parseLong.
        Preferences.SavePreference(CHAVE_DATA_URL_CACHE_DOWNLOAD_SINC, String.valueOf(System.currentTimeMillis()));
        Preferences.SavePreference(CHAVE_CONTEXTO_URL_CACHE_DOWNLOAD_SINC, contextoDownload);
    }

    private void limparCacheUrlDownload() {
        Preferences.removePreference(CHAVE_URL_CACHE_DOWNLOAD_SINC);
        Preferences.removePreference(CHAVE_DATA_URL_CACHE_DOWNLOAD_SINC);
        Preferences.removePreference(CHAVE_CONTEXTO_URL_CACHE_DOWNLOAD_SINC);
    }

    // =====================================================================
    // ATUALIZAÇÃO DE UI
    // =====================================================================

    private void AtualizaProgressoDonwload() {
        handler.post(() -> this.atualizarDialogDownload());
    }

    private void atualizarDialogDownload() {
        actSincronizacao.progressDownload.setTitle(RString.obter(R.string.baixando_arquivo));

        // Sizes are shown in whole KB, rounded down.
        String textoProgresso = RString.obter(R.string.x_kb_de_x_kb, (total / 1024), (lenghtOfFile / 1024));
        if(isRetomandoDownloadAtual) {
            actSincronizacao.progressDownload.setMessage(String.format("Retomando download\n%s", textoProgresso));
        } else {
            actSincronizacao.progressDownload.setMessage(textoProgresso);
        }

        if (lenghtOfFile > 0) {
            // The product is computed as a long before the int cast: 512000 of 1024000 bytes gives
            // 51200000 / 1024000 = 50.
            actSincronizacao.progressDownload.setProgress((int) (total * 100 / lenghtOfFile));
        } else {
            actSincronizacao.progressDownload.setProgress(0);
        }
    }

    /**
     * With a known size the counter jumps to it; with an unknown size both become max(total, 1),
     * so even an empty download shows 1 of 1, which is 100%.
     */
    private void marcarDownloadComoConcluido() {
        if (lenghtOfFile > 0) total = lenghtOfFile;
        else total = lenghtOfFile = Math.max(total, 1L);
    }

    private void registrarLogRetomadaSeNecessario() {
        // Only a confirmed resume logs, and only the first time per download.
        if (!isRetomandoDownloadAtual || jaRegistrouLogRetomada) return;
        jaRegistrouLogRetomada = true;
        actSincronizacao.adicionarLogNaTela(MENSAGEM_LOG_DOWNLOAD_RETOMADO);
    }

    // =====================================================================
    // DIÁLOGO DE CONEXÃO e LIMPEZA DE IMAGENS
    // =====================================================================

    private void AtualizaDialog(String message) {
        // Both the message update and show are skipped once the activity is finishing.
        handler.post(() -> {
            if(((Activity)_ctx).isFinishing()){
                return;
            }
            actSincronizacao.dialog.setMessage(message);
            actSincronizacao.dialog.show();
        });
    }

    private void OcultaDialog() {
        handler.post(() -> {
            try {
                // Dismiss failures are swallowed, so hiding never throws on the handler thread.
                if (actSincronizacao.dialog != null && actSincronizacao.dialog.isShowing()) {
                    actSincronizacao.dialog.dismiss();
                }
            } catch (Exception e) {
            }
        });
    }

    private void ExcluiOutrasImagens(File arquivoDownload) {
        // Only png, jpg and bmp targets, matched case-insensitively, trigger the cleanup.
        if (arquivoDownload.getPath().toLowerCase().endsWith(".png") || arquivoDownload.getPath().toLowerCase().endsWith(".jpg") || arquivoDownload.getPath().toLowerCase().endsWith(".bmp")) {
            // Images in the same folder with the same base name are deleted. For
            // "foto.png" that includes "foto.jpg" and "foto.bmp", but not "fotos.txt".
            String nomeBase = arquivoDownload.getName().substring(0, arquivoDownload.getName().lastIndexOf("."));
            File[] files = arquivoDownload.getParentFile().listFiles((dir, name) -> {
                String nome = name.toLowerCase();
                // The base name is compared with the name exactly as it is, while the extension
                // check uses the lowercased name, so "Foto.png" does not remove "foto.jpg".
                return name.startsWith(nomeBase + ".") && (nome.endsWith(".png") || nome.endsWith(".jpg") || nome.endsWith(".bmp"));
            });
            if (files != null) {
                for (File file : files) file.delete();
            }
        }
    }
}
