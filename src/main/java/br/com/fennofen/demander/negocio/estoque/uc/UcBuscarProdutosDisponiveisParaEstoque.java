/*
 * Chooses the products that get a stock calculation, based on the stock type of the order type.
 * For pronta entrega, only the codes linked to the logged-in seller through
 * EstoqueTipoPedidoVendedorDAO are listed. In every other case ProdutoEstoqueDAO lists all
 * products.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.sqlite.DAO.EstoqueTipoPedidoVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.estoque.dao.ProdutoEstoqueDAO;
import br.com.fennofen.demander.negocio.estoque.enums.TipoEstoque;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;

import java.util.List;

public class UcBuscarProdutosDisponiveisParaEstoque {
    private ConfigTipoPedido tipoPedido;

    public UcBuscarProdutosDisponiveisParaEstoque setTipoPedido(ConfigTipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
        return this;
    }

    public List<ProdutoEstoque> executar() {
        // With a null tipoPedido the condition is false whatever TipoEstoque.obter returns, so the
        // full listing is used.
        if (TipoEstoque.obter(tipoPedido).isEstoqueProntaEntrega() && tipoPedido != null) {
            // This branch needs a logged-in seller, because that seller's code selects the product
            // codes.
            final String codigoVendedor = Util.getVendedorLogado().getCodigo();
            final List<String> codProdutos = EstoqueTipoPedidoVendedorDAO.getInstance().obterCodProdutosByVendedor(codigoVendedor);
            return ProdutoEstoqueDAO.getInstance().listar(codProdutos);
        }
        else {
            return ProdutoEstoqueDAO.getInstance().listar();
        }
    }
}
