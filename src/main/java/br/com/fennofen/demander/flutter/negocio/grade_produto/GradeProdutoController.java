/*
 * Shows a Flutter grid of a product's variants over a MethodChannel named "demander" and turns the
 * quantities and discounts edited there into order items. The caller sets the activity, product,
 * engine and entry mode, then calls inicializarController. That call opens the channel and
 * registers the reply handler. A background task then builds the grid JSON and sends it to
 * Flutter. Building the grid creates an order item for every variant that has none and records it
 * in listaItensCriadosNovos, so a later cancel can delete those items. Calls coming back from
 * Flutter recalculate or save items through the shared PedidoEmEdicao singleton and Realm.
 */
package br.com.fennofen.demander.flutter.negocio.grade_produto;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.realm.model.TipoGrade;
import br.com.fennofen.demander.dominio.realm.model.TipoGradeVariacao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;
import br.com.fennofen.demander.negocio.itempedido.AlteracaoPercentualDescontoGrade;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.itempedido.novo.CriacaoNovoItemPedidoRapido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeProdutoController {

    /**
     * Held weakly so the controller does not keep a closed activity alive; get() can return null
     * once the activity is gone, and the value is used only to show errors.
     */
    private WeakReference<Activity> activityReference;
    private MethodChannel flutterChannel;
    private FlutterEngine flutterEngine;
    private Produto produto;
    /**
     * Grid JSON most recently sent to Flutter, set when the background build succeeds.
     */
    private JSONObject jsonOriginal;
    /**
     * Items created for variants that had no order item when the grid was built; the list is
     * cleared at the start of every build, so a cancel only removes items from the latest build.
     */
    private List<ItemPedido> listaItensCriadosNovos = new ArrayList<>();
    /**
     * Chooses where recalcularItemPedido reads items from and how it saves them; a null value
     * makes it return an empty string for every item.
     */
    private TipoTelaEntrada tipoTelaEntrada;


    public enum TipoTelaEntrada {PEDIDO_RAPIDO, ABA_ITENS}


    /**
     * The setters return this so they can be chained, and all of them must run before
     * inicializarController, because the engine is read when the channel opens and the product is
     * read by the background task.
     */
    public GradeProdutoController setActivityReference(Activity activityReference) {
        this.activityReference = new WeakReference<>(activityReference);
        return this;
    }

    public GradeProdutoController setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public GradeProdutoController setFlutterEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        return this;
    }

    public GradeProdutoController setTipoTelaEntrada(TipoTelaEntrada tipoTelaEmissao) {
        this.tipoTelaEntrada = tipoTelaEmissao;
        return this;
    }

    /**
     * The order matters: the channel is created synchronously before the task starts, so
     * flutterChannel is already set when onPostExecute uses it.
     */
    public void inicializarController() {
        inicializarFlutter();
        iniciarAberturaDaGrade();
    }

    public void iniciarAberturaDaGrade() {
        // Runs on the thread pool instead of AsyncTask's serial executor, so other tasks waiting
        // in that queue cannot delay it.
        new CriadorJsonGradeProdutosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void inicializarFlutter() {
        // The channel name must match the one used on the Dart side, or the calls below never
        // arrive.
        flutterChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "demander");

        // Montar grade..
        flutterChannel.invokeMethod("aguardar", "Montando a grade..");
        flutterChannel.setMethodCallHandler(this::executarAoVoltarDaGrade);
    }


    /**
     * Sends each call from Flutter to its handler; any exception that escapes a branch becomes an
     * error reply with an empty code.
     */
    private void executarAoVoltarDaGrade(MethodCall call, MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "cancelouProdutosGrade":
                    descartarItensNovosCriados(result);
                    break;

                case "salvouProdutosGrade":
                    salvarQuantidadesAdicionadas(call, result);
                    break;

                case "enviarAoSentry":
                    // Forwards the "mensagem" argument to MyException and acknowledges it with
                    // true.
                    MyException.capturarMessagem((String) call.argument("mensagem"));
                    result.success(true);
                    break;

                case "recalcularProdutoGrade":
                    atualizarItemPedido(call, result);
                    break;
            }

        } catch (Exception e) {
            result.error("", e.getMessage(), null);
        }
    }


    /**
     * Recalculates one item without saving it; the argument is a JSON string for one item, and the
     * reply is the JSON string from recalcularItemPedido. If the argument is missing, the reply is
     * true and nothing is recalculated.
     */
    private void atualizarItemPedido(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("item_recalcular")) {
            result.success(true);
            return;
        }

        try {
            try (Realm realm = RealmUtils.getRealm()) {
                String itemRecalcular = call.argument("item_recalcular");
                String retorno = this.recalcularItemPedido(realm, new JSONObject(itemRecalcular), false);
                result.success(retorno);
            }

        } catch (Exception e) {
            MyException.capturarException(e);
            result.error("erro_recalcular_item", e.getMessage(), e);
        }
    }


    /**
     * Saves every item in the "itens_salvar" JSON array, in order. If one item throws, the loop
     * stops: items before it stay saved, items after it are skipped, and the reply is an error.
     */
    private void salvarQuantidadesAdicionadas(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("itens_salvar")) {
            result.success(true);
            return;
        }

        try {
            try (Realm realm = RealmUtils.getRealm()) {
                String itensSalvar = call.argument("itens_salvar");
                JSONArray jsonArray = new JSONArray(itensSalvar);

                for (int i = 0; i < jsonArray.length(); i++) {
                    this.recalcularItemPedido(realm, jsonArray.getJSONObject(i), true);
                }

                result.success(true);
            }

        } catch (Exception e) {
            result.error("erro_salvar_item", e.getMessage(), null);
        }
    }


    /**
     * Numbers arrive as strings, so a non-numeric "quantidade" or "percentual_desconto" throws
     * NumberFormatException. A negative percentage means a surcharge: "-5" sets the item to
     * Acrescimo and passes 5 to the recalculation. The reply uses the same convention: an item
     * with a discount of 5 returns "5.0", and an item with a surcharge of 5 returns "-5.0".
     */
    private String recalcularItemPedido(Realm realm, JSONObject item, boolean salvar) throws Exception {
        String codigoProduto = item.getString("codigo_produto");
        double quantidade = Double.parseDouble(item.getString("quantidade"));
        double percentualDesconto = Double.parseDouble(item.getString("percentual_desconto"));
        Date dataHoraCadastro = null;

        // The field is optional; when it is absent, the item keeps the registration time it
        // already has.
        if (item.has("data_hora_cadastro")) {
            dataHoraCadastro = Data.StrSqlLiteToDateTime(item.getString("data_hora_cadastro"));
        }

        // Only a save deletes an item with a quantity of zero or less; a plain recalculation with
        // quantity 0 goes on and returns prices.
        if (quantidade <= 0 && salvar) {
            excluirItemPedidoParaQtdeZero(realm, codigoProduto);
            return "";
        }

        if (tipoTelaEntrada == TipoTelaEntrada.PEDIDO_RAPIDO) {
            // In quick-order mode the item is read from Realm by product code; it must already
            // exist, which holds for every variant the grid build put in Realm.
            ItemPedidoRealmModel itemPedido = ItemPedidoRealmModel.copiarUmPorCodProduto(realm, codigoProduto);

            if (itemPedido == null) {
                throw new ETryedExceptionSemSentry("Item pedido não encontrado. recalcularItemPedido()");
            }

            itemPedido.setQuantidade(quantidade);

            if (dataHoraCadastro != null) {
                itemPedido.setDataHoraCadastro(dataHoraCadastro);
            }

            // The recalculation works on the SQLite model, so the Realm copy is converted before
            // the discount is applied.
            ItemPedido itemPedidoSqlite = itemPedido.criarItemPedidoSqlite();

            if (percentualDesconto < 0) {
                itemPedidoSqlite.setAcrescimoDesconto(ItemPedido.TipoDescontoAcrescimo.Acrescimo);
                percentualDesconto = percentualDesconto * -1;
            }

            // Recomputes the item's values from the original order, the item's product and the
            // positive percentage, under the configuration of the current order type.
            new AlteracaoPercentualDescontoGrade(PedidoEmEdicao.getInstance().getPedidoOriginal(), itemPedidoSqlite.getProduto(), percentualDesconto)
                    .recalcularValoresDoItem(itemPedidoSqlite, PedidoEmEdicao.getInstance().getConfigTipoPedido());

            JSONObject jsonRetorno = new JSONObject();

            if (itemPedidoSqlite.hasDesconto()) {
                jsonRetorno.put("percentual_desconto", String.valueOf(itemPedidoSqlite.getPercentualDesconto()));

            } else {
                jsonRetorno.put("percentual_desconto", String.valueOf(itemPedidoSqlite.getPercentualAcrescimo() * -1));
            }

            jsonRetorno.put("valor_unitario_de_venda", String.valueOf(itemPedidoSqlite.getValorUnitarioDeVenda()));
            jsonRetorno.put("valor_unitario_com_impostos", String.valueOf(itemPedidoSqlite.getValorUnitarioComImpostos()));

            // Only on save is the recalculated item written back to Realm and registered with
            // PedidoEmEdicao; a plain recalculation leaves both unchanged.
            if (salvar) {
                ItemPedidoRealmModel.converterESalvarItemPedidoNoRealmDB(realm, itemPedidoSqlite);
                PedidoEmEdicao.getInstance().adicionarItemPedido(itemPedidoSqlite);
            }

            return jsonRetorno.toString();

        } else if (tipoTelaEntrada == TipoTelaEntrada.ABA_ITENS) {
            // This branch ignores data_hora_cadastro. On save the item goes through the item rules,
            // as on the item screen, before it is registered with PedidoEmEdicao.
            ItemPedido itemPedidoSqlite = ItemPedidoTempDAO.getInstance().FindOneByCodigoProduto(codigoProduto);

            if (itemPedidoSqlite == null) {
                throw new ETryedExceptionSemSentry("Item pedido não encontrado. recalcularItemPedido()");
            }

            itemPedidoSqlite.setQuantidade(quantidade);

            if (percentualDesconto < 0) {
                itemPedidoSqlite.setAcrescimoDesconto(ItemPedido.TipoDescontoAcrescimo.Acrescimo);
                percentualDesconto = percentualDesconto * -1;
            }

            new AlteracaoPercentualDescontoGrade(PedidoEmEdicao.getInstance().getPedidoOriginal(), itemPedidoSqlite.getProduto(), percentualDesconto)
                    .recalcularValoresDoItem(itemPedidoSqlite, PedidoEmEdicao.getInstance().getConfigTipoPedido());

            // The rules flow runs before registration, so an item that fails validation throws, is
            // never added to PedidoEmEdicao, and stops the save loop.
            if (salvar) {
                new FluxoValidacaoRegrasItemPedido().setItemPedido(itemPedidoSqlite).executar();
                PedidoEmEdicao.getInstance().adicionarItemPedido(itemPedidoSqlite);
            }

            JSONObject jsonRetorno = new JSONObject();
            if (itemPedidoSqlite.hasDesconto()) {
                jsonRetorno.put("percentual_desconto", String.valueOf(itemPedidoSqlite.getPercentualDesconto()));

            } else {
                jsonRetorno.put("percentual_desconto", String.valueOf(itemPedidoSqlite.getPercentualAcrescimo() * -1));
            }
            jsonRetorno.put("valor_unitario_de_venda", String.valueOf(itemPedidoSqlite.getValorUnitarioDeVenda()));
            jsonRetorno.put("valor_unitario_com_impostos", String.valueOf(itemPedidoSqlite.getValorUnitarioComImpostos()));

            return jsonRetorno.toString();
        }

        // Reached only when the entry mode is null or neither of the two values.
        return "";
    }

    /**
     * Removes the item from the order being edited and deletes every Realm row with that product
     * code, in one transaction. Checked exceptions are wrapped so that executeTransaction cancels
     * the transaction and rethrows, which makes the save call reply with an error.
     */
    private void excluirItemPedidoParaQtdeZero(Realm realm, String codProduto) {
        realm.executeTransaction(realmTransacao -> {
            try {
                PedidoEmEdicao.getInstance().excluirItemPedidoByCodProduto(codProduto);
                realmTransacao.where(ItemPedidoRealmModel.class).
                        equalTo("codProduto", codProduto).
                        findAll().deleteAllFromRealm();

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }


    /**
     * Undoes the item creation from the latest grid build. If no items were created, it replies
     * true at once.
     */
    private void descartarItensNovosCriados(MethodChannel.Result result) {
        if (listaItensCriadosNovos.isEmpty()) {
            result.success(true);
            return;
        }

        // For each created item, removes it from PedidoEmEdicao and deletes the first Realm row
        // with its product code, all in one transaction; the reply is sent from inside the
        // transaction.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(realmTransacao -> {
                RealmResults<ItemPedidoRealmModel> itensPedidoRealmDb = CustomRealmQuerys.obterTodos(realmTransacao, ItemPedidoRealmModel.class);

                for (ItemPedido item : listaItensCriadosNovos) {
                    try {
                        PedidoEmEdicao.getInstance().excluirItemPedidoSQLIte(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ItemPedidoRealmModel itemGradeMatriz = itensPedidoRealmDb.where().equalTo("codProduto", item.getCodProduto()).findFirst();

                    if (itemGradeMatriz != null) {
                        itemGradeMatriz.deleteFromRealm();
                    }
                }

                result.success(true);
            });
        }
    }


    /**
     * Builds the grid JSON off the main thread and hands it to Flutter in onPostExecute, which
     * runs on the main thread.
     */
    public class CriadorJsonGradeProdutosTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Created with the looper of the thread that constructs the task, so errors from the
         * background build are shown on that thread.
         */
        private final Handler handler = new Handler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                try (Realm realm = RealmUtils.getRealm()) {
                    return montarJsonProdutos(
                            produto.obterListaProdutosGradeVariacoes(),
                            realm);
                }

            } catch (Exception ex) {
                MetodosBaseActivity.ExibirRunableException(activityReference.get(), ex, handler);
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResultado) {
            try {
                if (jsonResultado == null) {
                    throw new ETryedExceptionSemSentry("Um erro na pesquisa dos produtos da grade aconteceu.");
                }

                jsonOriginal = jsonResultado;
                flutterChannel.invokeMethod("iniciarModuloGradeProduto", jsonOriginal.toString());

            } catch (Exception ex) {
                MetodosBaseActivity.ExibeExceptionAlert(activityReference.get(), ex);
            }
        }

        /**
         * The JSON sent to Flutter has the form {"json_dados": {"produto_principal", "grade",
         * "configuracao"}}.
         */
        private JSONObject montarJsonProdutos(List<Produto> produtos, Realm realm) throws Exception {
            JSONObject jsonGeral = new JSONObject();
            jsonGeral.put("produto_principal", obterJsonProdutoPrincipal());
            jsonGeral.put("grade", obterJsonDaGrade(produtos, realm));
            jsonGeral.put("configuracao", obterJsonConfiguracao());

            JSONObject json = new JSONObject();
            json.put("json_dados", jsonGeral);

            return json;
        }

        private JSONObject obterJsonDaGrade(List<Produto> produtos, Realm realm) throws Exception {
            // Clearing the list first means a rebuild no longer keeps track of items created by
            // earlier builds.
            listaItensCriadosNovos.clear();
            List<ItemPedido> itensPedidoTemp = ItemPedidoTempDAO.getInstance().ListarTodos();

            String descVariacao1 = "";
            String descVariacao2 = "";
            String descTipoGrade1 = "";
            String descTipoGrade2 = "";
            JSONArray variacoes1 = new JSONArray();
            JSONArray variacoes2 = new JSONArray();
            JSONArray jsonProdutos = new JSONArray();
            HashMap<String, String> mapVariacoes1 = new HashMap<>();
            HashMap<String, String> mapVariacoes2 = new HashMap<>();

            for (Produto produto : produtos) {
                // Each variant is priced with the price list of the order being edited.
                produto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());

                TipoGradeVariacao variacao = produto.obterTipoGradeVariacao1(realm);
                // descVariacao1 and descTipoGrade1 keep the last non-null value found, so a
                // product without a first variation takes the previous product's description. For
                // example, if product A has "P" and product B has no variation, then B is sent
                // with "P".
                int ordemVariacao1 = 1;
                if (variacao != null) {
                    descVariacao1 = variacao.getDescTipoGradeVariacao();
                    ordemVariacao1 = variacao.getOrdenacaoTipoGradeVariacao();

                    TipoGrade grade = produto.obterTipoGrade1(realm);
                    if (grade != null) {
                        descTipoGrade1 = grade.getDescTipoGrade();
                    }
                }
                // A variation that was found always overwrites its entry, so the last ordering
                // seen wins. Without a variation, the carried-over description (or "", if no
                // variation came before) is added with order 1, but only if it is not in the map
                // yet.
                if (variacao != null || !mapVariacoes1.containsKey(descVariacao1)) {
                    mapVariacoes1.put(descVariacao1, String.valueOf(ordemVariacao1));
                }

                TipoGradeVariacao variacao2 = produto.obterTipoGradeVariacao2(realm);
                int ordemVariacao2 = 1;
                if (variacao2 != null) {
                    descVariacao2 = variacao2.getDescTipoGradeVariacao();
                    ordemVariacao2 = variacao2.getOrdenacaoTipoGradeVariacao();

                    TipoGrade grade2 = produto.obterTipoGrade2(realm);
                    if (grade2 != null) {
                        descTipoGrade2 = grade2.getDescTipoGrade();
                    }
                }
                // Same rule as for the first variation, applied to the second grid type.
                if (variacao2 != null || !mapVariacoes2.containsKey(descVariacao2)) {
                    mapVariacoes2.put(descVariacao2, String.valueOf(ordemVariacao2));
                }


                ItemPedido itemPedido = null;
                // A linear search over all temporary items; if several items share the product
                // code, the last one wins.
                for (ItemPedido itemAtual : itensPedidoTemp) {
                    if (itemAtual.getCodProduto().equals(produto.getCodigo())) {
                        itemPedido = itemAtual;
                    }
                }

                // Item pedido temp ainda não existe
                double qtde = 0;
                double valorUnitarioDeTabela = 0;
                double valorUnitarioDeVenda = 0;
                double valorUnitarioComImpostos = 0;
                double percentualDescontoAcrescimo = 0;
                String dataHoraCadastro = "";

                // Criar item pedido novo
                if (itemPedido == null) {
                    // A variant without an item gets a new one at once, with quantity 0 in the
                    // JSON and an empty registration time. It is stored in Realm and in
                    // PedidoEmEdicao and remembered for a cancel.
                    ItemPedido itemPedidoGradeNovo = new CriacaoNovoItemPedidoRapido()
                            .setProduto(produto)
                            .setNumOpcaoPrefixado(0)
                            .setValorTravado(produto.getListaPrecoProduto().getPrecoTravado())
                            .setValorPreFixado(null)
                            .setRealm(realm)
                            .criarItemPedidoGradeMatriz();

                    valorUnitarioDeTabela = itemPedidoGradeNovo.getValorUnitarioDeTabela();
                    valorUnitarioDeVenda = itemPedidoGradeNovo.getValorUnitarioDeVenda();
                    valorUnitarioComImpostos = itemPedidoGradeNovo.getValorUnitarioComImpostos();

                    // A surcharge is sent as a negative percentage, so a 3% surcharge becomes
                    // -3.0. recalcularItemPedido reads the value back with the same convention.
                    percentualDescontoAcrescimo = itemPedidoGradeNovo.hasAcrescimo() ?
                            itemPedidoGradeNovo.getPercentualAcrescimo() * -1 : itemPedidoGradeNovo.getPercentualDesconto();

                    ItemPedidoRealmModel.converterESalvarItemPedidoNoRealmDB(realm, itemPedidoGradeNovo);
                    PedidoEmEdicao.getInstance().adicionarItemPedido(itemPedidoGradeNovo);
                    listaItensCriadosNovos.add(itemPedidoGradeNovo);

                // Item pedido já existe e possui valores
                } else {
                    qtde = itemPedido.getQuantidade();
                    valorUnitarioDeTabela = itemPedido.getValorUnitarioDeTabela();
                    valorUnitarioDeVenda = itemPedido.getValorUnitarioDeVenda();
                    valorUnitarioComImpostos = itemPedido.getValorUnitarioComImpostos();

                    percentualDescontoAcrescimo = itemPedido.hasAcrescimo() ?
                            itemPedido.getPercentualAcrescimo() * -1 : itemPedido.getPercentualDesconto();

                    // The existing registration time is sent so that a save in quick-order mode
                    // can write it back to the item.
                    dataHoraCadastro = Data.DateTimeToSqlLite(itemPedido.getDataHoraCadastro());
                }

                CtrlSaldoEstoque ctrlSaldoEstoque = CtrlSaldoEstoque.getInstance();
                // Available stock is sent for display alongside each variant.
                double qtdeEstoque = ctrlSaldoEstoque.obterEstoqueDisponivel(produto);

                JSONObject jsonProduto = new JSONObject();
                jsonProduto.put("codigo", produto.getCodigo());
                jsonProduto.put("descricao", produto.getDescricao());

                jsonProduto.put("desc_variacao_1", descVariacao1);
                jsonProduto.put("desc_variacao_2", descVariacao2);
                jsonProduto.put("valor_unitario_de_tabela", String.valueOf(valorUnitarioDeTabela));
                jsonProduto.put("valor_unitario_de_venda", String.valueOf(valorUnitarioDeVenda));
                jsonProduto.put("valor_unitario_com_impostos", String.valueOf(valorUnitarioComImpostos));
                jsonProduto.put("percentual_desconto", String.valueOf(percentualDescontoAcrescimo));
                jsonProduto.put("quantidade", String.valueOf(qtde));
                jsonProduto.put("data_hora_cadastro", dataHoraCadastro);

                jsonProduto.put("qtde_embalagem", String.valueOf(produto.getListaPrecoProduto().getQtdeEmbalagemOuUm()));
                jsonProduto.put("unidade", String.valueOf(produto.getListaPrecoProduto().getUnidade()));
                jsonProduto.put("qtde_estoque", String.valueOf(qtdeEstoque));
                jsonProduto.put("path_imagem", produto.getImgPath());
                jsonProduto.put("permite_venda_fracionada", produto.permiteVendaFracionada());

                jsonProdutos.put(jsonProduto);
            }

            // HashMap iteration order is not defined, so the entries can come out in any order;
            // the "ordem" value, a string, is what carries the order to Flutter.
            for (Map.Entry<String, String> variacao : mapVariacoes1.entrySet()) {
                JSONObject jsonVariacao = new JSONObject();
                jsonVariacao.put("descricao", variacao.getKey());
                jsonVariacao.put("ordem", variacao.getValue());

                variacoes1.put(jsonVariacao);
            }

            for (Map.Entry<String, String> variacao : mapVariacoes2.entrySet()) {
                JSONObject jsonVariacao = new JSONObject();
                jsonVariacao.put("descricao", variacao.getKey());
                jsonVariacao.put("ordem", variacao.getValue());

                variacoes2.put(jsonVariacao);
            }

            // The grid holds both grid-type names, the two variation lists and one entry per
            // variant product.
            JSONObject jsonMainGrade = new JSONObject();
            jsonMainGrade.put("descricao_tipo_grade_1", descTipoGrade1);
            jsonMainGrade.put("descricao_tipo_grade_2", descTipoGrade2);
            jsonMainGrade.put("variacoes_1", variacoes1);
            jsonMainGrade.put("variacoes_2", variacoes2);
            jsonMainGrade.put("produtos", jsonProdutos);

            return jsonMainGrade;
        }

        /**
         * Only identifies the product the grid was opened for; prices are sent per variant in the
         * grid itself.
         */
        private JSONObject obterJsonProdutoPrincipal() throws JSONException {
            JSONObject jsonProduto = new JSONObject();
            jsonProduto.put("codigo", produto.getCodigo());
            jsonProduto.put("descricao", produto.getDescricao());
            jsonProduto.put("path_imagem", produto.getImgPath());

            return jsonProduto;
        }

        /**
         * Flags for the Flutter grid, read from the client settings and the additional settings.
         */
        private JSONObject obterJsonConfiguracao() throws JSONException {
            JSONObject jsonConfig = new JSONObject();
            jsonConfig.put("incrementar_qtde_embalagem_ativo", Util.getClienteFennofen().isIncrementarQtdePorEmbalagem());
            jsonConfig.put("calculo_imposto_ativo", Util.getClienteFennofen().isCalcularImpostos());
            jsonConfig.put("exibir_foto_produto_na_grade", ConfiguracoesAdicionais.getInstance().isExibirFotoProdutoNaGradeMatriz());

            return jsonConfig;
        }

    }

}
