package servidor;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the stand-in server reads it: the path (repeated slashes collapsed), the query,
 * the form fields of the body (a name may come more than once: the app's default fields come first,
 * the record's own after them), the raw body, and the parts of a multipart body.
 */
final class Requisicao {
    final HttpExchange troca;
    final String metodo;
    final String caminho;
    final byte[] corpo;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final Map<String, List<String>> campos = new LinkedHashMap<>();
    final Map<String, byte[]> arquivos = new LinkedHashMap<>();
    final Map<String, String> nomesArquivos = new LinkedHashMap<>();

    Requisicao(HttpExchange troca) throws IOException {
        this.troca = troca;
        this.metodo = troca.getRequestMethod().toUpperCase(Locale.ROOT);
        java.net.URI uri = troca.getRequestURI();
        // "//ws/..." (an app URL with a doubled slash) reaches here as authority "ws", path "/..."
        String caminhoBruto = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
        this.caminho = caminhoBruto.replaceAll("/{2,}", "/");
        this.corpo = lerTudo(troca.getRequestBody());
        String rawQuery = troca.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            decodificarFormulario(rawQuery, StandardCharsets.UTF_8, query);
        }
        String tipo = cabecalho("Content-Type");
        tipo = tipo == null ? "" : tipo;
        if (tipo.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            // Apache's UrlEncodedFormEntity encodes in ISO-8859-1 unless told otherwise
            decodificarFormulario(new String(corpo, StandardCharsets.ISO_8859_1), charset(tipo, StandardCharsets.ISO_8859_1), campos);
        } else if (tipo.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            lerMultipart(tipo);
        }
    }

    String cabecalho(String nome) {
        return troca.getRequestHeaders().getFirst(nome);
    }

    String corpoTexto() {
        return new String(corpo, StandardCharsets.UTF_8);
    }

    /** The first value of a form field (the app's default fields), else of the query. */
    String primeiro(String nome) {
        List<String> valores = campos.containsKey(nome) ? campos.get(nome) : query.get(nome);
        return valores == null || valores.isEmpty() ? null : valores.get(0);
    }

    /** The last value of a form field (the record's own field), else of the query. */
    String ultimo(String nome) {
        List<String> valores = campos.containsKey(nome) ? campos.get(nome) : query.get(nome);
        return valores == null || valores.isEmpty() ? null : valores.get(valores.size() - 1);
    }

    /** Every form field with its last value. */
    Map<String, String> camposUltimoValor() {
        Map<String, String> mapa = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> campo : campos.entrySet()) {
            mapa.put(campo.getKey(), campo.getValue().get(campo.getValue().size() - 1));
        }
        return mapa;
    }

    private static Charset charset(String tipo, Charset padrao) {
        for (String parte : tipo.split(";")) {
            String p = parte.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                try {
                    return Charset.forName(p.substring(8).replace("\"", "").trim());
                } catch (Exception e) {
                    return padrao;
                }
            }
        }
        return padrao;
    }

    private static void decodificarFormulario(String texto, Charset charset, Map<String, List<String>> destino) {
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String nome = URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), charset);
            String valor = igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), charset);
            destino.computeIfAbsent(nome, n -> new ArrayList<>()).add(valor);
        }
    }

    private void lerMultipart(String tipo) {
        String boundary = null;
        for (String parte : tipo.split(";")) {
            if (parte.trim().startsWith("boundary=")) {
                boundary = parte.trim().substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] separador = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int inicio = indice(corpo, separador, 0);
        while (inicio >= 0) {
            int inicioParte = inicio + separador.length;
            if (inicioParte + 2 <= corpo.length && corpo[inicioParte] == '-' && corpo[inicioParte + 1] == '-') {
                return;
            }
            inicioParte += 2; // CRLF after the boundary
            int proximo = indice(corpo, separador, inicioParte);
            if (proximo < 0) {
                return;
            }
            int fimCabecalhos = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicioParte);
            String cabecalhos = new String(corpo, inicioParte, fimCabecalhos - inicioParte, StandardCharsets.UTF_8);
            int inicioDados = fimCabecalhos + 4;
            int fimDados = proximo - 2; // CRLF before the next boundary
            byte[] dados = new byte[Math.max(0, fimDados - inicioDados)];
            System.arraycopy(corpo, inicioDados, dados, 0, dados.length);
            String nome = atributo(cabecalhos, "name");
            String nomeArquivo = atributo(cabecalhos, "filename");
            if (nome != null) {
                if (nomeArquivo != null) {
                    arquivos.put(nome, dados);
                    nomesArquivos.put(nome, nomeArquivo);
                } else {
                    campos.computeIfAbsent(nome, n -> new ArrayList<>()).add(new String(dados, StandardCharsets.UTF_8));
                }
            }
            inicio = proximo;
        }
    }

    private static String atributo(String cabecalhos, String nome) {
        String procura = " " + nome + "=\"";
        int i = cabecalhos.indexOf(procura);
        if (i < 0) {
            procura = ";" + nome + "=\"";
            i = cabecalhos.indexOf(procura);
        }
        if (i < 0) {
            return null;
        }
        int fim = cabecalhos.indexOf('"', i + procura.length());
        return cabecalhos.substring(i + procura.length(), fim);
    }

    private static int indice(byte[] dados, byte[] procura, int desde) {
        externo:
        for (int i = desde; i <= dados.length - procura.length; i++) {
            for (int j = 0; j < procura.length; j++) {
                if (dados[i + j] != procura[j]) {
                    continue externo;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] lerTudo(InputStream in) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int lidos;
        while ((lidos = in.read(buffer)) > 0) {
            saida.write(buffer, 0, lidos);
        }
        return saida.toByteArray();
    }
}
