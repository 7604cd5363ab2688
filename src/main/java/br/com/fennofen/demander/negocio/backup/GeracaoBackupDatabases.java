/*
 * Builds a backup of the app's SQLite and Realm databases. executar first checks that internal
 * memory has room for both database files. When the device reports a memory card, it exports each
 * database to its backup file, and it can then pack both backup files into one password-protected
 * zip. Callers set everything through chained setters before calling executar, and context must be
 * set because the space check and the messages both read from it. A space shortfall throws before
 * any export starts.
 */
package br.com.fennofen.demander.negocio.backup;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaMensagemProgresso;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.ExportarRealm;
import br.com.fennofen.demander.infraestrutura.util.GeradorArquivoZip;
import br.com.fennofen.demander.infraestrutura.util.MemoryUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.ExportarSqlite;
import br.com.fennofen.framework.util.InfoAparelho;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class GeracaoBackupDatabases {

    private Context context;
    /**
     * Defaults to false, so without precisaCompactar(true) executar returns the two uncompressed
     * backup files.
     */
    private boolean compactar = false;
    private IAtualizaMensagemProgresso atualizaMensagemProgresso;

    public GeracaoBackupDatabases setContext(Context context) {
        this.context = context;
        return this;
    }

    public GeracaoBackupDatabases precisaCompactar(boolean compactar) {
        this.compactar = compactar;
        return this;
    }

    public GeracaoBackupDatabases setAtualizaMensagemProgresso(IAtualizaMensagemProgresso atualizaMensagemProgresso) {
        this.atualizaMensagemProgresso = atualizaMensagemProgresso;
        return this;
    }

    public File[] executar() throws Exception {
        atualizarProgresso(RString.obter(context, R.string.verificando_expaco_disponivel));
        verificarEspacoDisponivel();

        // Index 0 holds the SQLite backup and index 1 the Realm backup, and
        // exportarParaCartaoDeMemoria relies on this order.
        File[] arquivosDestino = new File[] {
                DirectoryUtils.getArquivoBackup(DirectoryUtils.BACKUP_SQL_LITE),
                DirectoryUtils.getArquivoBackup(DirectoryUtils.BACKUP_REALM)
        };

        // Without a memory card the export is skipped, but the two paths are still returned, and
        // compaction still runs over them when it is enabled.
        if (InfoAparelho.temCartaoDeMemoria()) {
            atualizarProgresso(RString.obter(context, R.string.exportando_para_cartao_de_memoria));
            exportarParaCartaoDeMemoria(arquivosDestino);
        }

        if (compactar) {
            atualizarProgresso(RString.obter(context, R.string.gerando_arquivo_zip_dos_bancos));
            // The two-element array is replaced by a one-element array holding the zip, so callers
            // get either two files or one.
            arquivosDestino = executarCompactacao(arquivosDestino);
        }

        return arquivosDestino;
    }


    private void verificarEspacoDisponivel() throws Exception {
        File databaseSqliteFile = context.getDatabasePath("forcadevenda.db");
        String dir = RealmUtils.configuracao.getPath();
        File databaseRealmFile = new File(dir);

        // The required space is the sum of the current sizes of both databases, and File.length
        // gives 0 for a missing file. Example: a 30 MB SQLite file plus a 20 MB Realm file needs
        // 50 MB, so with 40 MB free the exception below is thrown.
        long totalSpace = databaseSqliteFile.length() + databaseRealmFile.length();
        long availableSpace = MemoryUtils.getAvailableInternalMemorySize();

        if (totalSpace > availableSpace) {
            String available = MemoryUtils.formatarTamanhoToString(availableSpace);

            Object [] objetos = new Object [] {
                MemoryUtils.formatarTamanhoToString(totalSpace),
                available
            };

            // The resource string takes the required size first and the available size second,
            // both formatted by MemoryUtils.
            String messageErro = String.format(RString.obter(context, R.string.sem_espaco_disponivel_para_gerar_backup), objetos);
            throw new ETryedExceptionSemSentry(messageErro);
        }
    }

    private void atualizarProgresso(String mensagem) {
        // The progress listener is optional, and with none set the messages are dropped.
        if (atualizaMensagemProgresso == null) {
            return;
        }

        atualizaMensagemProgresso.atualizar(mensagem);
    }

    private void exportarParaCartaoDeMemoria(File[] arquivosDestino) throws IOException {
        ExportarSqlite.Exportar("forcadevenda.db", arquivosDestino[0], context);
        ExportarRealm.Exportar(arquivosDestino[1]);
    }

    private File[] executarCompactacao(File[] arquivosDestino) throws Exception {
        File arquivoDestino = DirectoryUtils.getArquivoBackupCompactado();

        File [] arquivosCompactados = new File[1];
        arquivosCompactados[0] = arquivoDestino;

        this.compactarArquivo(arquivosDestino, arquivoDestino);

        return arquivosCompactados;
    }

    private void compactarArquivo(File[] arquivosOriginais, File arquivoDestino) throws Exception {

        // Any zip left at this path from an earlier run is removed before the new archive is
        // written there.
        if (arquivoDestino.exists()) {
            arquivoDestino.delete();
        }

        List<File> arquivos = Arrays.asList(arquivosOriginais);
        new GeradorArquivoZip()
                .setDestinoCompleto(arquivoDestino.getAbsolutePath())
                .setPassword("ZIP_PASSWORD_PLACEHOLDER")
                .setListaArquivos(arquivos)
                .compactar();
    }
}
