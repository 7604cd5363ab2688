package servidor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The sync file (requests b, c, d). A first sync sends every row of the seller; a partial one
 * (Sincronizou=true) sends the rows that changed since the last sync the seller confirmed, and a
 * D line for each row he got then that is gone now. What a sync gave is kept (sinc/N.base) and
 * becomes the seller's reference (estado/base-codigo.txt) when the app confirms it (request d).
 */
final class Sincronizacoes {
    private static final String INICIO_DOS_TEMPOS = "2000-01-01 00:00:00";
    private final ServidorDemander servidor;

    Sincronizacoes(ServidorDemander servidor) {
        this.servidor = servidor;
    }

    /** POST .../mobile/cria_arquivo_sincronizacao.php: builds and zips dados.txt, answers its URL. */
    void criar(Requisicao r) throws Exception {
        Map<String, String> vendedor = servidor.vendedor(r);
        if (vendedor == null) {
            ServidorDemander.responder(r.troca, 200, "ERRO=Vendedor não identificado. Faça o login novamente.");
            return;
        }
        Loja loja = servidor.loja;
        String codVendedor = vendedor.get("codigo");
        boolean mensal = "true".equalsIgnoreCase(r.primeiro("isSincHistoricoMensal"));
        if (mensal && (!Servicos.texto(r.primeiro("ano")).matches("\\d{4}") || !Servicos.texto(r.primeiro("mes")).matches("\\d{1,2}"))) {
            ServidorDemander.responder(r.troca, 200, "ERRO=Informe ano e mes do histórico mensal.");
            return;
        }
        Referencia referencia = Referencia.ler(loja.pasta.resolve("estado/base-" + codVendedor + ".txt"));
        boolean parcial = !mensal && "true".equalsIgnoreCase(r.primeiro("Sincronizou")) && referencia != null;
        Set<String> tabelasCompletas = new HashSet<>();
        if (r.primeiro("TABELAS_FULL_UPDATE") != null) {
            for (String nome : r.primeiro("TABELAS_FULL_UPDATE").split(",")) {
                tabelasCompletas.add(nome.trim().toLowerCase());
            }
        }

        Tabela logs = loja.tabela("LogSincronizacao");
        String id = String.valueOf(loja.proximoId(logs, "idLogSincronizacao"));
        String fim = Servicos.agora();
        String inicio = parcial ? referencia.dataFinal : INICIO_DOS_TEMPOS;
        if (mensal) {
            Calendar mes = Calendar.getInstance();
            mes.clear();
            mes.set(Integer.parseInt(r.primeiro("ano").trim()), Integer.parseInt(r.primeiro("mes").trim()) - 1, 1);
            inicio = String.format("%1$tY-%1$tm-%1$td 00:00:00", mes);
            mes.set(Calendar.DAY_OF_MONTH, mes.getActualMaximum(Calendar.DAY_OF_MONTH));
            fim = String.format("%1$tY-%1$tm-%1$td 23:59:59", mes);
        }

        StringBuilder dados = new StringBuilder();
        dados.append("DADOS_SINCRONIZACAO|").append(id).append('|').append(inicio).append('|').append(fim).append('\n');
        Referencia nova = new Referencia(fim);
        int linhas = 0;
        // rows of a @historico table dated before this month go in the monthly files, one per month
        String inicioDoMes = String.format("%1$tY-%1$tm-01 00:00:00", Calendar.getInstance());
        Set<String> mesesDoHistorico = new TreeSet<>();
        for (Tabela tabela : loja.tabelasSincronizadas()) {
            if (mensal && tabela.colunaHistorico == null) {
                continue;
            }
            List<String> insercoes = new ArrayList<>();
            List<String> exclusoes = new ArrayList<>();
            Map<String, String> atuais = new LinkedHashMap<>();
            boolean completa = !parcial || tabelasCompletas.contains(tabela.nome.toLowerCase());
            for (Map<String, String> registro : tabela.linhas()) {
                if (!pertenceAo(tabela, registro, codVendedor)) {
                    continue;
                }
                String data = tabela.colunaHistorico == null ? "" : Servicos.texto(registro.get(tabela.colunaHistorico));
                data = data.matches("\\d{4}-\\d{2}-\\d{2}.*") ? data : "";
                if (mensal && (data.compareTo(inicio) < 0 || data.compareTo(fim) > 0)) {
                    continue;
                }
                if (!mensal && !data.isEmpty() && data.compareTo(inicioDoMes) < 0) {
                    mesesDoHistorico.add(data.substring(0, 4) + "|" + Integer.parseInt(data.substring(5, 7)));
                    continue;
                }
                String linha = tabela.linhaSincronizacao(comHashes(tabela, registro));
                String idRegistro = registro.get(tabela.colunaId);
                atuais.put(idRegistro, linha);
                if (completa || !linha.equals(referencia.linha(tabela.nome, idRegistro))) {
                    insercoes.add(linha);
                }
            }
            if (parcial) {
                for (Map.Entry<String, String> anterior : referencia.linhas(tabela.nome).entrySet()) {
                    if (!atuais.containsKey(anterior.getKey())) {
                        exclusoes.add(tabela.linhaExclusao(campos(tabela, anterior.getValue()), anterior.getKey()));
                    }
                }
            }
            nova.tabelas.put(tabela.nome, atuais);
            escreverBloco(dados, "T" + tabela.chave, insercoes);
            escreverBloco(dados, "DT" + tabela.chave, exclusoes);
            linhas += insercoes.size() + exclusoes.size();
        }
        for (String mes : mesesDoHistorico) {
            dados.append("HistoricoMensal|").append(mes).append('\n');
        }
        dados.append("|FIM|\n");

        Path zip = loja.pasta.resolve("sinc/" + id + ".zip");
        try (OutputStream saida = Files.newOutputStream(zip); ZipOutputStream zipSaida = new ZipOutputStream(saida)) {
            zipSaida.putNextEntry(new ZipEntry("dados.txt"));
            zipSaida.write(dados.toString().getBytes(StandardCharsets.UTF_8));
            zipSaida.closeEntry();
        }
        if (!mensal) {
            nova.gravar(loja.pasta.resolve("sinc/" + id + ".base"));
        }

        Map<String, String> log = new LinkedHashMap<>();
        log.put("idLogSincronizacao", id);
        log.put("codVendedor", codVendedor);
        log.put("tipo", mensal ? "mensal" : parcial ? "parcial" : "completa");
        log.put("dataInicial", inicio);
        log.put("dataFinal", fim);
        log.put("linhas", String.valueOf(linhas));
        log.put("dataCriacao", Servicos.agora());
        log.put("confirmada", "0");
        logs.salvar(log);

        ServidorDemander.responder(r.troca, 200, servidor.getEndereco() + "/sinc/" + id + ".zip");
    }

