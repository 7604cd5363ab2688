package br.com.fennofen.demander.infraestrutura.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Extracts the files of a zip. Without a destination they go to the zip's own folder.
 */
public class DescompactadorArquivoZip {
    private File arquivoZip;
    private String diretorioDestino;
    private String senha;

    public DescompactadorArquivoZip setArquivoZip(File arquivoZip) {
        this.arquivoZip = arquivoZip;
        return this;
    }

    public DescompactadorArquivoZip setDiretorioDestino(String diretorioDestino) {
        this.diretorioDestino = diretorioDestino;
        return this;
    }

    /**
     * Needed only for encrypted entries; plain entries are extracted whatever the password.
     */
    public DescompactadorArquivoZip setSenha(String senha) {
        this.senha = senha;
        return this;
    }

    /**
     * Extracts every file (folders inside the zip are flattened away) and returns them in archive
     * order. Existing files with the same names are overwritten.
     */
    public File[] descompactar() throws IOException {
        return extrair(null).toArray(new File[0]);
    }

    /**
     * Extracts only the entry with this name (its last path part, compared exactly) and returns
     * it, or null when the zip has no such entry.
     */
    public File obterArquivoporNome(String nomeArquivo) throws IOException {
        List<File> arquivos = extrair(nomeArquivo);
        return arquivos.isEmpty() ? null : arquivos.get(0);
    }

    private List<File> extrair(String somenteNome) throws IOException {
        File destino = diretorioDestino != null ? new File(diretorioDestino) : arquivoZip.getAbsoluteFile().getParentFile();
        destino.mkdirs();

        List<File> extraidos = new ArrayList<>();
        try (ZipFile zip = senha != null && !senha.isEmpty() ? new ZipFile(arquivoZip, senha.toCharArray()) : new ZipFile(arquivoZip)) {
            for (FileHeader entrada : zip.getFileHeaders()) {
                if (entrada.isDirectory()) {
                    continue;
                }
                // Only the file name is kept, so an entry such as "../x" cannot escape destino.
                String nome = new File(entrada.getFileName()).getName();
                if (somenteNome != null && !somenteNome.equals(nome)) {
                    continue;
                }
                zip.extractFile(entrada, destino.getPath(), nome);
                extraidos.add(new File(destino, nome));
                if (somenteNome != null) {
                    break;
                }
            }
        }
        return extraidos;
    }
}
