package br.com.fennofen.demander.infraestrutura.download;

import java.io.File;

/**
 * Progress of a download: the batch starting, each file starting, the bytes received so far, and
 * each file finished.
 */
public interface IOnDownloadEvent {
    void OnDownloadStart();

    void OnFileDownloadStart(File file);

    void OnUpdateProgress(long total, long downloaded);

    void OnCompleteDownload(File file);
}
