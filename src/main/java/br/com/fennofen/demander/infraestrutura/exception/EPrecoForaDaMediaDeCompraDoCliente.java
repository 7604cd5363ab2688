/*
 * Holds a product's sale price together with the minimum and maximum the client usually pays, and
 * builds the message only when getMessage is called. The parent gets an empty string. The range
 * text and the product label are public so that the combined price-and-quantity exception can
 * reuse them.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EPrecoForaDaMediaDeCompraDoCliente extends ETryedExceptionSemSentry {
    private double valorMinimo;
    private double valorMaximo;
    private double valorVenda;
    private Produto produto;

    public EPrecoForaDaMediaDeCompraDoCliente(Produto produto, double valorMinimo, double valorMaximo, double valorVenda) {
        // The empty text is a placeholder because getMessage is overridden and builds the real
        // message from the stored fields.
        super("");
        this.valorMinimo = valorMinimo;
        this.valorMaximo = valorMaximo;
        this.valorVenda = valorVenda;
        this.produto = produto;
    }

    @Override
    public String getMessage() {
        // The resource format is filled in this order: product code and description, the sale
        // price, the range text, and the packaging unit description.
        return String.format(RString.obter(R.string.o_produto_s_est_com_o_preco_fora_da_media_praticada_com_o_cliente),
                produto.getCodigoEDescricao(),
                Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorVenda),
                obterDescricaoMinMax(),
                produto.obterDescricaoUnidadeEmbalagem()
        );
    }

    /**
     * Both bounds use the company's currency formatting, so the decimal places follow the
     * company's setting rather than a fixed count.
     */
    public String obterDescricaoMinMax() {
        return String.format("Entre %s e %s",
                Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorMinimo),
                Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorMaximo)
        );
    }

    public String codigoEDescricaoProduto() {
        return produto.getCodigoEDescricao();
    }
}
