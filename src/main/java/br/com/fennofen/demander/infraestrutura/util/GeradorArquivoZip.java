package br.com.fennofen.demander.infraestrutura.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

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
        File destino = new File(destinoCompleto);
        if (destino.getParentFile() != null) {
            destino.getParentFile().mkdirs();
        }
        destino.delete();

        boolean comSenha = password != null && !password.isEmpty();
        ZipParameters parametros = new ZipParameters();
        if (comSenha) {
            parametros.setEncryptFiles(true);
            parametros.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        try (ZipFile zip = comSenha ? new ZipFile(destino, password.toCharArray()) : new ZipFile(destino)) {
            zip.addFiles(listaArquivos, parametros);
        }
    }
}
