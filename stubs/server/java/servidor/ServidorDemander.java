/*
 * Stand-in of the company's web service that the Demander app talks to (login, sync file, exports,
 * photo uploads and downloads, logos, loading quota, NPS, printer log, NF-e) and of the Google
 * Directions request of the map screens. The real service can't be had here; this one is a small working
 * replacement that serves on loopback (http://localhost, a free port) with the JDK's
 * com.sun.net.httpserver, keeps a store of plain files (shipped in stubs/server/dados, worked on in
 * a copy), and computes every answer from that store and from what it receives.
 *
 * The app reaches it through one setting: the system property demander.servidor (see
 * br.com.fennofen.framework.conexao.EnderecoServidor) holding this server's address.
 *
 * In-process: ServidorDemander.iniciar() (a fresh copy of the store in a temporary folder) or
 * iniciar(pasta, porta); apontarApp() sets the property. As its own command, after a build:
 *   java -cp target/classes servidor.ServidorDemander [--porta 8080] [--dados pasta]
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ServidorDemander {
    /** The app's setting (EnderecoServidor.PROPRIEDADE). */
    public static final String PROPRIEDADE_APP = "demander.servidor";
    /** Where the shipped store is, relative to the project folder unless absolute. */
    public static final String PROPRIEDADE_DADOS = "servidor.dados";

    final Loja loja;
    private final HttpServer http;
    private final ExecutorService executor;
    private final String endereco;
    final Servicos servicos;
    final Sincronizacoes sincronizacoes;
    final Exportacoes exportacoes;
    final Arquivos arquivos;
    final NotasFiscais notasFiscais;

    private ServidorDemander(Path pasta, int porta) throws IOException {
        this.loja = new Loja(pasta);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        this.endereco = "http://localhost:" + http.getAddress().getPort();
        this.servicos = new Servicos(this);
        this.sincronizacoes = new Sincronizacoes(this);
        this.exportacoes = new Exportacoes(this);
        this.arquivos = new Arquivos(this);
        this.notasFiscais = new NotasFiscais(this);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servidor-demander");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::atender);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on a free port over a fresh copy of the shipped store, in a temporary folder. */
    public static ServidorDemander iniciar() throws IOException {
        return iniciar(Files.createTempDirectory("servidor-demander"), 0);
    }

    /** Starts over the store in the folder (copied there from the shipped one when the folder has none); port 0 = a free one. */
    public static ServidorDemander iniciar(Path pasta, int porta) throws IOException {
        Loja.copiarSeVazia(Paths.get(System.getProperty(PROPRIEDADE_DADOS, "stubs/server/dados")), pasta);
        return new ServidorDemander(pasta, porta);
    }

    public static void main(String[] args) throws IOException {
        int porta = 8080;
        Path pasta = Paths.get("target/servidor-dados");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--porta")) {
                porta = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--dados")) {
                pasta = Paths.get(args[i + 1]);
            }
        }
        ServidorDemander servidor = iniciar(pasta, porta);
        System.out.println("Servidor Demander em " + servidor.getEndereco() + " (dados em " + pasta.toAbsolutePath() + ")");
        System.out.println("Aponte o app para ele com -D" + PROPRIEDADE_APP + "=" + servidor.getEndereco());
    }

    /** http://localhost:port */
    public String getEndereco() {
        return endereco;
    }

    /** Points the app (in this process) at this server. */
    public ServidorDemander apontarApp() {
        System.setProperty(PROPRIEDADE_APP, endereco);
        return this;
    }

    public void parar() {
        http.stop(0);
        executor.shutdownNow();
        if (endereco.equals(System.getProperty(PROPRIEDADE_APP))) {
            System.clearProperty(PROPRIEDADE_APP);
        }
    }

    /** The next download of a whole sync file stops after that many bytes, as when the connection drops. */
    public void interromperProximoDownload(long bytes) {
        sincronizacoes.cortarProximoDownloadApos = bytes;
    }

    /** The working folder of the store. */
    public Path getPasta() {
        return loja.pasta;
    }

    // The store, as the company's back office changes it.

    /** A copy of the row with that id (null when there is none). */
    public Map<String, String> registro(String tabela, String id) {
        synchronized (loja) {
            Map<String, String> registro = loja.tabela(tabela).obter(id);
            return registro == null ? null : new LinkedHashMap<>(registro);
        }
    }

    public List<Map<String, String>> registros(String tabela) {
        synchronized (loja) {
            List<Map<String, String>> copia = new ArrayList<>();
            for (Map<String, String> registro : loja.tabela(tabela).linhas()) {
                copia.add(new LinkedHashMap<>(registro));
            }
            return copia;
        }
    }

    public boolean alterar(String tabela, String id, String coluna, String valor) throws IOException {
        synchronized (loja) {
            return loja.tabela(tabela).alterar(id, coluna, valor);
        }
    }

    public void salvar(String tabela, Map<String, String> registro) throws IOException {
        synchronized (loja) {
            loja.tabela(tabela).salvar(new LinkedHashMap<>(registro));
        }
    }

    public boolean remover(String tabela, String id) throws IOException {
        synchronized (loja) {
            return loja.tabela(tabela).remover(id);
        }
    }

    private void atender(HttpExchange troca) throws IOException {
        try {
            Requisicao r = new Requisicao(troca);
            String c = r.caminho;
            if (r.metodo.equals("GET") && c.startsWith("/sinc/")) {
                sincronizacoes.baixar(r);
            } else if (r.metodo.equals("GET") && Arquivos.ehArquivoPublico(c)) {
                arquivos.servir(r);
            } else if (c.endsWith("/maps/api/directions/json")) {
                servicos.rota(r);
            } else {
                synchronized (loja) {
                    rotear(r, c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responder(troca, 500, "Erro no servidor: " + e);
        } finally {
            troca.close();
        }
    }

    private void rotear(Requisicao r, String c) throws Exception {
        if (c.endsWith("/ws/mobile/autenticar")) {
            servicos.autenticar(r);
        } else if (c.endsWith("/mobile/cria_arquivo_sincronizacao.php")) {
            sincronizacoes.criar(r);
        } else if (c.endsWith("/mobile/atualiza_status_sincronizacao.php")) {
            sincronizacoes.confirmar(r);
        } else if (c.endsWith("/integracao/common/emissao_nfe.php")) {
            notasFiscais.emitir(r);
        } else if (c.contains("/integracao/common/") && c.endsWith(".php")) {
            exportacoes.receber(r, c.substring(c.lastIndexOf('/') + 1, c.length() - 4));
        } else if (c.endsWith("/restapi/api.php/FotosCamposAuxiliares")) {
            arquivos.receberFotoCampoAuxiliar(r);
        } else if (c.endsWith("/integracao/upload_foto_evento.php")) {
            arquivos.receberFotoEvento(r);
        } else if (c.endsWith("/integracao/empresa/upload_foto_produto.php")) {
            arquivos.receberFotoProduto(r);
        } else if (c.endsWith("/ws/app-vendor/mobile/upload-anexo-campo-auxiliar")) {
            arquivos.receberAnexoCampoAuxiliar(r);
        } else if (c.endsWith("/mobile/fotos_produto.php")) {
            arquivos.listarFotosProduto(r);
        } else if (c.endsWith("/ws/avaliacao-nps/salvar-avaliacao-nps")) {
            servicos.avaliacaoNps(r);
        } else if (c.endsWith("/ws/salvar_log_impressao_portatil")) {
            servicos.logImpressaoPortatil(r);
        } else if (c.endsWith("/ws/app-vendas/cota-de-carregamento")) {
            servicos.cotaCarregamento(r);
        } else if (c.endsWith("/ws/mobile/consulta-documento-pessoa")) {
            servicos.consultaDocumentoPessoa(r);
        } else {
            responder(r.troca, 404, "Erro 404: " + c + " não existe neste servidor.");
        }
    }

    // Helpers of the handlers

    /** The seller a request comes from: by its mobile token header, else its default fields (email, codVendedor). */
    Map<String, String> vendedor(Requisicao r) {
        Tabela vendedores = loja.tabela("Vendedor");
        String token = r.cabecalho("x-mobile-api-token");
        Map<String, String> vendedor = token == null ? null : vendedores.buscar("mobileApiToken", token);
        if (vendedor == null) {
            vendedor = servicos.vendedorDaSessao(r.cabecalho("x-api-token"));
        }
        String email = r.primeiro("email");
        if (vendedor == null && email != null) {
            for (Map<String, String> v : vendedores.linhas()) {
                if (email.trim().equalsIgnoreCase(v.get("email"))) {
                    vendedor = v;
                }
            }
        }
        if (vendedor == null && r.primeiro("codVendedor") != null) {
            vendedor = vendedores.obter(r.primeiro("codVendedor"));
        }
        return vendedor;
    }

    static void responder(HttpExchange troca, int status, String texto) throws IOException {
        responder(troca, status, "text/plain; charset=UTF-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    static void responderJson(HttpExchange troca, Object json) throws IOException {
        responder(troca, 200, "application/json; charset=UTF-8", Json.escrever(json).getBytes(StandardCharsets.UTF_8));
    }

    static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            try (OutputStream out = troca.getResponseBody()) {
                out.write(corpo);
            }
        }
    }
}
