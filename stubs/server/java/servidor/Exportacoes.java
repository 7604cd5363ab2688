package servidor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The records the app sends (request e, POST .../integracao/common/NAME.php): each is kept in its
 * table of the store, with the ids the server gives, and the answer is SUCESSO=... with those ids
 * (or ERRO=message). The tables with a sync key send them back on the next sync.
 */
final class Exportacoes {
    private final ServidorDemander servidor;

    Exportacoes(ServidorDemander servidor) {
        this.servidor = servidor;
    }

    void receber(Requisicao r, String nome) throws Exception {
        Map<String, String> vendedor = servidor.vendedor(r);
        String resposta;
        if (vendedor == null) {
            resposta = "ERRO=Vendedor não identificado. Faça o login novamente.";
        } else {
            try {
                resposta = "SUCESSO=" + exportar(r, nome, vendedor);
            } catch (Recusa recusa) {
                resposta = "ERRO=" + recusa.getMessage();
            } catch (IllegalArgumentException | ClassCastException e) {
                resposta = "ERRO=Dados inválidos em " + nome + ": " + e.getMessage();
            }
        }
        ServidorDemander.responder(r.troca, 200, resposta);
    }

    private String exportar(Requisicao r, String nome, Map<String, String> vendedor) throws Exception {
        Map<String, String> campos = r.camposUltimoValor();
        switch (nome) {
            case "cliente": return cliente(campos, vendedor);
            case "cliente_contato": return guardar("ClienteContato", campos, vendedor, "idClienteContato", null);
            case "endereco_entrega": return enderecoEntrega(campos);
            case "visita_sem_venda":
                campos.remove("codigo");
                return guardar("VisitaSemVenda", campos, vendedor, "codigo", null);
            case "rota": return rota(campos, vendedor);
            case "excluir_rota": return excluir("Rota", campos, "uniqueIdRota");
            case "rota_clientes": return rotaClientes(campos, vendedor);
            case "excluir_rota_clientes": return excluir("RotaClientes", campos, null);
            case "evento": return guardar("Evento", campos, vendedor, "idEvento", "uniqueId");
            case "recebimento_financeiro": return guardar("RecebimentoFinanceiro", campos, vendedor, "idRecebimentoFinanceiro", "uniqueId");
            case "atualizacao_cadastral": return guardar("AtualizacaoCadastral", campos, vendedor, "uid", null);
            case "acao_venda": return acaoVenda(r.ultimo("AcaoVenda"), vendedor);
            case "contagem_estoque": return contagens(r.ultimo("Contagens"), vendedor);
            case "pedido_novo": return pedido(r.ultimo("Pedido"), vendedor);
            default: throw new Recusa("Exportação desconhecida: " + nome);
        }
    }

    /** Keeps the record: an existing one (by id, else by the other key) is updated, a new one gets the next id. Answers the id. */
    private String guardar(String nomeTabela, Map<String, ?> campos, Map<String, String> vendedor, String colunaId, String outraChave) throws Exception {
        Tabela tabela = servidor.loja.tabela(nomeTabela);
        Map<String, String> recebido = Loja.paraColunas(tabela, campos);
        Map<String, String> anterior = existente(tabela, recebido, colunaId, outraChave);
        Map<String, String> registro = new LinkedHashMap<>(anterior);
        registro.putAll(recebido);
        completar(tabela, registro, vendedor);
        String id = anterior.isEmpty() ? Servicos.texto(recebido.get(colunaId)) : anterior.get(colunaId);
        registro.put(colunaId, id.isEmpty() || id.equals("0") ? String.valueOf(servidor.loja.proximoId(tabela, colunaId)) : id);
        tabela.salvar(registro);
        return registro.get(colunaId);
    }

    private Map<String, String> existente(Tabela tabela, Map<String, String> recebido, String colunaId, String outraChave) {
        String id = Servicos.texto(recebido.get(colunaId));
        Map<String, String> encontrado = id.isEmpty() || id.equals("0") ? null : tabela.buscar(colunaId, id);
        if (encontrado == null && outraChave != null && !Servicos.texto(recebido.get(outraChave)).isEmpty()) {
            encontrado = tabela.buscar(outraChave, recebido.get(outraChave));
        }
        return encontrado == null ? new LinkedHashMap<>() : new LinkedHashMap<>(encontrado);
    }

