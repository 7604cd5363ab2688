/*
 * Holds a sold quantity outside the client's usual range, with its bounds and product, and formats
 * the message lazily from these fields. The range text is public so the combined exception can
 * show it.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EQtdeForaDaMediaDeCompraDoCliente extends ETryedExceptionSemSentry {
    private final double quantidadeMinima;
    private final double quantidadeMaxima;
    private final double quantidadeVendida;
    private final Produto produto;

    public EQtdeForaDaMediaDeCompraDoCliente(Produto produto, double quantidadeMinima, double quantidadeMaxima, double quantidadeVendida) {
        super("");
        this.quantidadeMinima = quantidadeMinima;
        this.quantidadeMaxima = quantidadeMaxima;
        this.quantidadeVendida = quantidadeVendida;
        this.produto = produto;
    }

    @Override
    public String getMessage() {
        // The format is filled in this order: product label, the sold quantity passed as a raw
        // double, the range text, and the packaging unit description.
        return String.format(RString.obter(R.string.o_produto_s_est_com_a_quantidade_de_venda_fora_da_m_dia_de_compra_do_cliente_considerando_a_toler_ncia_que_de_s_s),
                produto.getCodigoEDescricao(),
                quantidadeVendida,
                obterDescricaoMinMax(),
                produto.obterDescricaoUnidadeEmbalagem()
        );
    }

    /**
     * The bounds go in as raw doubles through %s, so they print with Double.toString and not
     * through Formatacao. For example, 5 and 12.5 give "Entre 5.0 e 12.5".
     */
    public String obterDescricaoMinMax() {
        return String.format("Entre %s e %s",
                quantidadeMinima,
                quantidadeMaxima
        );
    }
}
