/*
 * Blocks selling an item whose unit sale price is zero or negative, unless the additional settings
 * allow products to be sold at zero value. The exception carries a localized message naming the
 * product and a fixed Portuguese error text.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.exceptions.ValorZeradoException;

public class ValidacaoValorUnitarioZerado {

    private ItemPedido itemPedido;

    public ValidacaoValorUnitarioZerado setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception{
        // Because the test is <= 0, negative prices are caught here too. With the setting on, a
        // price of 0 or even -1 passes.
        if (itemPedido.getValorUnitarioDeVenda() <= 0 && !ConfiguracoesAdicionais.getInstance().ativadaVendaDeProdutosComValorZerado()){
            String mensagem = String.format(RString.obter(R.string.defina_uma_valor_no_produto_x_antes_de_prosseguir), itemPedido.getProduto().getCodigoEDescricao());
            throw new ValorZeradoException(mensagem, "Não é permitida a venda com preço zerado.");
        }
    }

}