    /** Fields the app leaves empty that the server fills: the seller, the company, the unique id. */
    private void completar(Tabela tabela, Map<String, String> registro, Map<String, String> vendedor) {
        for (String coluna : new String[] {"codVendedor", "idClienteFennofen"}) {
            if (tabela.colunas.contains(coluna) && Servicos.texto(registro.get(coluna)).isEmpty()) {
                registro.put(coluna, vendedor.get(coluna.equals("codVendedor") ? "codigo" : "idClienteFennofen"));
            }
        }
        for (String coluna : tabela.colunas) {
            if (coluna.equalsIgnoreCase("uniqueId") && Servicos.texto(registro.get(coluna)).isEmpty()) {
                registro.put(coluna, UUID.randomUUID().toString());
            }
        }
    }

    /** cliente.php: SUCESSO=idRetaguarda=codigo (a new customer, codigo 0, gets its code here). */
    private String cliente(Map<String, String> campos, Map<String, String> vendedor) throws Exception {
        Tabela tabela = servidor.loja.tabela("Cliente");
        Map<String, String> recebido = Loja.paraColunas(tabela, campos);
        if (Servicos.texto(recebido.get("nomeRazao")).trim().isEmpty()) {
            throw new Recusa("Informe o nome ou a razão social do cliente.");
        }
        Map<String, String> anterior = existente(tabela, recebido, "idRetaguarda", "uniqueId");
        Map<String, String> registro = new LinkedHashMap<>(anterior);
        registro.putAll(recebido);
        completar(tabela, registro, vendedor);
        if (anterior.isEmpty()) {
            registro.put("idRetaguarda", String.valueOf(servidor.loja.proximoId(tabela, "idRetaguarda")));
            registro.put("dataInsercao", Servicos.agora());
        } else {
            registro.put("idRetaguarda", anterior.get("idRetaguarda"));
        }
        String codigo = Servicos.texto(registro.get("codigo"));
        if (codigo.isEmpty() || codigo.equals("0")) {
            registro.put("codigo", String.valueOf(servidor.loja.proximoId(tabela, "codigo")));
        }
        tabela.salvar(registro);
        return registro.get("idRetaguarda") + "=" + registro.get("codigo");
    }

    /** endereco_entrega.php: SUCESSO=uniqueId. */
    private String enderecoEntrega(Map<String, String> campos) throws Exception {
        Tabela tabela = servidor.loja.tabela("EnderecoEntrega");
        Map<String, String> recebido = Loja.paraColunas(tabela, campos);
        Map<String, String> anterior = existente(tabela, recebido, "uniqueId", null);
        Map<String, String> registro = new LinkedHashMap<>(anterior);
        registro.putAll(recebido);
        if (campos.containsKey("codCidade")) {
            registro.put("idCidade", campos.get("codCidade"));
        }
        Map<String, String> cliente = servidor.loja.tabela("Cliente").buscar("uniqueId", registro.get("uniqueIdCliente"));
        if (cliente != null) {
            registro.put("idCliente", cliente.get("idRetaguarda"));
            registro.putIfAbsent("cpfCnpj", cliente.get("cpfCNPJ"));
        }
        if (anterior.isEmpty()) {
            registro.put("idEnderecoEntrega", String.valueOf(servidor.loja.proximoId(tabela, "idEnderecoEntrega")));
        }
        if (Servicos.texto(registro.get("uniqueId")).isEmpty()) {
            registro.put("uniqueId", UUID.randomUUID().toString());
        }
        tabela.salvar(registro);
        return registro.get("uniqueId");
    }

