package br.com.fennofen.demander.flutter.negocio.app_demander;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.flutter.negocio.app_demander.demander_ia.CenarioImportador;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.itempedido.novo.CriacaoNovoItemPedidoRapido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalculoItensDoPedido;
import br.com.fennofen.framework.exceptions.ETryedException;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AI import screen. Dart first sends the mode through manipularItensJaAdicionados, then the items
 * through addItensImportadorIA.
 */
public class actAppDemanderImportadorIa extends actAppDemanderCustom {

    /**
     * 0 means no mode chosen. importarItens does nothing for 0 or any value outside 1 to 4.
     */
    private int modoImportacaoItens = 0;
    /**
     * Read once when the activity is constructed and kept for its lifetime.
     */
    private final List<ItemPedido> itensPedidoEmEdicao = PedidoEmEdicao.getInstance().getItensDoPedido();

    @Override
    protected String construirParametros() throws Exception {
        // Parametro fixo para uso no Flutter.
        String paramRedirect = getIntent().getStringExtra("PARAM_REDIRECT_FLUTTER");
        String paramImportacaoIa = getIntent().getStringExtra("appDemanderImportacaoIA");

        // The extra is only checked for presence. The redirect sent to Dart is always
        // "importacao-ia".
        if (Util.isEmpty(paramRedirect))
            throw new ETryedException("Parametro de intent 'PARAM_REDIRECT_FLUTTER' nao repassado.");

        JSONObject jsonParametros = construirJSONParametros();
        jsonParametros.put("redirect", "importacao-ia");
        jsonParametros.put("precisaFazerAutenticacao", true);
        jsonParametros.put("precisaBuscarConfiguracoes", true);

        // Must be a JSON object string, otherwise JSONException reaches the alert in
        // configureFlutterEngine.
        if (Util.isNotEmpty(paramImportacaoIa))
            jsonParametros.put("appDemanderImportacaoIA", new JSONObject(paramImportacaoIa));

        return jsonParametros.toString();
    }

    @Override
    protected void implementarMethodCallHandler(MethodCall call, MethodChannel.Result result) throws Exception {
        if (call.method.equals("manipularItensJaAdicionados")){
            try {
                // The argument must be an integer, otherwise the cast throws, the error alert
                // is shown and the Dart call is answered with an error.
                manipularItensJaAdicionados((int) call.arguments());
                result.success(true);
            } catch (Exception e) {
                MetodosBaseActivity.ExibeMensagemAlert(this, "Erro: " + e.getMessage());
                result.error("ERRO_IMPORTACAO_IA", e.getMessage(), null);
            }
        }else if (call.method.equals("addItensImportadorIA")){
            try {
                importarItens((String) call.arguments());
                result.success(true);
            } catch (Exception e) {
                MetodosBaseActivity.ExibeMensagemAlert(this, "Erro: " + e.getMessage());
                result.error("ERRO_IMPORTACAO_IA", e.getMessage(), null);
            }
        }else{
            super.implementarMethodCallHandler(call, result);
        }
    }

    // numOpcaoComportamento - 1: Adicionar somente Itens não Adicionados
    // numOpcaoComportamento - 2: Adicionar todos e sobrescrever quantidades
    // numOpcaoComportamento - 3: Adicionar todos e incrementar quantidades
    // numOpcaocomportamento - 4: Substituir Todos (desconsidera todos os itens do pedido, e adiciona somente os itens com base na IA).
    private void manipularItensJaAdicionados(int numOpcaoComportamento){
        this.modoImportacaoItens = numOpcaoComportamento;
    }

    private void importarItens(String jsonItens) throws Exception {
        switch (modoImportacaoItens){
            case 1: // addSomenteItensNaoAdicionados.
                addSomenteItensNaoAdicionados(jsonItens);
                break;
            case 2: // addTodosSubstituindoQtdes.
                addTodosSubstituindoQtdes(jsonItens);
                break;
            case 3: // addTodosIncrementadoQtdes.
                addTodosIncrementadoQtdes(jsonItens);
                break;
            case 4: // substituirTodos.
                substituirTodos(jsonItens);
                break;
        }
    }

