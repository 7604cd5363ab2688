package servidor;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Login (request a), NPS (k), printer log (l), loading quota (m) and the Google Directions request
 * of the map screens.
 */
final class Servicos {
    private final ServidorDemander servidor;
    /** apiToken given at login -> seller code. */
    private final Map<String, String> sessoes = new ConcurrentHashMap<>();

    Servicos(ServidorDemander servidor) {
        this.servidor = servidor;
    }

    Map<String, String> vendedorDaSessao(String apiToken) {
        String codigo = apiToken == null ? null : sessoes.get(apiToken);
        return codigo == null ? null : servidor.loja.tabela("Vendedor").obter(codigo);
    }

    /** POST .../ws/mobile/autenticar: e-mail and password hash against the sellers of the store. */
    void autenticar(Requisicao r) throws Exception {
        String email = r.primeiro("email");
        String senha = r.primeiro("senha_criptografada");
        Tabela vendedores = servidor.loja.tabela("Vendedor");
        Map<String, String> vendedor = null;
        for (Map<String, String> v : vendedores.linhas()) {
            if (email != null && email.trim().equalsIgnoreCase(v.get("email"))) {
                vendedor = v;
            }
        }
        String erro = null;
        if (email == null || email.trim().isEmpty()) {
            erro = "Informe o e-mail.";
        } else if (vendedor == null) {
            erro = "E-mail não cadastrado: " + email.trim();
        } else if (senha == null || !senha.equalsIgnoreCase(vendedor.get("senha"))) {
            erro = "Senha incorreta.";
        } else if (!"1".equals(vendedor.get("ativo"))) {
            erro = "Vendedor inativo. Procure o administrador do sistema.";
        }
        if (erro != null) {
            Map<String, Object> resposta = new LinkedHashMap<>();
            resposta.put("erro", erro);
            if (vendedor != null && !"1".equals(vendedor.get("ativo"))) {
                // a seller turned off in the back office is taken out of the app
                resposta.put("forcarLoginOnline", true);
            }
            ServidorDemander.responderJson(r.troca, resposta);
            return;
        }
        String imei = r.primeiro("imei");
        if (imei != null && !imei.equals(vendedor.get("iMEI"))) {
            vendedores.alterar(vendedor.get(vendedores.colunaId), "iMEI", imei);
        }
        String apiToken = UUID.randomUUID().toString().replace("-", "");
        sessoes.put(apiToken, vendedor.get(vendedores.colunaId));

        Map<String, Object> jsonVendedor = new LinkedHashMap<>();
        jsonVendedor.put("idVendedor", inteiro(vendedor.get("idVendedor")));
        jsonVendedor.put("codigo", texto(vendedor.get("codigo")));
        jsonVendedor.put("idClienteFennofen", texto(vendedor.get("idClienteFennofen")));
        jsonVendedor.put("email", texto(vendedor.get("email")));
        jsonVendedor.put("senha", texto(vendedor.get("senha")));
        jsonVendedor.put("nome", texto(vendedor.get("nome")));
        jsonVendedor.put("ativo", inteiro(vendedor.get("ativo")));
        jsonVendedor.put("IMEI", texto(vendedor.get("iMEI")));
        jsonVendedor.put("mobileApiToken", texto(vendedor.get("mobileApiToken")));
        jsonVendedor.put("exibirLiberacaoPedidos", "1".equals(vendedor.get("exibirLiberacaoPedidos")));
        jsonVendedor.put("comportamentoBotaoDashboard", inteiro(vendedor.get("comportamentoBotaoDashboard")));
        jsonVendedor.put("comportamentoPainelIndicadores", inteiro(vendedor.get("comportamentoPainelIndicadores")));
        if (!texto(vendedor.get("jsonPoliticaUtilizacao")).isEmpty()) {
            jsonVendedor.put("politicaUtilizacao", vendedor.get("jsonPoliticaUtilizacao"));
        }
        Map<String, Object> usuario = new LinkedHashMap<>();
        usuario.put("apiToken", apiToken);

        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("vendedor", jsonVendedor);
        resposta.put("usuario", usuario);
        if (!texto(vendedor.get("idUsuario")).isEmpty()) {
            resposta.put("idUsuario", inteiro(vendedor.get("idUsuario")));
        }
        if (!texto(vendedor.get("templatesPdf")).isEmpty()) {
            resposta.put("templatesPdf", vendedor.get("templatesPdf"));
        }
        // 1 native app, 2 invite to the new app, 4 Flutter structure (AutenticacaoVendedor keeps it)
        resposta.put("comportamentoAplicativoAndroid", inteiro(vendedor.get("comportamentoAplicativoAndroid")));
        ServidorDemander.responderJson(r.troca, resposta);
    }