    /** rota.php: SUCESSO=codigo. */
    private String rota(Map<String, String> campos, Map<String, String> vendedor) throws Exception {
        Tabela tabela = servidor.loja.tabela("Rota");
        Map<String, String> recebido = Loja.paraColunas(tabela, campos);
        Map<String, String> anterior = existente(tabela, recebido, "uniqueId", null);
        Map<String, String> registro = new LinkedHashMap<>(anterior);
        registro.putAll(recebido);
        completar(tabela, registro, vendedor);
        String codigo = Servicos.texto(anterior.isEmpty() ? registro.get("codigo") : anterior.get("codigo"));
        registro.put("codigo", codigo.isEmpty() || codigo.equals("0") ? String.valueOf(servidor.loja.proximoId(tabela, "codigo")) : codigo);
        tabela.salvar(registro);
        return registro.get("codigo");
    }

    /** rota_clientes.php: SUCESSO=uniqueId. */
    private String rotaClientes(Map<String, String> campos, Map<String, String> vendedor) throws Exception {
        Tabela tabela = servidor.loja.tabela("RotaClientes");
        Map<String, String> recebido = Loja.paraColunas(tabela, campos);
        Map<String, String> registro = existente(tabela, recebido, "uniqueId", null);
        registro.putAll(recebido);
        completar(tabela, registro, vendedor);
        Map<String, String> rota = servidor.loja.tabela("Rota").buscar("uniqueId", registro.get("uniqueIdRota"));
        if (rota != null && Servicos.texto(registro.get("codRota")).matches("|0")) {
            registro.put("codRota", rota.get("codigo"));
        }
        tabela.salvar(registro);
        return registro.get("uniqueId");
    }

    /** excluir_rota.php / excluir_rota_clientes.php: removes by uniqueId (a route takes its customers with it). */
    private String excluir(String nomeTabela, Map<String, String> campos, String colunaDependentes) throws Exception {
        String uniqueId = Servicos.texto(campos.get("uniqueId"));
        if (uniqueId.isEmpty()) {
            throw new Recusa("uniqueId não informado.");
        }
        servidor.loja.tabela(nomeTabela).remover(uniqueId);
        if (colunaDependentes != null) {
            Tabela clientes = servidor.loja.tabela("RotaClientes");
            for (Map<String, String> registro : clientes.linhas()) {
                if (uniqueId.equals(registro.get(colunaDependentes))) {
                    clientes.remover(registro.get(clientes.colunaId));
                }
            }
        }
        return uniqueId;
    }

    /** acao_venda.php: AcaoVenda={"AcaoVenda":{...},"AcaoDetalhamentos":[...]}; SUCESSO=uniqueID. */
    @SuppressWarnings("unchecked")
    private String acaoVenda(String texto, Map<String, String> vendedor) throws Exception {
        if (texto == null) {
            throw new Recusa("AcaoVenda não informada.");
        }
        Map<String, Object> json = Json.objeto(texto);
        Map<String, Object> acao = new LinkedHashMap<>((Map<String, Object>) json.get("AcaoVenda"));
        acao.remove("id"); // the device's own row id
        Tabela acoes = servidor.loja.tabela("AcaoVenda");
        Map<String, String> recebido = Loja.paraColunas(acoes, acao);
        Map<String, String> registro = existente(acoes, recebido, "uniqueId", null);
        boolean nova = registro.isEmpty();
        registro.putAll(recebido);
        completar(acoes, registro, vendedor);
        if (nova) {
            registro.put("id", String.valueOf(servidor.loja.proximoId(acoes, "id")));
        }
        acoes.salvar(registro);

        Tabela detalhes = servidor.loja.tabela("AcaoVendaDetalhamento");
        for (Object item : (List<Object>) json.getOrDefault("AcaoDetalhamentos", new ArrayList<>())) {
            Map<String, Object> detalhe = new LinkedHashMap<>((Map<String, Object>) item);
            detalhe.remove("id");
            Map<String, String> recebidoDetalhe = Loja.paraColunas(detalhes, detalhe);
            Map<String, String> registroDetalhe = existente(detalhes, recebidoDetalhe, "uniqueID", null);
            boolean novo = registroDetalhe.isEmpty();
            registroDetalhe.putAll(recebidoDetalhe);
            registroDetalhe.put("uniqueIDAcaoVenda", registro.get("uniqueId"));
            if (novo) {
                registroDetalhe.put("idRetaguarda", String.valueOf(servidor.loja.proximoId(detalhes, "idRetaguarda")));
            }
            detalhes.salvar(registroDetalhe);
        }
        return registro.get("uniqueId");
    }

