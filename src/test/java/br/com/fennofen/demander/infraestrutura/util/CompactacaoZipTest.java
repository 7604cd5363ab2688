/*
 * Round-trips files through GeradorArquivoZip and DescompactadorArquivoZip. One test zips two
 * files with a password and extracts all of them back; the other zips without a password and pulls
 * a single entry out by name. Each test writes its inputs with escrever into a JUnit
 * TemporaryFolder, so every run starts from an empty folder.
 */
package br.com.fennofen.demander.infraestrutura.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The backup zips (GeradorArquivoZip) and the sync zip with dados.txt (DescompactadorArquivoZip).
 */
public class CompactacaoZipTest {

    /**
     * A fresh temporary root for each test method; newFile and newFolder fail on a name already
     * used in the same test, so each file name appears once per test.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void arquivosCompactadosComSenhaVoltamIguaisAoDescompactar() throws Exception {
        File sqlite = escrever("forcadevenda.sqllite", "banco sqlite");
        File realm = escrever("Demander.realm", "banco realm");
        // The test never creates the saida folder, so compactar has to write the zip under a
        // parent directory that does not exist yet.
        File zip = new File(pasta.getRoot(), "saida/BackupAutomatico.zip");

        new GeradorArquivoZip()
                .setDestinoCompleto(zip.getAbsolutePath())
                .setPassword("senha")
                .setListaArquivos(Arrays.asList(sqlite, realm))
                .compactar();
        assertTrue(new ZipFile(zip).isEncrypted());

        File destino = pasta.newFolder("descompactado");
        File[] arquivos = new DescompactadorArquivoZip()
                .setArquivoZip(zip)
                .setDiretorioDestino(destino.getAbsolutePath())
                .setSenha("senha")
                .descompactar();

        // The extracted array follows the order given to setListaArquivos: index 0 is the SQLite
        // file and index 1 the Realm file, each compared byte for byte with its source.
        assertEquals(2, arquivos.length);
        assertEquals(new File(destino, "forcadevenda.sqllite"), arquivos[0]);
        assertArrayEquals(Files.readAllBytes(sqlite.toPath()), Files.readAllBytes(arquivos[0].toPath()));
        assertArrayEquals(Files.readAllBytes(realm.toPath()), Files.readAllBytes(arquivos[1].toPath()));
    }

    @Test
    public void arquivoPorNomeEExtraidoAoLadoDoZip() throws Exception {
        File dados = escrever("dados.txt", "DADOS_SINCRONIZACAO|1|2024-01-01|2024-01-02\n|FIM|\n");
        File outro = escrever("outro.txt", "x");
        File zip = new File(pasta.newFolder("sinc"), "sinc.zip");
        // dados.txt is added second, so the lookup by name has to pass over another entry first.
        new GeradorArquivoZip().setDestinoCompleto(zip.getAbsolutePath()).setListaArquivos(Arrays.asList(outro, dados)).compactar();

        File extraido = new DescompactadorArquivoZip().setArquivoZip(zip).obterArquivoporNome("dados.txt");

        // With no destination directory set, the entry is written into the zip's own folder.
        assertEquals(new File(zip.getParentFile(), "dados.txt"), extraido);
        assertEquals("DADOS_SINCRONIZACAO|1|2024-01-01|2024-01-02\n|FIM|\n", new String(Files.readAllBytes(extraido.toPath()), StandardCharsets.UTF_8));
        // An entry name absent from the zip yields null rather than an exception.
        assertNull(new DescompactadorArquivoZip().setArquivoZip(zip).obterArquivoporNome("inexistente.txt"));
    }

    private File escrever(String nome, String conteudo) throws Exception {
        File arquivo = pasta.newFile(nome);
        Files.write(arquivo.toPath(), conteudo.getBytes(StandardCharsets.UTF_8));
        return arquivo;
    }
}