    private void addSomenteItensNaoAdicionados(String jsonItens) throws Exception {
        // Mode 1. AI entries whose code is already in the order are dropped. Example: the order
        // has A and the AI returns A:2 and B:3, so only B:3 is added.
        List<CenarioImportador> listaCenarioImportador = obterListaCenarioImportador(jsonItens);

        // Percorrer a lista de itens do pedido
        for (ItemPedido itemPedido : itensPedidoEmEdicao) {

            // Obter o código do produto do item do pedido
            String codProdutoItemPedido = itemPedido.getCodProduto();

            // Remover da lista de pares os que tiverem o mesmo código de produto
            listaCenarioImportador.removeIf(par -> Objects.equals(par.getCodProduto(), codProdutoItemPedido));
        }

        // Após remover os pares já existentes no pedido,
        // resta adicionar os novos itens para o pedido a partir da lista obtida pela IA.
        addItensAoPedidoApartirDoCenario(listaCenarioImportador);
    }

    private void addTodosSubstituindoQtdes(String jsonItens) throws Exception {
        // Mode 2. Order items matching any AI code are removed, then recreated from the AI data.
        // Example: A with quantity 5 and AI A:2 gives a new A with quantity 2.
        List<CenarioImportador> listaCenarioImportador = obterListaCenarioImportador(jsonItens);

        // Percorrer cada par da lista par
        for (CenarioImportador par : listaCenarioImportador) {

            // Obter o código do produto do par
            String codProdutoPar = par.getCodProduto();

            // Percorrer a lista de itens do pedido e remover os itens com o mesmo código de produto do par
            itensPedidoEmEdicao.removeIf(itemPedido -> Objects.equals(itemPedido.getCodProduto(), codProdutoPar));
        }

        // Após remover os itens do pedido, todos os itens com o mesmo código de produto serão removidos.
        // Resta adicionar todos os novos itens para o pedido a partir da lista obtida pela IA.
        addItensAoPedidoApartirDoCenario(listaCenarioImportador);
    }

    private void addTodosIncrementadoQtdes(String jsonItens) throws Exception {
        // Mode 3. Matching quantities are summed. Example: A with quantity 5 and AI A:2 gives 7,
        // and an unmatched B:3 is added as new. A code listed twice by the AI adds both
        // quantities. A non-numeric qtde throws NumberFormatException.
        List<CenarioImportador> listaCenarioImportador = obterListaCenarioImportador(jsonItens);

        List<CenarioImportador> importadoresClone = new ArrayList<>();

        // Percorrer a lista de itens do pedido
        for (ItemPedido itemPedido : itensPedidoEmEdicao) {

            // Obter o código do produto do item do pedido
            String codProdutoItemPedido = itemPedido.getCodProduto();

            // Verificar se existe um par com o mesmo código de produto na lista de pares
            for (CenarioImportador par : listaCenarioImportador) {
                if (Objects.equals(par.getCodProduto(), codProdutoItemPedido)) {
                    // Adicionar a quantidade do par na quantidade do item do pedido
                    double quantidadePar = Double.parseDouble(par.getQtde());
                    double quantidadeItemPedido = itemPedido.getQuantidade();
                    itemPedido.setQuantidade(quantidadeItemPedido + quantidadePar);

                    // Remover o par da lista, simulando um clone, para nao impactar a itaracao acima.
                    importadoresClone.add(par);
                }
            }
        }

        // Removal happens after the loops so the list being iterated is not modified.
        listaCenarioImportador.removeAll(importadoresClone);

        // Resta adicionar os itens ainda não existentes no pedido a partir da lista obtida pela IA.
        addItensAoPedidoApartirDoCenario(listaCenarioImportador);
    }

