/*
 * Blocks adding an item whose price-list table value is not positive, but only while the client
 * setting for listing products priced above zero is on.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class UcValidarProdutosComValorTabelaMaiorQueZero {

    private ItemPedido itemPedido;

    public UcValidarProdutosComValorTabelaMaiorQueZero setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception {

        if (!Util.getClienteFennofen().isSoListaProdutosValorMaiorZero()) {
            return;
        }

        // An item with no price list is let through.
        if (itemPedido.getListaPrecoProduto() == null) {
            return;
        }

        // Any table value of zero or below reaches the throw. The message inserts the item's code
        // and description into the string resource.
        if (itemPedido.getListaPrecoProduto().getValorTabela() > 0) {
            return;
        }

        throw new ETryedExceptionSemSentry(
                String.format(
                        RString.obter(R.string.o_produto_s_est_com_valor_de_tabela_zerado_produtos_com_valor_zerado_n_o_podem_ser_inclu_dos_no_pedido),
                        itemPedido.getCodigoAndDescricao()
                )
        );
    }
}
