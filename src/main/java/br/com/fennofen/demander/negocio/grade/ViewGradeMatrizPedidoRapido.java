package br.com.fennofen.demander.negocio.grade;

import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grade view for a product row of the quick order: the items already in the order (Realm) that are
 * variations of the row's product, by principal product, one line each. Needs setProduto and
 * setPedidoRapidoHolder.
 */
public class ViewGradeMatrizPedidoRapido extends ViewGradeMatrizCustom {

    @Override
    protected boolean naoTemGradePorMatrizValida() {
        return produto == null || !produto.temGradePorMatrizValida();
    }

    /**
     * A recycled row starts with an empty, hidden grade table. The row has no quantity or price of
     * its own: they are chosen in the grid, which a tap on the row opens.
     */
    @Override
    protected void ajustarVisibilidadeDeCampos() {
        ViewUtils.ocultarView(pedidoRapidoHolder.painelQtdeAutoincremento);
        ViewUtils.ocultarView(pedidoRapidoHolder.painelPrecoQuantidade);
        ViewUtils.ocultarView(pedidoRapidoHolder.painelPreco);
        pedidoRapidoHolder.myTableLayoutGrade.removeAllViews();
        ViewUtils.ocultarView(pedidoRapidoHolder.layoutExpansivelGradeMatriz);
    }

    /**
     * The row's product is the principal of its variations, or is itself a variation of one.
     */
    @Override
    protected List<ItemPedido> obterListaItensDoPedido() throws Exception {
        String codProdutoPrincipal = Util.isEmpty(produto.getCodProdutoPrincipal()) ? produto.getCodigo() : produto.getCodProdutoPrincipal();

        List<ItemPedido> itensDaGrade = new ArrayList<>();
        for (ItemPedidoRealmModel itemRealm : ItemPedidoRealmModel.copiarTodos(realm)) {
            ItemPedido itemPedido = itemRealm.criarItemPedidoSqlite();
            if (itemPedido.getProduto() != null && codProdutoPrincipal.equals(itemPedido.getProduto().getCodProdutoPrincipal())) {
                itensDaGrade.add(itemPedido);
            }
        }
        return itensDaGrade;
    }

    @Override
    protected void montarLeiauteExpansivelGrade() throws Exception {
        if (obterListaItensDoPedido().isEmpty()) {
            return;
        }
        ViewUtils.exibirView(pedidoRapidoHolder.layoutExpansivelGradeMatriz);
        construirTabela();
    }
}
