package br.com.fennofen.demander.infraestrutura.sinc;

import android.content.Context;
import android.os.Handler;

import br.com.fennofen.demander.infraestrutura.download.ArquivoDownload;
import br.com.fennofen.demander.infraestrutura.download.IOnDownloadEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads, one after the other, the files of a list whose local copy is missing or out of date
 * (see ArquivoDownload.PrecisaBaixar).
 */
public class SincronizaArquivos {
    private final Context ctx;
    private final Handler handler;
    private final List<ArquivoDownload> arquivosParaBaixar = new ArrayList<>();
    private IOnDownloadEvent onDownloadEvent;
    private int qtdeArquivosBaixados = 0;

    /**
     * The files that need downloading are picked here, once.
     */
    public SincronizaArquivos(Context ctx, Handler handler, List<ArquivoDownload> arquivos) {
        this.ctx = ctx;
        this.handler = handler;
        for (ArquivoDownload arquivo : arquivos) {
            if (arquivo.PrecisaBaixar()) {
                arquivosParaBaixar.add(arquivo);
            }
        }
    }

    public void setOnDownloadComplete(IOnDownloadEvent onDownloadEvent) {
        this.onDownloadEvent = onDownloadEvent;
    }

    public int QtdeArquivosPrecisamSerBaixados() {
        return arquivosParaBaixar.size();
    }

    public int getQtdeArquivosBaixados() {
        return qtdeArquivosBaixados;
    }

    /**
     * Tells the listener the batch starts (only if there is something to fetch), then downloads
     * each file. A failed download stops the batch and is thrown.
     */
    public void BaixarArquivosSeNecessario() throws Exception {
        if (arquivosParaBaixar.isEmpty()) {
            return;
        }
        if (onDownloadEvent != null) {
            onDownloadEvent.OnDownloadStart();
        }

        DownloaderArquivoSincronizacao downloader = new DownloaderArquivoSincronizacao(ctx, handler);
        for (ArquivoDownload arquivo : arquivosParaBaixar) {
            downloader.efeutarDownloadESalvarArquivoByUrl(arquivo.getUrl(), arquivo.getDestino(), onDownloadEvent);
            qtdeArquivosBaixados++;
        }
    }
}