    /** POST .../ws/avaliacao-nps/salvar-avaliacao-nps: keeps the rating. */
    void avaliacaoNps(Requisicao r) throws Exception {
        Map<String, String> vendedor = servidor.vendedor(r);
        String nota = r.ultimo("nota");
        if (vendedor == null || nota == null || nota.trim().isEmpty()) {
            // not JSON: the app shows the text as the error
            ServidorDemander.responder(r.troca, 200, vendedor == null ? "Vendedor não identificado." : "Nota da avaliação não informada.");
            return;
        }
        String comentario = r.ultimo("comentario");
        if (r.ultimo("comentarioBase64") != null) {
            comentario = new String(Base64.getMimeDecoder().decode(r.ultimo("comentarioBase64")), StandardCharsets.UTF_8);
        }
        Tabela tabela = servidor.loja.tabela("AvaliacaoNPS");
        Map<String, String> registro = new LinkedHashMap<>();
        registro.put("idAvaliacao", String.valueOf(servidor.loja.proximoId(tabela, "idAvaliacao")));
        registro.put("id", r.ultimo("id"));
        registro.put("codVendedor", vendedor.get("codigo"));
        registro.put("nota", nota.trim());
        registro.put("comentario", comentario);
        registro.put("qtdeExibicoes", r.ultimo("qtdeExibicoes"));
        registro.put("dataUltimaExibicao", r.ultimo("dataUltimaExibicao"));
        registro.put("dataRecebimento", agora());
        tabela.salvar(registro);

        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("status", "sucesso");
        resposta.put("idAvaliacao", inteiro(registro.get("idAvaliacao")));
        ServidorDemander.responderJson(r.troca, resposta);
    }

    /**
     * POST .../ws/mobile/consulta-documento-pessoa (documento, digits only): a client of the store
     * with that document ("cliente"), else its registry data ("pessoaJuridica" or "pessoaFisica"),
     * else a message. The app takes only replies that carry the X-ConsultaDocumento header.
     */
    void consultaDocumentoPessoa(Requisicao r) throws Exception {
        String documento = texto(r.ultimo("documento")).replaceAll("[^0-9A-Za-z]", "");
        Map<String, Object> resposta = new LinkedHashMap<>();
        for (Map<String, String> cliente : servidor.loja.tabela("Cliente").linhas()) {
            if (!documento.isEmpty() && documento.equals(texto(cliente.get("cpfCNPJ")).replaceAll("[^0-9A-Za-z]", ""))) {
                resposta.put("cliente", new LinkedHashMap<>(cliente));
            }
        }
        Map<String, String> pessoa = servidor.loja.tabela("DocumentoPessoa").obter(documento);
        if (resposta.isEmpty() && pessoa != null) {
            Map<String, Object> dados = new LinkedHashMap<>(pessoa);
            dados.remove("documento");
            dados.remove("tipo");
            dados.put("ativo", "true".equals(pessoa.get("ativo")));
            resposta.put("J".equals(pessoa.get("tipo")) ? "pessoaJuridica" : "pessoaFisica", dados);
        } else if (resposta.isEmpty()) {
            resposta.put("mensagem", "Documento não encontrado na consulta.");
        }
        r.troca.getResponseHeaders().set("X-ConsultaDocumento", "1");
        ServidorDemander.responderJson(r.troca, resposta);
    }

