/*
 * Re-checks which products of the order being edited are still available after a scenario change,
 * rebuilds the order's items from those products and tells the user which products were dropped.
 * onPreExecute shows a blocking progress dialog on the UI thread. doInBackground snapshots the
 * items held by the PedidoEmEdicao singleton, queries ProdutoDAO for their distinct codes and
 * filters out blocked products. It then replaces the items with fresh ones that carry over
 * quantity, notes, discounts and prices, and runs the item recalculation. Two fields hand state
 * from the background step to onPostExecute: the item snapshot and the available-product list,
 * where a null list suppresses the removal dialog.
 */
package br.com.fennofen.demander.negocio.pedido.validacao.alteracao_cenario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.itempedido.novo.CriacaoNovoItemPedidoRapido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalculoItensDoPedido;
import br.com.fennofen.demander.negocio.produto.CamposPesquisaProduto;
import br.com.fennofen.demander.negocio.produto.CtrlPoliticaRestricaoProduto;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VerificarProdutosTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used both for the progress dialog and for the result AlertDialog, so it has to be a context
     * that can show dialogs.
     */
    private final Context context;
    /**
     * Created in onPreExecute and closed in onPostExecute; it stays null if the task never reaches
     * onPreExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Snapshot written on the background thread and read in onPostExecute; AsyncTask makes writes
     * in doInBackground visible to onPostExecute.
     */
    private List<ItemPedido> itensDoPedidoAntesVerificacao;
    /**
     * Null means the check failed or never completed, which makes obterLinhasItensRemovidos return
     * nothing; an empty list means nothing is available.
     */
    private List<Produto> produtosDisponiveisAposAlteracao;

    public VerificarProdutosTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Not cancelable, so the user cannot interact with the order while its items are being
        // replaced.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(RString.obter(context, R.string.aguarde));
        progressDialog.setMessage(RString.obter(context, R.string.aguarde_verificando_produtos_pedido));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Exceptions are passed to MyException.capturarException rather than propagated, so
        // onPostExecute still runs and closes the progress dialog.
        try {
            verificarProdutosDisponiveis();
        } catch (Exception ex) {
            MyException.capturarException(ex);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        dismissProgressDialog();
        // Runs after the dialog is dismissed; it shows nothing when the fields were left null by a
        // failure.
        exibirDialogProdutosRemovidos();
    }

    private void dismissProgressDialog() {
        // Guards against a dialog that was never created or was already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void verificarProdutosDisponiveis() throws Exception {
        List<ItemPedido> itensDoPedido = copiaListaItensPedido();
        // Stored before any early return, so the removal dialog can always compare against the
        // items as they were.
        itensDoPedidoAntesVerificacao = itensDoPedido;

        if (itensDoPedido.isEmpty()) {
            // With no items there is nothing to remove, so the order is left untouched and no
            // dialog appears.
            produtosDisponiveisAposAlteracao = Collections.emptyList();
            return;
        }

        List<String> codigosProdutos = obterCodProdutosUnicos(itensDoPedido);

        // Items exist but none has a product code; the empty list makes every coded item count as
        // removed, but there are none, so no dialog appears.
        if (codigosProdutos.isEmpty()) {
            produtosDisponiveisAposAlteracao = Collections.emptyList();
            return;
        }

        // The query uses the current client, price list, segment and edit mode of the order, so
        // availability reflects the new scenario.
        CamposPesquisaProduto camposPesquisa = montarCamposPesquisaParaVerificacao();
        List<Produto> produtosConsultados = ProdutoDAO.getInstance()
                .listarParaEmissaoPedidoComCodProdutos(camposPesquisa, codigosProdutos);

        // A null result is treated as no products found, which leads to every item being removed
        // below.
        if (produtosConsultados == null) {
            produtosConsultados = Collections.emptyList();
        }

        // Called before the isProdutoBloqueado filter so the blocked state of the queried products
        // is loaded first.
        CtrlPoliticaRestricaoProduto.carregarProdutosBloqueados(produtosConsultados);

        List<Produto> produtosDisponiveis = new ArrayList<>();

        for (Produto produto : produtosConsultados) {
            // For example, if A and B come back and B is blocked, only A stays available and B is
            // reported as removed.
            if (produto != null && !produto.isProdutoBloqueado()) {
                produtosDisponiveis.add(produto);
            }
        }

        // This is assigned before the substitution, so the removal dialog still reflects the
        // queried availability if recalculation later throws.
        produtosDisponiveisAposAlteracao = produtosDisponiveis;
        substituirItensPedidoPorItensCriadosDosProdutosDisponiveis(itensDoPedido, produtosDisponiveis);
        // Recalculation runs even when substitution failed, because substituirItens... catches its
        // own exceptions.
        new RecalculoItensDoPedido().recarregarLPP(true).executar();
    }

    private List<ItemPedido> copiaListaItensPedido() {
        // Copied so later replacement of the singleton's list does not alter the snapshot used by
        // the removal dialog.
        List<ItemPedido> itensDoPedido = PedidoEmEdicao.getInstance().getItensDoPedido();

        if (itensDoPedido != null) {
            return new ArrayList<>(itensDoPedido);
        }

        return new ArrayList<>();
    }

    /**
     * Keeps first-seen order and drops blanks; for codes A, B, A, "" it returns [A, B].
     */
    private List<String> obterCodProdutosUnicos(List<ItemPedido> itensDoPedido) {
        List<String> codigosProdutos = new ArrayList<>();

        for (ItemPedido item : itensDoPedido) {
            if (!Util.isNotEmpty(item.getCodProduto()) || codigosProdutos.contains(item.getCodProduto())) {
                continue;
            }

            codigosProdutos.add(item.getCodProduto());
        }

        return codigosProdutos;
    }

    private CamposPesquisaProduto montarCamposPesquisaParaVerificacao() {
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        CamposPesquisaProduto camposPesquisa = new CamposPesquisaProduto();

        camposPesquisa.setCliente(pedidoEmEdicao.getCliente());
        camposPesquisa.setPedido(pedidoEmEdicao.getPedidoOriginal());
        camposPesquisa.setCodListaPreco(pedidoEmEdicao.getCodListaPreco());
        camposPesquisa.setModoEdicaoPedido(pedidoEmEdicao.isEdicaoBloqueada());
        camposPesquisa.setEstoqueCliente(false);
        camposPesquisa.setConfiguracaoDeFiltro(ProdutoDAO.FILTRO_PADRAO);
        camposPesquisa.setSegmento(pedidoEmEdicao.getCodSegmento());

        return camposPesquisa;
    }

    /**
     * Items are rebuilt from scratch, one per distinct available code, rather than edited in
     * place; several old items with the same code collapse into one.
     */
    private void substituirItensPedidoPorItensCriadosDosProdutosDisponiveis(List<ItemPedido> itensAnteriores,
                                                                            List<Produto> produtosDisponiveis) {
        if (produtosDisponiveis == null || produtosDisponiveis.isEmpty()) {
            // Every product was lost, so the order is emptied.
            PedidoEmEdicao.getInstance().setItensDoPedido(new ArrayList<>());
            return;
        }

        Map<String, Double> quantidadesPorCodProduto = obterQuantidadePorCodProduto(itensAnteriores);
        Map<String, ItemPedido> itemAnteriorPorCodProduto = obterPrimeiroItemAntigoPorCodProduto(itensAnteriores);
        Map<String, Produto> produtosDisponiveisPorCodigo = obterProdutoDisponivelPorCodigo(produtosDisponiveis);
        List<String> codigosProdutosEmOrdemDeInsercao = obterCodigosEmOrdemDeInsercao(itensAnteriores);

        // The Realm is closed when the block ends, after all items have been created with it.
        try (Realm realm = RealmUtils.getRealm()) {
            List<ItemPedido> itensCriados = new ArrayList<>();

            for (String codigoProduto : codigosProdutosEmOrdemDeInsercao) {
                Produto produtoDisponivel = produtosDisponiveisPorCodigo.get(codigoProduto);

                // Codes from the old items that are no longer available are skipped, which is how
                // products leave the order.
                if (produtoDisponivel == null) {
                    continue;
                }

                ItemPedido itemCriado = criarItemPedidoDoProdutoDisponivel(
                        produtoDisponivel,
                        quantidadesPorCodProduto,
                        itemAnteriorPorCodProduto.get(produtoDisponivel.getCodigo()),
                        realm
                );

                // A null item means the product had no price-list entry and is left out.
                if (itemCriado != null) {
                    itensCriados.add(itemCriado);
                }
            }

            // The singleton's items are replaced only after the loop completes, so a failure
            // midway leaves the previous items in place.
            PedidoEmEdicao.getInstance().setItensDoPedido(itensCriados);
        } catch (Exception ex) {
            MyException.capturarException(ex);
            // Nulling the list suppresses the removal dialog, since the order was not actually
            // changed.
            produtosDisponiveisAposAlteracao = null;
        }
    }

    /**
     * Only the first item per code is kept as the template whose notes, discounts and prices are
     * copied to the new item.
     */
    private Map<String, ItemPedido> obterPrimeiroItemAntigoPorCodProduto(List<ItemPedido> itensDoPedido) {
        Map<String, ItemPedido> primeiroItemPorCodProduto = new HashMap<>();

        for (ItemPedido item : itensDoPedido) {
            if (!Util.isNotEmpty(item.getCodProduto()) || primeiroItemPorCodProduto.containsKey(item.getCodProduto())) {
                continue;
            }

            primeiroItemPorCodProduto.put(item.getCodProduto(), item);
        }

        return primeiroItemPorCodProduto;
    }

    /**
     * If two products share a code, the later one wins.
     */
    private Map<String, Produto> obterProdutoDisponivelPorCodigo(List<Produto> produtosDisponiveis) {
        Map<String, Produto> produtosPorCodigo = new HashMap<>();

        for (Produto produto : produtosDisponiveis) {
            if (produto == null || !Util.isNotEmpty(produto.getCodigo())) {
                continue;
            }

            produtosPorCodigo.put(produto.getCodigo(), produto);
        }

        return produtosPorCodigo;
    }

    private List<String> obterCodigosEmOrdemDeInsercao(List<ItemPedido> itensAnteriores) {
        Set<String> codigosEmOrdem = new LinkedHashSet<>();

        for (ItemPedido item : itensAnteriores) {
            if (!Util.isNotEmpty(item.getCodProduto())) {
                continue;
            }

            codigosEmOrdem.add(item.getCodProduto());
        }

        return new ArrayList<>(codigosEmOrdem);
    }

    /**
     * Quantities of repeated codes are summed; items A=2 and A=3 become one new item with quantity
     * 5.
     */
    private Map<String, Double> obterQuantidadePorCodProduto(List<ItemPedido> itensDoPedido) {
        Map<String, Double> quantidadePorCodProduto = new HashMap<>();

        for (ItemPedido item : itensDoPedido) {
            if (Util.isEmpty(item.getCodProduto())) {
                continue;
            }

            double quantidadeAtual = quantidadePorCodProduto.getOrDefault(item.getCodProduto(), 0d);
            quantidadePorCodProduto.put(item.getCodProduto(), quantidadeAtual + item.getQuantidade());
        }

        return quantidadePorCodProduto;
    }

    private ItemPedido criarItemPedidoDoProdutoDisponivel(Produto produto,
                                                          Map<String, Double> quantidadesPorCodProduto,
                                                          ItemPedido itemAnterior,
                                                          Realm realm) throws Exception {
        // Without a price-list entry no item can be priced, so the product is dropped.
        if (produto.getListaPrecoProduto() == null) {
            return null;
        }

        // A null locked price is treated as 0.
        double valorUnitarioTabela = produto.getListaPrecoProduto().getPrecoTravado() != null
                ? produto.getListaPrecoProduto().getPrecoTravado()
                : 0d;
        // One less than the previous item's option, floored at 0: 3 gives 2, 0 gives 0; without a
        // previous item it is 0.
        int numOpcaoPrefixado = itemAnterior != null ? Math.max(0, itemAnterior.getNumOpcaoPrecoPreFixado() - 1) : 0;

        ItemPedido novoItem = new CriacaoNovoItemPedidoRapido()
                .setProduto(produto)
                .setNumOpcaoPrefixado(numOpcaoPrefixado)
                .setValorTravado(valorUnitarioTabela)
                .setValorPreFixado(null)
                .setRealm(realm)
                .executar();

        // The default from qtdePadraoItem is evaluated eagerly but used only when the code has no
        // summed quantity.
        novoItem.setQuantidade(quantidadesPorCodProduto.getOrDefault(produto.getCodigo(), qtdePadraoItem(novoItem)));

        if (itemAnterior != null) {
            aplicarDadosDoItemAnterior(novoItem, itemAnterior);
        }

        return novoItem;
    }

    /**
     * Falls back to the package quantity, or 1 when that is not positive; a package of 12 gives
     * 12.
     */
    private static double qtdePadraoItem(ItemPedido itemPedido) {
        if (itemPedido.getQtdeEmbalagem() > 0d) {
            return itemPedido.getQtdeEmbalagem();
        }

        return 1d;
    }

    private void aplicarDadosDoItemAnterior(ItemPedido novoItem, ItemPedido itemAnterior) {
        // A blank observation becomes an empty string instead of being left as the builder set it.
        novoItem.setObservacao(Util.isNotEmpty(itemAnterior.getObservacao()) ? itemAnterior.getObservacao() : "");

        if (Util.isNotEmpty(itemAnterior.getCodListaPreco())) {
            novoItem.setCodListaPreco(itemAnterior.getCodListaPreco());
        }

        if (itemAnterior.getJsonDescontosAcrescimos() != null) {
            novoItem.setJsonDescontosAcrescimos(itemAnterior.getJsonDescontosAcrescimos());
        }

        if (itemAnterior.getJsonCamposAuxiliares() != null) {
            novoItem.setJsonCamposAuxiliares(itemAnterior.getJsonCamposAuxiliares());
        }

        // Order matters: redespacho and discounts are copied before the sale price, and the option
        // number set last overrides the value derived for the builder.
        preencherValorUnitarioRedespacho(novoItem, itemAnterior);
        aplicarValorAcrescimoDescontoDoItemAnterior(novoItem, itemAnterior);
        aplicarValorUnitarioDeVendaDoItemAnterior(novoItem, itemAnterior);
        novoItem.setNumOpcaoPrecoPreFixado(itemAnterior.getNumOpcaoPrecoPreFixado());
    }

    private void aplicarValorAcrescimoDescontoDoItemAnterior(ItemPedido novoItem, ItemPedido itemAnterior) {
        novoItem.setPercentualDesconto(itemAnterior.getPercentualDesconto());
        novoItem.setPercentualAcrescimo(itemAnterior.getPercentualAcrescimo());
        novoItem.setDescontoManual(itemAnterior.getDescontoManual());
        novoItem.setAcrescimoDesconto(itemAnterior.getAcrescimoDesconto());
        novoItem.setValorDescontoUnitario(itemAnterior.getValorDescontoUnitario());
        novoItem.setValorAcrescimoUnitario(itemAnterior.getValorAcrescimoUnitario());
    }

    private void aplicarValorUnitarioDeVendaDoItemAnterior(ItemPedido novoItem, ItemPedido itemAnterior) {
        // When neither the old nor the new item has a table price, no price can be derived, so the
        // old sale price is kept as is.
        if (itemAnterior.getValorUnitarioDeTabela() == 0d && novoItem.getValorUnitarioDeTabela() == 0d) {
            novoItem.setValorUnitarioDeVenda(itemAnterior.getValorUnitarioDeVenda());
            return;
        }

        // The sale price is rebuilt from the new table price and only the old discount percentage;
        // the sign is flipped, so a 10% discount is passed as -10.
        novoItem.setValorUnitarioDeVenda(Calculo.somarOuSubtrairPercentual(
                novoItem.getValorUnitarioDeTabela(),
                itemAnterior.getPercentualDesconto() * -1d
        ));
    }

    private void preencherValorUnitarioRedespacho(ItemPedido novoItem, ItemPedido itemAnterior) {
        // Items keep the builder's redespacho value when the order does not use redespacho.
        if (!PedidoEmEdicao.getInstance().utilizaRedespacho()) {
            return;
        }

        novoItem.setValorUnitarioRedespacho(
                obterValorRedespachoParaItem(novoItem, itemAnterior.getValorUnitarioRedespacho())
        );
    }

    /**
     * Prefers a positive redespacho value from the new item's price list; otherwise the previous
     * item's value is used, for example 0 in the list with 4.5 before gives 4.5.
     */
    private double obterValorRedespachoParaItem(ItemPedido item, double fallback) {
        if (item.getProduto() != null && item.getProduto().getListaPrecoProduto() != null) {
            double valorListaPreco = item.getProduto().getListaPrecoProduto().getValorUnitarioRedespacho();
            if (valorListaPreco > 0d) {
                return valorListaPreco;
            }
        }

        return fallback;
    }

    private void exibirDialogProdutosRemovidos() {
        List<String> linhas = obterLinhasItensRemovidos();

        // No dialog is shown when nothing was removed or when the check failed.
        if (linhas.isEmpty()) {
            return;
        }

        String titulo = RString.obter(context, R.string.produtos_removidos_pedido_titulo);
        String mensagem = RString.obter(
                context,
                R.string.produtos_removidos_pedido_mensagem,
                String.join("\n", linhas)
        );

        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private List<String> obterLinhasItensRemovidos() {
        // Either field being null marks an incomplete or failed check, in which case nothing is
        // reported.
        if (itensDoPedidoAntesVerificacao == null || produtosDisponiveisAposAlteracao == null) {
            return Collections.emptyList();
        }

        Set<String> codigosProdutosDisponiveis = obterCodigosProdutos(produtosDisponiveisAposAlteracao);
        Set<String> codigosJaAdicionados = new HashSet<>();
        List<String> linhas = new ArrayList<>();

        for (ItemPedido item : itensDoPedidoAntesVerificacao) {
            String codigoProduto = item.getCodProduto();

            // Each removed code is listed once, in the order it first appeared in the snapshot.
            if (Util.isEmpty(codigoProduto) || codigosProdutosDisponiveis.contains(codigoProduto) || codigosJaAdicionados
                    .contains(codigoProduto)) {
                continue;
            }

            codigosJaAdicionados.add(codigoProduto);
            // Each line reads "code - description", for example "A1 - Widget".
            linhas.add(codigoProduto + " - " + obterDescricaoItemPedido(item));
        }

        return linhas;
    }

    /**
     * The list passed here has already been filtered to non-null products.
     */
    private static Set<String> obterCodigosProdutos(List<Produto> produtos) {
        Set<String> codigos = new HashSet<>();

        for (Produto produto : produtos) {
            codigos.add(produto.getCodigo());
        }

        return codigos;
    }

    private static String obterDescricaoItemPedido(ItemPedido item) {
        if (item.getProduto() != null && Util.isNotEmpty(item.getProduto().getDescricao())) {
            return item.getProduto().getDescricao();
        }

        // Without a description the code is shown twice, such as "A1 - A1".
        return item.getCodProduto();
    }
}
