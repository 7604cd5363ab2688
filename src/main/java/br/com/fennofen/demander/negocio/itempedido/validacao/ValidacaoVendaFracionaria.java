/*
 * Rejects a fractional quantity on an order item that does not allow fractional sale, throwing an
 * exception with a localized message that names the product.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.exceptions.VendaFracionariaException;

/**
 * Classe reponsável por validar se a quantidade de um item permite vemda fracionada
 */

public class ValidacaoVendaFracionaria {

    private ItemPedido itemPedido;

    public ValidacaoVendaFracionaria setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception{
        // quantity % 1 keeps only the fractional part, so 2.5 gives 0.5 and throws while 3.0 gives
        // 0 and passes. An item without a product is skipped, which also keeps getCodigoEDescricao
        // from being called on null.
        if (!itemPedido.permiteVendaFracionada() && itemPedido.getProduto() != null && itemPedido.getQuantidade() % 1 != 0) {
            String mensagem = String.format(RString.obter(R.string.produto_nao_permite_venda_fracionaria), itemPedido.getProduto().getCodigoEDescricao());
            String erro = String.format("O Produto não permite venda fracionada");
            throw new VendaFracionariaException(mensagem, erro);
        }
    }

}
