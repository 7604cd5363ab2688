package br.com.fennofen.demander.infraestrutura.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A remote file, the MD5 hash the server gives for it, and where it is kept on the device.
 */
public class ArquivoDownload {
    private final String url;
    private final String hash;
    private final File destino;

    public ArquivoDownload(String url, String hash, File destino) {
        this.url = url;
        this.hash = hash;
        this.destino = destino;
    }

    public String getUrl() {
        return url;
    }

    public File getDestino() {
        return destino;
    }

    /**
     * True when the server gives a hash and the local copy is missing or its MD5 differs from it
     * (compared ignoring case). Without a hash there is nothing to fetch. A local copy that cannot
     * be read is fetched again.
     */
    public boolean PrecisaBaixar() {
        if (hash == null || hash.trim().isEmpty()) {
            return false;
        }
        if (!destino.exists()) {
            return true;
        }
        try {
            return !hash.trim().equalsIgnoreCase(calcularMD5(destino));
        } catch (IOException e) {
            return true;
        }
    }

    private static String calcularMD5(File arquivo) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(arquivo)) {
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) > 0) {
                md.update(buffer, 0, lidos);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
