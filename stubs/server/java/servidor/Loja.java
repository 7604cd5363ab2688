package servidor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The stand-in server's store, in a working folder: tabelas/ (one Tabela per file), arquivos/
 * (logos and photos, served and received), sinc/ (the sync files it builds) and estado/ (id
 * counters, and per seller what the last confirmed sync gave him). The folder starts as a copy of
 * the shipped store, stubs/server/dados.
 */
final class Loja {
    final Path pasta;
    private final Map<String, Tabela> tabelas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Properties contadores = new Properties();

    Loja(Path pasta) throws IOException {
        this.pasta = pasta;
        Files.createDirectories(pasta.resolve("arquivos"));
        Files.createDirectories(pasta.resolve("sinc"));
        Files.createDirectories(pasta.resolve("estado"));
        try (Stream<Path> arquivos = Files.list(pasta.resolve("tabelas"))) {
            for (Path arquivo : (Iterable<Path>) arquivos.filter(p -> p.toString().endsWith(".txt")).sorted()::iterator) {
                Tabela tabela = new Tabela(arquivo);
                tabelas.put(tabela.nome, tabela);
            }
        }
        Path arquivoContadores = pasta.resolve("estado/contadores.properties");
        if (Files.exists(arquivoContadores)) {
            try (InputStream in = Files.newInputStream(arquivoContadores)) {
                contadores.load(in);
            }
        }
    }

    /** Copies the shipped store into an empty working folder (nothing is copied over existing files). */
    static void copiarSeVazia(Path origem, Path destino) throws IOException {
        if (Files.exists(destino.resolve("tabelas"))) {
            return;
        }
        if (!Files.isDirectory(origem.resolve("tabelas"))) {
            throw new IOException("Dados do servidor não encontrados em " + origem.toAbsolutePath());
        }
        try (Stream<Path> arquivos = Files.walk(origem)) {
            for (Path arquivo : (Iterable<Path>) arquivos::iterator) {
                Path alvo = destino.resolve(origem.relativize(arquivo).toString());
                if (Files.isDirectory(arquivo)) {
                    Files.createDirectories(alvo);
                } else {
                    Files.copy(arquivo, alvo, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The table; read again when its file was edited by hand since the server last read or wrote it. */
    Tabela tabela(String nome) {
        Tabela tabela = tabelas.get(nome);
        if (tabela == null) {
            throw new IllegalArgumentException("Tabela não existe no servidor: " + nome);
        }
        try {
            if (tabela.mudouNoDisco()) {
                tabela = new Tabela(tabela.arquivo());
                tabelas.put(tabela.nome, tabela);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return tabela;
    }

    /**
     * The tables that go in the sync file: the company's record first (the app reads its settings while it
     * imports the others, such as the decimals of order items), then in the order of their keys.
     */
    List<Tabela> tabelasSincronizadas() {
        List<Tabela> lista = new ArrayList<>();
        for (String nome : new ArrayList<>(tabelas.keySet())) {
            Tabela tabela = tabela(nome);
            if (tabela.chave != null && !tabela.chave.isEmpty()) {
                lista.add(tabela);
            }
        }
        lista.sort(Comparator.comparing((Tabela t) -> !t.nome.equals("ClienteFennofen"))
                .thenComparing(t -> Integer.parseInt(t.chave.split("-")[0])).thenComparing(t -> t.chave));
        return lista;
    }

    /** A new id for a field of a table: above every id it ever gave there and every value in the table. */
    synchronized int proximoId(Tabela tabela, String coluna) throws IOException {
        String nome = tabela.nome + "." + coluna;
        int ultimo = Integer.parseInt(contadores.getProperty(nome, "0"));
        int proximo = Math.max(ultimo, tabela.maiorInteiro(coluna)) + 1;
        contadores.setProperty(nome, String.valueOf(proximo));
        try (var out = Files.newOutputStream(pasta.resolve("estado/contadores.properties"))) {
            contadores.store(out, "ids given by the stand-in server");
        }
        return proximo;
    }

    Path arquivo(String caminhoRelativo) {
        Path base = pasta.resolve("arquivos").normalize();
        Path arquivo = base.resolve(caminhoRelativo).normalize();
        if (!arquivo.startsWith(base)) {
            throw new IllegalArgumentException("Caminho fora da pasta de arquivos: " + caminhoRelativo);
        }
        return arquivo;
    }

    /** MD5 of a stored file in lower-case hex, or "" when there is no such file. */
    String md5Arquivo(String caminhoRelativo) throws IOException {
        Path arquivo = arquivo(caminhoRelativo);
        return Files.isRegularFile(arquivo) ? md5(Files.readAllBytes(arquivo)) : "";
    }

    static String md5(byte[] dados) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(dados)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String texto) {
        return md5(texto.getBytes(StandardCharsets.UTF_8));
    }

    /** The fields the app sent, each put in the column of the table it names (see Tabela.coluna). */
    static Map<String, String> paraColunas(Tabela tabela, Map<String, ?> recebidos) {
        Map<String, String> registro = new LinkedHashMap<>();
        for (Map.Entry<String, ?> campo : recebidos.entrySet()) {
            String coluna = tabela.coluna(campo.getKey());
            if (coluna != null && !(campo.getValue() instanceof Map) && !(campo.getValue() instanceof List)) {
                registro.put(coluna, valorRecebido(campo.getValue()));
            }
        }
        return registro;
    }

    /** true/false become 1/0 (the app's booleans in dados.txt), "null" becomes empty. */
    static String valorRecebido(Object valor) {
        if (valor == null) {
            return "";
        }
        String texto = valor.toString();
        if (texto.equals("true")) {
            return "1";
        }
        if (texto.equals("false")) {
            return "0";
        }
        return texto.equals("null") ? "" : texto;
    }
}
