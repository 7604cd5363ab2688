package br.com.fennofen.demander.negocio.sincronizacao;

import java.util.StringTokenizer;

/**
 * What an importer (CustomDAO, iImportacaoRealm) needs from the running sync while it reads one
 * table block of the sync file: the current line's tokens, the block's counts, and where to report
 * an error.
 */
public interface IImportacaoController {

    void aconteceuErroAoImportar(Exception e);

    /** The row count announced by the block's "T<key>|n" line. */
    int obterTotalRegistros();

    /** Rows of the block read so far, the current one included. */
    int obterQtdeDeRegistrosImportados();

    StringTokenizer obterToken();

    /** False on the block's last row, which makes the importers flush their batches. */
    default boolean aindaTemLinhasParaImportar() {
        return obterQtdeDeRegistrosImportados() < obterTotalRegistros();
    }
}
