/*
 * Merges a price exception and a quantity exception into one message. The product label comes only
 * from the price exception, so the product held by the quantity exception never appears.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EQtdeEValorForaDaMediaDeCompraDoCliente extends ETryedExceptionSemSentry {
    private final EPrecoForaDaMediaDeCompraDoCliente ePrecoFora;
    private final EQtdeForaDaMediaDeCompraDoCliente eQtdeFora;

    public EQtdeEValorForaDaMediaDeCompraDoCliente(EPrecoForaDaMediaDeCompraDoCliente ePrecoFora, EQtdeForaDaMediaDeCompraDoCliente eQtdeFora) {
        super("");
        this.ePrecoFora = ePrecoFora;
        this.eQtdeFora = eQtdeFora;
    }

    @Override
    public String getMessage() {
        // Only the two min/max range texts go into the message. Neither the actual sale price nor
        // the sold quantity is shown, unlike the separate exceptions.
        return String.format(
                RString.obter(R.string.o_produto_s_est_com_o_valor_e_a_quantidade_de_venda_fora_da_m_dia_praticada_com_o_cliente_que_valor_s_quantidade_s),
                ePrecoFora.codigoEDescricaoProduto(),
                ePrecoFora.obterDescricaoMinMax(),
                eQtdeFora.obterDescricaoMinMax()
        );
    }
}