    private static void escreverBloco(StringBuilder dados, String total, List<String> linhas) {
        if (linhas.isEmpty()) {
            return;
        }
        dados.append(total).append('|').append(linhas.size()).append('\n');
        for (String linha : linhas) {
            dados.append(linha).append('\n');
        }
    }

    /** Whether the row goes to the seller: by its own seller fields, and by its parent row's (@pai). */
    private boolean pertenceAo(Tabela tabela, Map<String, String> registro, String codVendedor) {
        if (!tabela.pertenceAo(registro, codVendedor)) {
            return false;
        }
        if (tabela.tabelaPai == null) {
            return true;
        }
        Tabela pai = servidor.loja.tabela(tabela.tabelaPai);
        Map<String, String> registroPai = pai.buscar(tabela.colunaNoPai, registro.get(tabela.colunaPai));
        return registroPai != null && pertenceAo(pai, registroPai, codVendedor);
    }

    /** The row with each @hash field set to the MD5 of its stored file. */
    private Map<String, String> comHashes(Tabela tabela, Map<String, String> registro) throws IOException {
        if (tabela.hashes.isEmpty()) {
            return registro;
        }
        Map<String, String> comHash = new LinkedHashMap<>(registro);
        for (Map.Entry<String, String> hash : tabela.hashes.entrySet()) {
            String caminho = hash.getValue();
            for (Map.Entry<String, String> campo : registro.entrySet()) {
                caminho = caminho.replace("{" + campo.getKey() + "}", Servicos.texto(campo.getValue()));
            }
            comHash.put(hash.getKey(), servidor.loja.md5Arquivo(caminho));
        }
        return comHash;
    }

    /** A dados.txt line read back into fields (for the D line of a row that is gone). */
    private static Map<String, String> campos(Tabela tabela, String linha) {
        Map<String, String> registro = new LinkedHashMap<>();
        List<String> valores = Arrays.asList(linha.split("\\|", -1));
        for (int i = 0; i < tabela.colunas.size() && i + 1 < valores.size(); i++) {
            registro.put(tabela.colunas.get(i), valores.get(i + 1));
        }
        return registro;
    }

    /** When 0 or more: the next whole-file download stops after that many bytes, as a dropped connection. */
    volatile long cortarProximoDownloadApos = -1;