    private void substituirTodos(String jsonItens) throws Exception {
        // Mode 4. All current items are removed, then only the AI items are added.
        List<CenarioImportador> listaCenarioImportador = obterListaCenarioImportador(jsonItens);

        // Simplesmente todos os itens são removidos.
        PedidoEmEdicao.getInstance().getItensDoPedido().removeAll(itensPedidoEmEdicao);

        // Resta adicionar todos os novos itens para o pedido a partir da lista obtida pela IA.
        addItensAoPedidoApartirDoCenario(listaCenarioImportador);
    }

    private void addItensAoPedidoApartirDoCenario(List<CenarioImportador> listaCenarioImportador) throws Exception {
        List<ItemPedido> novosItens = criarItensPedidoImportadorIA(listaCenarioImportador);

        // Percorrer a lista de novos itens de pedido e adicioná-los ao pedido
        for (ItemPedido novoItem : novosItens) {
            PedidoEmEdicao.getInstance().adicionarItemPedido(novoItem);
        }

        // Obter a mesma lista de itensPedidos
        List<ItemPedido> itensPedido = PedidoEmEdicao.getInstance().getItensDoPedido();

        // É responsável por recalcular o pedido, calculando preços e afins.
        new RecalculoItensDoPedido()
                .setItensDoPedido(itensPedido)
                .executar();
    }

    /**
     * Expects {"possiveis_produtos":[{"qtde":..,"produtos_encontrados":[{"codigo":..}]}]}. Each
     * found product gets its parent's qtde, so one entry with two matches yields two pairs with
     * the same quantity. A missing key throws JSONException.
     */
    private List<CenarioImportador> obterListaCenarioImportador(String jsonItens) throws Exception{
        // Analisar o JSON recebido
        JSONObject jsonObject = new JSONObject(jsonItens);

        // Lista para armazenar os pares de código de produto e quantidade
        List<CenarioImportador> listaCenarioImportador = new ArrayList<>();

        // Obter o array de possíveis produtos
        JSONArray possiveisProdutosArray = jsonObject.getJSONArray("possiveis_produtos");

        // Percorrer o array de possíveis produtos
        for (int i = 0; i < possiveisProdutosArray.length(); i++) {
            JSONObject possivelProdutoObject = possiveisProdutosArray.getJSONObject(i);

            // Obter o array de produtos encontrados dentro de cada possível produto
            JSONArray produtosEncontradosArray = possivelProdutoObject.getJSONArray("produtos_encontrados");

            // Percorrer o array de produtos encontrados
            for (int j = 0; j < produtosEncontradosArray.length(); j++) {
                JSONObject produtoEncontradoObject = produtosEncontradosArray.getJSONObject(j);

                // Criar um CenarioImportador com o código de produto do produto encontrado e a quantidade do possível produto
                CenarioImportador par = new CenarioImportador();
                par.setCodProduto(produtoEncontradoObject.getString("codigo"));
                par.setQtde(possivelProdutoObject.getString("qtde"));

                // Adicionar o par à lista de pares
                listaCenarioImportador.add(par);
            }
        }

        return listaCenarioImportador;
    }

    private List<ItemPedido> criarItensPedidoImportadorIA(List<CenarioImportador> cenarioImportadorIA) throws Exception {
        List<ItemPedido> novosItens = new ArrayList<>();

        try (Realm realm = RealmUtils.getRealm()) {
            for (CenarioImportador importadorIA : cenarioImportadorIA) {
                Produto produto = ProdutoDAO.getInstance().FindOneByCodigo(importadorIA.getCodProduto());
                // Codes not found locally are skipped without notice.
                if (produto == null)
                    continue;

                // The order's price list is set before creation so the item is priced from it.
                produto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());

                ItemPedido itemPedido = new CriacaoNovoItemPedidoRapido()
                        .setProduto(produto)
                        .setNumOpcaoPrefixado(0)
                        .setValorPreFixado(0d)
                        .setValorTravado(0d)
                        .setRealm(realm)
                        .executar();

                // The AI quantity replaces whatever quantity the creation set.
                itemPedido.setQuantidade(Double.parseDouble(importadorIA.getQtde()));
                novosItens.add(itemPedido);
            }
        }

        return novosItens;
    }
}