    /** contagem_estoque.php: Contagens={"Contagens":[...]}; SUCESSO={"Contagens":[{"Contagem":{"uniqueID":...}}]}. */
    @SuppressWarnings("unchecked")
    private String contagens(String texto, Map<String, String> vendedor) throws Exception {
        if (texto == null) {
            throw new Recusa("Contagens não informadas.");
        }
        Tabela tabela = servidor.loja.tabela("ContagemEstoque");
        List<Object> recebidas = new ArrayList<>();
        for (Object item : (List<Object>) Json.objeto(texto).getOrDefault("Contagens", new ArrayList<>())) {
            Map<String, String> registro = Loja.paraColunas(tabela, (Map<String, Object>) item);
            String uniqueID = Servicos.texto(registro.get("uniqueID"));
            if (uniqueID.isEmpty()) {
                continue;
            }
            if ("1".equals(registro.get("excluidoNoMobile"))) {
                tabela.remover(uniqueID);
            } else {
                completar(tabela, registro, vendedor);
                registro.put("dataRecebimento", Servicos.agora());
                tabela.salvar(registro);
            }
            Map<String, Object> contagem = new LinkedHashMap<>();
            contagem.put("uniqueID", uniqueID);
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("Contagem", contagem);
            recebidas.add(envelope);
        }
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("Contagens", recebidas);
        return Json.escrever(resposta);
    }

