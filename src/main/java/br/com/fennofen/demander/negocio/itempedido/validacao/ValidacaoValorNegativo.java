/*
 * Rejects an order item whose discounted product total and total with taxes are both below zero.
 * The exception carries a localized message that names the product by code and description, plus a
 * fixed Portuguese error text. setItemPedido must be called before executar.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.exceptions.ValorNegativoException;

public class ValidacaoValorNegativo {

    private ItemPedido itemPedido;

    public ValidacaoValorNegativo setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception{
        // A negative value in only one of the two totals passes, so totals of -5 and 10 do not
        // throw.
        if (itemPedido.getValorTotalProdutosComDescontoRateado() < 0 && itemPedido.getValorTotalComImpostos() < 0){
            String mensagem = String.format(RString.obter(R.string.nao_permitida_venda_valor_negativo_defina_um_valor_no_produto_x_antes_de_prosseguir), itemPedido.getProduto().getCodigoEDescricao());
            String erro = String.format("O produto não pode ser vendido com valor negativo");
            throw new ValorNegativoException(mensagem, erro);
        }
    }

}
