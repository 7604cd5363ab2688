/*
 * Builds a multipart/form-data POST by hand. The chained setters store the URL, the file path, the
 * file's field name and the text fields, and enviar then writes every text part, then the file
 * part, then the closing boundary, and reads back the answer. The URL goes through
 * EnderecoServidor.aplicar before the connection is opened. The path and the file's field name
 * have to be set before enviar is called.
 */
package br.com.fennofen.demander.infraestrutura.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends one file and some text fields to a web service as a multipart/form-data POST and returns
 * the body of the answer.
 */
public class UploadArquivo {
    /**
     * Multipart header and boundary lines have to end in CRLF, not a bare newline.
     */
    private static final String FIM_LINHA = "\r\n";

    private String urlWebservice;
    private String caminhoArquivo;
    private String nomeParamArquivo;
    /**
     * A LinkedHashMap keeps the parts in insertion order; adding the same name again keeps its
     * first position and takes the last value.
     */
    private final Map<String, String> parametros = new LinkedHashMap<>();

    public UploadArquivo comUrlWebservice(String urlWebservice) {
        this.urlWebservice = urlWebservice;
        return this;
    }

    public UploadArquivo comCaminhoArquivo(String caminhoArquivo) {
        this.caminhoArquivo = caminhoArquivo;
        return this;
    }

    public UploadArquivo comNomeParamArquivo(String nomeParamArquivo) {
        this.nomeParamArquivo = nomeParamArquivo;
        return this;
    }

    /**
     * Text fields are sent in the order they were added; a null value is sent as empty text.
     */
    public UploadArquivo addParametros(String nome, String valor) {
        parametros.put(nome, valor == null ? "" : valor);
        return this;
    }

    public String enviar() throws IOException {
        File arquivo = new File(caminhoArquivo);
        // The random hex suffix makes it very unlikely that the boundary appears inside the file
        // bytes or a field value, which would cut the body short.
        String boundary = "----DemanderUpload" + UUID.randomUUID().toString().replace("-", "");

        HttpURLConnection conexao = (HttpURLConnection) new URL(br.com.fennofen.framework.conexao.EnderecoServidor.aplicar(urlWebservice)).openConnection();
        try {
            conexao.setDoOutput(true);
            conexao.setUseCaches(false);
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Connection", "Keep-Alive");
            conexao.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Closing this stream ends the request body, and that has to happen before
            // getResponseCode is called.
            try (OutputStream out = conexao.getOutputStream()) {
                for (Map.Entry<String, String> parametro : parametros.entrySet()) {
                    // Each text part is a boundary line, its headers, a blank line, then the value
                    // followed by CRLF.
                    escrever(out, "--" + boundary + FIM_LINHA);
                    escrever(out, "Content-Disposition: form-data; name=\"" + parametro.getKey() + "\"" + FIM_LINHA);
                    escrever(out, "Content-Type: text/plain; charset=UTF-8" + FIM_LINHA + FIM_LINHA);
                    escrever(out, parametro.getValue() + FIM_LINHA);
                }

                escrever(out, "--" + boundary + FIM_LINHA);
                // Only the last path part of the local file goes into filename.
                escrever(out, "Content-Disposition: form-data; name=\"" + nomeParamArquivo + "\"; filename=\"" + arquivo.getName() + "\"" + FIM_LINHA);
                escrever(out, "Content-Type: application/octet-stream" + FIM_LINHA);
                escrever(out, "Content-Transfer-Encoding: binary" + FIM_LINHA + FIM_LINHA);
                // A missing file throws here, after the text parts were already written, so the
                // whole request fails.
                try (InputStream in = new FileInputStream(arquivo)) {
                    copiar(in, out);
                }
                // The CRLF ends the file bytes, and the trailing "--" marks the last part.
                escrever(out, FIM_LINHA + "--" + boundary + "--" + FIM_LINHA);
                out.flush();
            }

            int status = conexao.getResponseCode();
            // For 4xx and 5xx answers the body is on the error stream, because getInputStream
            // would throw.
            InputStream resposta = status >= 400 ? conexao.getErrorStream() : conexao.getInputStream();
            // getErrorStream can be null when the server sent no body.
            if (resposta == null) {
                return "";
            }
            try (InputStream in = resposta) {
                ByteArrayOutputStream corpo = new ByteArrayOutputStream();
                copiar(in, corpo);
                // The body is decoded as UTF-8 whatever charset the response declares.
                return corpo.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs even when writing or reading throws.
            conexao.disconnect();
        }
    }

    private static void escrever(OutputStream out, String texto) throws IOException {
        out.write(texto.getBytes(StandardCharsets.UTF_8));
    }

    private static void copiar(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int lidos;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((lidos = in.read(buffer)) > 0) {
            out.write(buffer, 0, lidos);
        }
    }
}
