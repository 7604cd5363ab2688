package br.com.fennofen.demander.infraestrutura.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a list of files into one zip, each at the root of the archive under its own name.
 */
public class GeradorArquivoZip {
    private String destinoCompleto;
    private String password;
    private List<File> listaArquivos = new ArrayList<>();

    public GeradorArquivoZip setDestinoCompleto(String destinoCompleto) {
        this.destinoCompleto = destinoCompleto;
        return this;
    }

    public GeradorArquivoZip setPassword(String password) {
        this.password = password;
        return this;
    }

    public GeradorArquivoZip setListaArquivos(List<File> listaArquivos) {
        this.listaArquivos = listaArquivos;
        return this;
    }

    /**
     * Overwrites the destination. A missing source file stops the packing with an IOException.
     */
    public void compactar() throws IOException {
        if (password != null && !password.isEmpty()) {
            // java.util.zip cannot encrypt entries; password-protected zips need zip4j.
            throw new IOException("Compactação com senha indisponível: requer a biblioteca zip4j");
        }

        File destino = new File(destinoCompleto);
        if (destino.getParentFile() != null) {
            destino.getParentFile().mkdirs();
        }

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destino))) {
            byte[] buffer = new byte[8192];
            for (File arquivo : listaArquivos) {
                zip.putNextEntry(new ZipEntry(arquivo.getName()));
                try (InputStream in = new FileInputStream(arquivo)) {
                    int lidos;
                    while ((lidos = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, lidos);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}