    /** GET /sinc/N.zip, with Range: bytes=N- honoured (206, or 416 past the end). */
    void baixar(Requisicao r) throws IOException {
        String nome = r.caminho.substring("/sinc/".length());
        Path arquivo = servidor.loja.pasta.resolve("sinc").resolve(nome).normalize();
        if (!nome.endsWith(".zip") || nome.contains("/") || !Files.isRegularFile(arquivo)) {
            ServidorDemander.responder(r.troca, 404, "Arquivo de sincronização não encontrado: " + nome);
            return;
        }
        byte[] conteudo = Files.readAllBytes(arquivo);
        String range = r.cabecalho("Range");
        long inicio = 0;
        if (range != null && range.startsWith("bytes=")) {
            String[] limites = range.substring(6).split("-", -1);
            inicio = Long.parseLong(limites[0].trim());
            long fim = limites.length > 1 && !limites[1].trim().isEmpty() ? Long.parseLong(limites[1].trim()) : conteudo.length - 1;
            if (inicio >= conteudo.length) {
                r.troca.getResponseHeaders().set("Content-Range", "bytes */" + conteudo.length);
                ServidorDemander.responder(r.troca, 416, "application/zip", new byte[0]);
                return;
            }
            fim = Math.min(fim, conteudo.length - 1);
            r.troca.getResponseHeaders().set("Content-Range", "bytes " + inicio + "-" + fim + "/" + conteudo.length);
            ServidorDemander.responder(r.troca, 206, "application/zip", Arrays.copyOfRange(conteudo, (int) inicio, (int) fim + 1));
            return;
        }
        r.troca.getResponseHeaders().set("Accept-Ranges", "bytes");
        long corte = cortarProximoDownloadApos;
        cortarProximoDownloadApos = -1;
        if (corte >= 0) {
            r.troca.getResponseHeaders().set("Content-Type", "application/zip");
            r.troca.sendResponseHeaders(200, conteudo.length);
            r.troca.getResponseBody().write(conteudo, 0, (int) Math.min(corte, conteudo.length));
            r.troca.getResponseBody().flush(); // atender then closes the exchange short of its length: the connection drops
            return;
        }
        ServidorDemander.responder(r.troca, 200, "application/zip", conteudo);
    }

    /** POST .../mobile/atualiza_status_sincronizacao.php: the app imported sync N; answers 1. */
    void confirmar(Requisicao r) throws Exception {
        Tabela logs = servidor.loja.tabela("LogSincronizacao");
        String id = Servicos.texto(r.ultimo("idLogSincronizacao")).trim();
        Map<String, String> log = logs.obter(id);
        Map<String, String> vendedor = servidor.vendedor(r);
        if (log == null) {
            ServidorDemander.responder(r.troca, 200, "ERRO=Sincronização " + id + " não existe.");
            return;
        }
        if (vendedor == null || !vendedor.get("codigo").equals(log.get("codVendedor"))
                || (r.ultimo("idVendedor") != null && !r.ultimo("idVendedor").trim().equals(vendedor.get("idVendedor")))) {
            ServidorDemander.responder(r.troca, 200, "ERRO=A sincronização " + id + " não é deste vendedor.");
            return;
        }
        Path base = servidor.loja.pasta.resolve("sinc/" + id + ".base");
        if (!"1".equals(log.get("confirmada")) && Files.exists(base)) {
            Files.copy(base, servidor.loja.pasta.resolve("estado/base-" + log.get("codVendedor") + ".txt"), StandardCopyOption.REPLACE_EXISTING);
        }
        logs.alterar(id, "confirmada", "1");
        logs.alterar(id, "dataConfirmacao", Servicos.agora());
        ServidorDemander.responder(r.troca, 200, "1");
    }

    /** What a sync gave a seller: its end date and, per table, each row's dados.txt line by id. */
    static final class Referencia {
        final String dataFinal;
        final Map<String, Map<String, String>> tabelas = new LinkedHashMap<>();

        Referencia(String dataFinal) {
            this.dataFinal = dataFinal;
        }

        static Referencia ler(Path arquivo) throws IOException {
            if (!Files.exists(arquivo)) {
                return null;
            }
            List<String> linhas = Files.readAllLines(arquivo, StandardCharsets.UTF_8);
            Referencia referencia = new Referencia(linhas.get(0));
            for (String linha : linhas.subList(1, linhas.size())) {
                String[] partes = linha.split("\t", 3);
                referencia.tabelas.computeIfAbsent(partes[0], t -> new LinkedHashMap<>()).put(partes[1], partes[2]);
            }
            return referencia;
        }

        String linha(String tabela, String id) {
            return linhas(tabela).get(id);
        }

        Map<String, String> linhas(String tabela) {
            return tabelas.getOrDefault(tabela, new LinkedHashMap<>());
        }

        void gravar(Path arquivo) throws IOException {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            saida.write((dataFinal + "\n").getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, Map<String, String>> tabela : tabelas.entrySet()) {
                for (Map.Entry<String, String> linha : tabela.getValue().entrySet()) {
                    saida.write((tabela.getKey() + "\t" + linha.getKey() + "\t" + linha.getValue() + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            Files.write(arquivo, saida.toByteArray());
        }
    }
}
