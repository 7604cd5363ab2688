package servidor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One table of the stand-in server's store: a plain text file. Its head says how the table is
 * sent in the sync file, its rows name their values:
 * <pre>
 * # comments
 * @chave 18                      key of the table in dados.txt (none: kept by the server only)
 * @colunas codigo|cpfCNPJ|...    the fields of a row, in the order of the app's criarByTokenizer
 * @id idRetaguarda               the field that identifies a row (the one the app deletes by)
 * @vendedor codVendedor          optional: rows go only to the seller named there (empty: to all)
 * @pai Pedido uniqueIDPedido=uniqueID   optional: rows go to the seller whose row that is in the other table
 * @pular 2                       optional: fields of the row written before the id on a D line
 * @apelidos codFilial=codFilialUnidade,...   optional: names the app sends for some fields
 * @hash coluna=caminho/{campo}.png           optional: the field is the MD5 of that stored file
 * @historico dataEmissao         optional: rows dated before the current month go in the monthly history files
 * codigo=1|cpfCNPJ=...|...       one row; fields left out are empty (NULL in dados.txt)
 * </pre>
 */
final class Tabela {
    final String nome;
    private final Path arquivo;
    private final List<String> cabecalho = new ArrayList<>();
    String chave;
    List<String> colunas = new ArrayList<>();
    String colunaId;
    List<String> colunasVendedor = new ArrayList<>();
    int pular;
    String tabelaPai;
    String colunaPai;
    String colunaNoPai;
    final Map<String, String> apelidos = new LinkedHashMap<>();
    final Map<String, String> hashes = new LinkedHashMap<>();
    String colunaHistorico;
    private final Map<String, Map<String, String>> linhas = new LinkedHashMap<>();
    /** When the file was last read or written here: an edit made by hand after that is read again (Loja.tabela). */
    private long versao;

    Tabela(Path arquivo) throws IOException {
        this.arquivo = arquivo;
        this.versao = Files.getLastModifiedTime(arquivo).toMillis();
        this.nome = arquivo.getFileName().toString().replaceAll("\\.txt$", "");
        for (String linha : Files.readAllLines(arquivo, StandardCharsets.UTF_8)) {
            String texto = linha.trim();
            if (texto.isEmpty()) {
                continue;
            }
            if (texto.startsWith("#") || texto.startsWith("@")) {
                cabecalho.add(linha);
                if (texto.startsWith("@")) {
                    lerDefinicao(texto);
                }
                continue;
            }
            Map<String, String> registro = new LinkedHashMap<>();
            for (String campo : texto.split("\\|")) {
                int igual = campo.indexOf('=');
                if (igual > 0) {
                    registro.put(campo.substring(0, igual).trim(), campo.substring(igual + 1));
                }
            }
            linhas.put(idDe(registro, linhas.size()), registro);
        }
        if (colunaId == null && !colunas.isEmpty()) {
            colunaId = colunas.get(0);
        }
    }

    private void lerDefinicao(String texto) {
        String[] partes = texto.substring(1).split("\\s+", 2);
        String valor = partes.length > 1 ? partes[1].trim() : "";
        switch (partes[0]) {
            case "chave": chave = valor; break;
            case "colunas": colunas = new ArrayList<>(Arrays.asList(valor.split("\\|"))); break;
            case "id": colunaId = valor; break;
            case "vendedor": colunasVendedor = Arrays.asList(valor.split(",")); break;
            case "pular": pular = Integer.parseInt(valor); break;
            case "pai":
                String[] pai = valor.split("\\s+|=");
                tabelaPai = pai[0];
                colunaPai = pai[1];
                colunaNoPai = pai[2];
                break;
            case "apelidos":
                for (String par : valor.split(",")) {
                    String[] nomes = par.split("=");
                    apelidos.put(nomes[0].trim(), nomes[1].trim());
                }
                break;
            case "hash":
                int igual = valor.indexOf('=');
                hashes.put(valor.substring(0, igual).trim(), valor.substring(igual + 1).trim());
                break;
            case "historico": colunaHistorico = valor; break;
            default:
                throw new IllegalArgumentException("Definição desconhecida em " + arquivo + ": " + texto);
        }
    }

    private String idDe(Map<String, String> registro, int posicao) {
        String id = colunaId == null ? null : registro.get(colunaId);
        return id == null || id.isEmpty() ? "#" + posicao : id;
    }