    /** POST .../ws/salvar_log_impressao_portatil: keeps the log row. */
    void logImpressaoPortatil(Requisicao r) throws Exception {
        Tabela tabela = servidor.loja.tabela("LogImpressaoPortatil");
        Map<String, String> registro = Loja.paraColunas(tabela, r.camposUltimoValor());
        if (texto(registro.get("idTipoLogFuncionalidade")).isEmpty()) {
            Map<String, Object> resposta = new LinkedHashMap<>();
            resposta.put("status", "erro");
            resposta.put("mensagem", "idTipoLogFuncionalidade não informado.");
            ServidorDemander.responderJson(r.troca, resposta);
            return;
        }
        registro.put("idLog", String.valueOf(servidor.loja.proximoId(tabela, "idLog")));
        registro.put("dataRecebimento", agora());
        tabela.salvar(registro);
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("status", "sucesso");
        ServidorDemander.responderJson(r.troca, resposta);
    }

    /**
     * POST .../ws/app-vendas/cota-de-carregamento?idEmpresa&codVendedor&codSegmento&codFilial&data&uniqueIDPedido:
     * the seller's quota for the segment and day, and the branch's for the day, each less the net
     * weight of the other orders the server holds for them that day.
     */
    void cotaCarregamento(Requisicao r) throws Exception {
        String codVendedor = texto(r.ultimo("codVendedor"));
        String codSegmento = texto(r.ultimo("codSegmento"));
        String codFilial = texto(r.ultimo("codFilial"));
        String data = texto(r.ultimo("data"));
        String uniqueIDPedido = texto(r.ultimo("uniqueIDPedido"));

        Map<String, String> cotaVendedor = null;
        for (Map<String, String> cota : servidor.loja.tabela("CotaCarregamentoVendedor").linhas()) {
            if (codVendedor.equals(cota.get("codVendedor")) && codSegmento.equals(cota.get("codSegmento")) && data.equals(dia(cota.get("data")))) {
                cotaVendedor = cota;
            }
        }
        Map<String, String> cotaEmpresa = null;
        for (Map<String, String> cota : servidor.loja.tabela("CotaCarregamentoEmpresa").linhas()) {
            if (codFilial.equals(cota.get("codFilial")) && data.equals(dia(cota.get("data")))) {
                cotaEmpresa = cota;
            }
        }
        double pesoVendedor = 0;
        double pesoEmpresa = 0;
        for (Map<String, String> pedido : servidor.loja.tabela("Pedido").linhas()) {
            String diaPedido = dia(texto(pedido.get("previsaoEntrega")).isEmpty() ? pedido.get("dataEmissao") : pedido.get("previsaoEntrega"));
            if (uniqueIDPedido.equals(pedido.get("uniqueID")) || "1".equals(pedido.get("cancelado")) || !data.equals(diaPedido)) {
                continue;
            }
            double peso = numero(pedido.get("pesoLiquido"));
            if (codFilial.equals(pedido.get("codFilialUnidade"))) {
                pesoEmpresa += peso;
                if (codVendedor.equals(pedido.get("codVendedor")) && codSegmento.equals(pedido.get("idSegmento"))) {
                    pesoVendedor += peso;
                }
            }
        }
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("cotaDoVendedor", cota(cotaVendedor, pesoVendedor));
        resposta.put("cotaDaEmpresa", cota(cotaEmpresa, pesoEmpresa));
        ServidorDemander.responderJson(r.troca, resposta);
    }

