/*
 * Fills reserved stock for an order by picking a strategy from the TipoEstoque of the order type.
 * For product-level stock with more than 10000 products, it uses the single-SQL strategy and
 * returns before loading any product list. Otherwise it loads the products through
 * UcBuscarProdutosDisponiveisParaEstoque and passes that list to each strategy whose stock-type
 * check is true. The branch code goes only to the branch strategy, and the order type goes to the
 * product and pronta entrega strategies.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.negocio.estoque.enums.TipoEstoque;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;

import java.util.List;

public class UcPopularEstoqueReservado {
    private String codFilial;
    private ConfigTipoPedido tipoPedido;
    private String uniqueIdPedido;

    public UcPopularEstoqueReservado setCodFilial(String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    public UcPopularEstoqueReservado setTipoPedido(ConfigTipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
        return this;
    }

    public UcPopularEstoqueReservado setUniqueIdPedido(String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    public void executar() {
        final TipoEstoque tipoEstoque = TipoEstoque.obter(tipoPedido);
        // The threshold is strict. With exactly 10000 products the list path runs, and with 10001
        // the single-SQL path runs.
        if (tipoEstoque.isEstoqueProduto() && ConfigGlobais.getInstance().obterQtdeProdutosParaEstoque() > 10000) {
            new UcPopularEstoqueReservadoDaEmpresaUmSql().executar(codFilial, uniqueIdPedido);
            return;
        }

        final List<ProdutoEstoque> produtos = new UcBuscarProdutosDisponiveisParaEstoque()
                .setTipoPedido(tipoPedido)
                .executar();

        // These are three separate ifs, not an else chain, so each type check that returns true
        // runs its strategy with the same product list.
        if (tipoEstoque.isEstoqueProduto()) {
            new UcPopularEstoqueReservadoDaEmpresa()
                    .setProdutosEstoque(produtos)
                    .setTipoPedido(tipoPedido)
                    .setUniqueIdPedido(uniqueIdPedido)
                    .executar();
        }

        if (tipoEstoque.isEstoqueFilial()) {
            new UcPopularEstoqueReservadoPorFilial()
                    .setProdutosEstoque(produtos)
                    .setCodFilial(codFilial)
                    .setUniqueIdPedido(uniqueIdPedido)
                    .executar();
        }

        if (tipoEstoque.isEstoqueProntaEntrega()) {
            new UcPopularEstoqueReservadoProntaEntrega()
                    .setProdutosEstoque(produtos)
                    .setTipoPedido(tipoPedido)
                    .setUniqueIdPedido(uniqueIdPedido)
                    .executar();
        }
    }
}