    /** The column a field the app sent goes to: itself, its alias, or a column that differs only in case. */
    String coluna(String nomeRecebido) {
        if (colunas.contains(nomeRecebido)) {
            return nomeRecebido;
        }
        if (apelidos.containsKey(nomeRecebido)) {
            return apelidos.get(nomeRecebido);
        }
        for (String coluna : colunas) {
            if (coluna.equalsIgnoreCase(nomeRecebido)) {
                return coluna;
            }
        }
        return null;
    }

    List<Map<String, String>> linhas() {
        return new ArrayList<>(linhas.values());
    }

    Map<String, String> obter(String id) {
        return id == null ? null : linhas.get(id);
    }

    /** The first row whose field holds the value. */
    Map<String, String> buscar(String coluna, String valor) {
        for (Map<String, String> registro : linhas.values()) {
            if (valor != null && valor.equals(registro.get(coluna))) {
                return registro;
            }
        }
        return null;
    }

    /** Adds the row, or replaces the one with the same id. */
    void salvar(Map<String, String> registro) throws IOException {
        linhas.put(idDe(registro, linhas.size()), registro);
        gravar();
    }

    /** Changes one field of a row; false when there is no such row. */
    boolean alterar(String id, String coluna, String valor) throws IOException {
        Map<String, String> registro = linhas.get(id);
        if (registro == null) {
            return false;
        }
        registro.put(coluna, valor);
        if (coluna.equals(colunaId)) {
            linhas.remove(id);
            linhas.put(valor, registro);
        }
        gravar();
        return true;
    }

    boolean remover(String id) throws IOException {
        boolean removeu = linhas.remove(id) != null;
        if (removeu) {
            gravar();
        }
        return removeu;
    }

    /** One past the largest whole number the field holds (1 for an empty table). */
    int maiorInteiro(String coluna) {
        int maior = 0;
        for (Map<String, String> registro : linhas.values()) {
            try {
                maior = Math.max(maior, Integer.parseInt(registro.getOrDefault(coluna, "").trim()));
            } catch (NumberFormatException e) {
                // not a number: does not count
            }
        }
        return maior;
    }

    /** Whether the row goes to the seller with this code. */
    boolean pertenceAo(Map<String, String> registro, String codVendedor) {
        if (colunasVendedor.isEmpty()) {
            return true;
        }
        boolean algumPreenchido = false;
        for (String coluna : colunasVendedor) {
            String valor = registro.getOrDefault(coluna.trim(), "");
            for (String codigo : valor.split(",")) {
                if (codigo.trim().isEmpty() || codigo.trim().equals("NULL")) {
                    continue;
                }
                algumPreenchido = true;
                if (codigo.trim().equals(codVendedor)) {
                    return true;
                }
            }
        }
        return !algumPreenchido;
    }

    /** The row as a dados.txt line: the key, then every column in order, empty ones as NULL. */
    String linhaSincronizacao(Map<String, String> registro) {
        StringBuilder sb = new StringBuilder(chave);
        for (String coluna : colunas) {
            sb.append('|').append(valorSincronizacao(registro.get(coluna)));
        }
        return sb.toString();
    }

    /** The D line that removes the row on the device. */
    String linhaExclusao(Map<String, String> registro, String id) {
        StringBuilder sb = new StringBuilder("D").append(chave);
        for (int i = 0; i < pular && i < colunas.size(); i++) {
            sb.append('|').append(valorSincronizacao(registro == null ? null : registro.get(colunas.get(i))));
        }
        return sb.append('|').append(valorSincronizacao(id)).toString();
    }

    static String valorSincronizacao(String valor) {
        if (valor == null || valor.isEmpty()) {
            return "NULL";
        }
        return valor.replace('|', '/').replace("\r", "").replace('\n', ' ').replace('\t', ' ');
    }

    private void gravar() throws IOException {
        List<String> texto = new ArrayList<>(cabecalho);
        for (Map<String, String> registro : linhas.values()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> campo : registro.entrySet()) {
                if (campo.getValue() == null || campo.getValue().isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(campo.getKey()).append('=').append(valorSincronizacao(campo.getValue()));
            }
            texto.add(sb.toString());
        }
        Files.write(arquivo, texto, StandardCharsets.UTF_8);
        versao = Files.getLastModifiedTime(arquivo).toMillis();
    }

    /** Whether the file changed since this table read or wrote it. */
    boolean mudouNoDisco() throws IOException {
        return Files.getLastModifiedTime(arquivo).toMillis() != versao;
    }

    Path arquivo() {
        return arquivo;
    }
}