    /**
     * pedido_novo.php: Pedido={"Pedido":{...},"Itens":[{"ItemPedido":{...,"ItensPedidoGrade":[{"ItemPedidoGrade":{...}}]}}]}.
     * The order replaces the one with its uniqueID (items it no longer has are dropped); answers
     * SUCESSO={"Pedido":{"idPedido","idPedidoRetaguarda"},"Itens":[{"ItemPedido":{"uniqueID","idItemPedidoRetaguarda","ItensPedidoGrade":[...]}}]}.
     */
    @SuppressWarnings("unchecked")
    private String pedido(String texto, Map<String, String> vendedor) throws Exception {
        if (texto == null) {
            throw new Recusa("Pedido não informado.");
        }
        Map<String, Object> json = Json.objeto(texto);
        Map<String, Object> jsonPedido = new LinkedHashMap<>((Map<String, Object>) json.get("Pedido"));
        Object idPedido = jsonPedido.remove("idPedido");
        jsonPedido.remove("idRetaguarda");
        jsonPedido.remove("codigo");
        Tabela pedidos = servidor.loja.tabela("Pedido");
        Map<String, String> recebido = Loja.paraColunas(pedidos, jsonPedido);
        String uniqueID = Servicos.texto(recebido.get("uniqueID"));
        if (uniqueID.isEmpty()) {
            throw new Recusa("O pedido não tem uniqueID.");
        }
        Map<String, String> anterior = pedidos.obter(uniqueID);
        Map<String, String> registro = anterior == null ? new LinkedHashMap<>() : new LinkedHashMap<>(anterior);
        registro.putAll(recebido);
        completar(pedidos, registro, vendedor);
        registro.put("codigo", anterior == null ? String.valueOf(servidor.loja.proximoId(pedidos, "codigo")) : anterior.get("codigo"));
        pedidos.salvar(registro);

        Tabela itens = servidor.loja.tabela("ItemPedido");
        Tabela grades = servidor.loja.tabela("ItemPedidoGrade");
        List<Object> respostaItens = new ArrayList<>();
        Set<String> itensRecebidos = new HashSet<>();
        for (Object envelope : (List<Object>) json.getOrDefault("Itens", new ArrayList<>())) {
            Map<String, Object> jsonItem = new LinkedHashMap<>((Map<String, Object>) ((Map<String, Object>) envelope).get("ItemPedido"));
            List<Object> jsonGrades = (List<Object>) jsonItem.getOrDefault("ItensPedidoGrade", new ArrayList<>());
            jsonItem.remove("codigo");
            jsonItem.remove("id");
            Map<String, String> recebidoItem = Loja.paraColunas(itens, jsonItem);
            String uniqueIdItem = Servicos.texto(recebidoItem.get(itens.colunaId));
            if (uniqueIdItem.isEmpty()) {
                throw new Recusa("Um item do pedido não tem uniqueID.");
            }
            itensRecebidos.add(uniqueIdItem);
            Map<String, String> anteriorItem = itens.obter(uniqueIdItem);
            Map<String, String> item = anteriorItem == null ? new LinkedHashMap<>() : new LinkedHashMap<>(anteriorItem);
            item.putAll(recebidoItem);
            item.put("uniqueIDPedido", uniqueID);
            item.put("precisaExportar", "0");
            item.put("codigo", anteriorItem == null ? String.valueOf(servidor.loja.proximoId(itens, "codigo")) : anteriorItem.get("codigo"));
            itens.salvar(item);

            List<Object> respostaGrades = new ArrayList<>();
            for (Object envelopeGrade : jsonGrades) {
                Map<String, Object> jsonGrade = (Map<String, Object>) ((Map<String, Object>) envelopeGrade).get("ItemPedidoGrade");
                String idRetaguarda = Loja.valorRecebido(jsonGrade.get("idItemPedidoGradeRetaguarda"));
                if (idRetaguarda.isEmpty() || idRetaguarda.equals("0") || grades.obter(idRetaguarda) == null) {
                    idRetaguarda = String.valueOf(servidor.loja.proximoId(grades, grades.colunaId));
                }
                Map<String, String> grade = new LinkedHashMap<>();
                grade.put(grades.colunaId, idRetaguarda);
                grade.put("codItemPedido", item.get("codigo"));
                grade.put("codProduto", Loja.valorRecebido(jsonGrade.get("codProduto")));
                grade.put("codPedido", registro.get("codigo"));
                grade.put("codProdutoGrade", Loja.valorRecebido(jsonGrade.get("codProdutoGrade")));
                grade.put("quantidade", Loja.valorRecebido(jsonGrade.get("qtde")));
                grades.salvar(grade);
                Map<String, Object> ids = new LinkedHashMap<>();
                ids.put("idItemPedidoGrade", Loja.valorRecebido(jsonGrade.get("idItemPedidoGrade")));
                ids.put("idItemPedidoGradeRetaguarda", Integer.valueOf(idRetaguarda));
                Map<String, Object> envelopeResposta = new LinkedHashMap<>();
                envelopeResposta.put("ItemPedidoGrade", ids);
                respostaGrades.add(envelopeResposta);
            }
            Map<String, Object> idsItem = new LinkedHashMap<>();
            idsItem.put("uniqueID", uniqueIdItem);
            idsItem.put("idItemPedidoRetaguarda", Integer.valueOf(item.get("codigo")));
            idsItem.put("ItensPedidoGrade", respostaGrades);
            Map<String, Object> envelopeItem = new LinkedHashMap<>();
            envelopeItem.put("ItemPedido", idsItem);
            respostaItens.add(envelopeItem);
        }
        for (Map<String, String> item : itens.linhas()) {
            if (uniqueID.equals(item.get("uniqueIDPedido")) && !itensRecebidos.contains(item.get(itens.colunaId))) {
                itens.remover(item.get(itens.colunaId));
            }
        }

        Map<String, Object> idsPedido = new LinkedHashMap<>();
        idsPedido.put("idPedido", Loja.valorRecebido(idPedido));
        idsPedido.put("idPedidoRetaguarda", Integer.valueOf(registro.get("codigo")));
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("Pedido", idsPedido);
        resposta.put("Itens", respostaItens);
        return Json.escrever(resposta);
    }

    /** A record the server refuses; its message goes back after ERRO=. */
    static final class Recusa extends Exception {
        Recusa(String mensagem) {
            super(mensagem);
        }
    }
}
