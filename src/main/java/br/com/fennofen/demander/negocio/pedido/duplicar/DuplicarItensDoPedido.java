package br.com.fennofen.demander.negocio.pedido.duplicar;

import android.content.Context;

import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoGradeTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Enum.ComportamentoDuplicarPedido;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.itempedido.novo.CriacaoNovoItemPedidoRapido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the items of the original order into the duplicate being edited (PedidoEmEdicao's items,
 * and the grades of grade products), leaving out products that are no longer active or no longer
 * in the duplicate's price list. Depending on the client setting an item keeps its original values
 * or is created again with today's prices and the original quantity.
 */
public class DuplicarItensDoPedido {
    private Context context;
    private Pedido pedidoNovo;
    private Pedido pedidoOriginal;

    public DuplicarItensDoPedido setContext(Context context) {
        this.context = context;
        return this;
    }

    public DuplicarItensDoPedido setPedidoNovo(Pedido pedidoNovo) {
        this.pedidoNovo = pedidoNovo;
        return this;
    }

    public DuplicarItensDoPedido setPedidoOriginal(Pedido pedidoOriginal) {
        this.pedidoOriginal = pedidoOriginal;
        return this;
    }

    public void executar() throws Exception {
        boolean manterValoresOriginais = ConfiguracoesAdicionais.getComportamentoDuplicarPedido() == ComportamentoDuplicarPedido.VALORES_ORIGINAIS;

        List<ItemPedido> itensDuplicados = new ArrayList<>();
        List<ItemPedido> itensOriginaisDuplicados = new ArrayList<>();
        for (ItemPedido itemOriginal : pedidoOriginal.getItensPedido()) {
            Produto produto = ProdutoDAO.getInstance().FindOneByCodigo(itemOriginal.getCodProduto());
            if (produto == null || !Boolean.TRUE.equals(produto.getAtivo())) {
                continue;
            }
            produto.setCodListaPreco(pedidoNovo.getCodListaPreco());
            if (produto.getListaPrecoProduto() == null) {
                continue;
            }

            ItemPedido itemNovo = manterValoresOriginais
                    ? copiarItem(itemOriginal)
                    : criarItemComValoresAtualizados(produto, itemOriginal);
            itemNovo.setUniqueIDPedido(pedidoNovo.getUniqueID());
            itemNovo.setPrecisaExportar(true);
            itemNovo.setDataHoraCadastro(Data.Agora());

            itensDuplicados.add(itemNovo);
            itensOriginaisDuplicados.add(itemOriginal);
        }

        PedidoEmEdicao.getInstance().setItensDoPedido(itensDuplicados);
        ItemPedidoGradeTempDAO.getInstance().copiaItemPedidoGradeParaItemPedidoGradeTemp(itensOriginaisDuplicados, pedidoNovo.getUniqueID());
        pedidoNovo.setQtdeItens(itensDuplicados.size());
    }

    /**
     * Every value of the item, as a new item: no unique id, nothing invoiced or cancelled.
     */
    private ItemPedido copiarItem(ItemPedido itemOriginal) {
        ItemPedido itemNovo = itemOriginal.criarItemPedidoRealm(0).criarItemPedidoSqlite();
        itemNovo.setUniqueId(null);
        itemNovo.setQtdeCancelado(0);
        itemNovo.setQtdeFaturado(0);
        return itemNovo;
    }

    /**
     * Today's prices for the original quantity and pre-fixed option (one-based on the item, 0 for
     * none), with the item's notes.
     */
    private ItemPedido criarItemComValoresAtualizados(Produto produto, ItemPedido itemOriginal) throws Exception {
        ItemPedido itemNovo = new CriacaoNovoItemPedidoRapido()
                .setProduto(produto)
                .setNumOpcaoPrefixado(Math.max(0, itemOriginal.getNumOpcaoPrecoPreFixado() - 1))
                .setValorTravado(produto.getListaPrecoProduto().getPrecoTravado())
                .setValorPreFixado(null)
                .executar();
        itemNovo.setQuantidade(itemOriginal.getQuantidade());
        itemNovo.setObservacao(itemOriginal.getObservacao());
        itemNovo.setJsonCamposAuxiliares(itemOriginal.getJsonCamposAuxiliares());

        itemNovo.setValorUnitarioSemRateioDesconto(itemNovo.getValorUnitarioDeVenda());
        itemNovo.calcularESetarDescontos();
        itemNovo.calcularESetar_ValorUnitarioETotaisDosProdutos();
        return itemNovo;
    }
}