    private static Map<String, Object> cota(Map<String, String> cota, double usado) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("precisaValidar", cota != null);
        json.put("cotaDisponivel", cota == null ? 0.0 : numero(cota.get("cota")) - usado);
        return json;
    }

    /**
     * GET maps/api/directions/json?origin=lat,lng&destination=lat,lng[&waypoints=optimize:false|lat,lng|...]:
     * a route through the points in the order given, each leg a straight segment.
     */
    void rota(Requisicao r) throws Exception {
        Map<String, Object> resposta = new LinkedHashMap<>();
        List<double[]> pontos = new ArrayList<>();
        try {
            // Only origin, destination and waypoints are read. Google's key, mode, language and
            // other Directions parameters are ignored, so a request without a key is answered
            // here, where Google answers REQUEST_DENIED.
            pontos.add(ponto(r.ultimo("origin")));
            String waypoints = r.ultimo("waypoints");
            if (waypoints != null) {
                for (String parte : waypoints.split("\\|")) {
                    // Any optimize: token is dropped, so the waypoints always stay in the order
                    // sent, even with optimize:true. With that flag Google reorders them and
                    // reports waypoint_order, which this reply never carries.
                    if (!parte.startsWith("optimize:") && !parte.trim().isEmpty()) {
                        pontos.add(ponto(parte));
                    }
                }
            }
            pontos.add(ponto(r.ultimo("destination")));
        } catch (RuntimeException e) {
            // Any point that is not a lat,lng pair gives INVALID_REQUEST here, while Google also
            // accepts addresses and place ids and geocodes them.
            resposta.put("status", "INVALID_REQUEST");
            resposta.put("error_message", "origin, destination e waypoints devem ser pares lat,lng.");
            resposta.put("routes", new ArrayList<>());
            ServidorDemander.responderJson(r.troca, resposta);
            return;
        }
        List<Object> trechos = new ArrayList<>();
        for (int i = 0; i + 1 < pontos.size(); i++) {
            double[] de = pontos.get(i);
            double[] ate = pontos.get(i + 1);
            // Each leg is the great-circle distance between its two ends on a sphere of radius
            // 6371 km, with a single step and a two-point polyline, instead of a road route. Legs
            // carry no duration, start_address or end_address, and the route has no
            // overview_polyline or bounds, all of which Google's Directions responses include.
            int metros = (int) Math.round(distanciaEmMetros(de, ate));
            Map<String, Object> distancia = new LinkedHashMap<>();
            distancia.put("text", String.format(java.util.Locale.ROOT, "%.1f km", metros / 1000.0));
            distancia.put("value", metros);
            Map<String, Object> polilinha = new LinkedHashMap<>();
            polilinha.put("points", codificarPolilinha(de, ate));
            Map<String, Object> passo = new LinkedHashMap<>();
            passo.put("distance", distancia);
            passo.put("start_location", local(de));
            passo.put("end_location", local(ate));
            passo.put("html_instructions", "Siga em linha reta até <b>" + ate[0] + "," + ate[1] + "</b>");
            passo.put("polyline", polilinha);
            List<Object> passos = new ArrayList<>();
            passos.add(passo);
            Map<String, Object> trecho = new LinkedHashMap<>();
            trecho.put("distance", distancia);
            trecho.put("start_location", local(de));
            trecho.put("end_location", local(ate));
            trecho.put("steps", passos);
            trechos.add(trecho);
        }
        Map<String, Object> rota = new LinkedHashMap<>();
        rota.put("summary", "Linha reta por " + pontos.size() + " pontos");
        rota.put("copyrights", "Servidor Demander (substituto)");
        rota.put("warnings", new ArrayList<>());
        rota.put("legs", trechos);
        List<Object> rotas = new ArrayList<>();
        rotas.add(rota);
        resposta.put("status", "OK");
        resposta.put("routes", rotas);
        ServidorDemander.responderJson(r.troca, resposta);
    }

    private static double[] ponto(String texto) {
        String[] partes = texto.trim().split(",");
        return new double[] {Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim())};
    }

    private static Map<String, Object> local(double[] ponto) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("lat", ponto[0]);
        json.put("lng", ponto[1]);
        return json;
    }

    private static double distanciaEmMetros(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline of the points. */
    static String codificarPolilinha(double[]... pontos) {
        StringBuilder sb = new StringBuilder();
        long latAnterior = 0;
        long lngAnterior = 0;
        for (double[] ponto : pontos) {
            long lat = Math.round(ponto[0] * 1e5);
            long lng = Math.round(ponto[1] * 1e5);
            codificarValor(sb, lat - latAnterior);
            codificarValor(sb, lng - lngAnterior);
            latAnterior = lat;
            lngAnterior = lng;
        }
        return sb.toString();
    }

    private static void codificarValor(StringBuilder sb, long valor) {
        long v = valor < 0 ? ~(valor << 1) : valor << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String dia(String data) {
        String d = texto(data);
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    static String texto(String valor) {
        return valor == null || valor.equals("NULL") ? "" : valor;
    }

    static Integer inteiro(String valor) {
        try {
            return Integer.valueOf(texto(valor).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double numero(String valor) {
        try {
            return Double.parseDouble(texto(valor).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
