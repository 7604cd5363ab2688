/*
 * Rejects an order item whose applied increase percentage exceeds the item's allowed maximum plus
 * the client tolerance, when increase validation is enabled. It throws
 * AcrescimoMaximoItemPedidoException with a full message and a short summary.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.exceptions.AcrescimoMaximoItemPedidoException;
import br.com.fennofen.framework.util.Formatacao;

import java.math.BigDecimal;

public class ValidacaoAcrescimoMaximoItemPedido {

    private ItemPedido itemPedido;

    public ValidacaoAcrescimoMaximoItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception {
        if (!ConfiguracoesAdicionais.getInstance().isHabilitadaValidacaoAcrescimo()) {
            return;
        }

        double percAcrescimoMaximo = itemPedido.obterPercAcrescimoMaximoPermitido();
        // A negative maximum from the item skips the check entirely.
        if (percAcrescimoMaximo < 0) {
            return;
        }

        // All three percentages are rounded to five decimals as BigDecimal, so the comparison
        // works on those rounded values rather than on raw doubles.
        BigDecimal percAcrescimoAplicado = Calculo.arredondarB(itemPedido.getPercentualAcrescimo(), 5);
        BigDecimal percAcrescimoPermitido = Calculo.arredondarB(percAcrescimoMaximo, 5);
        BigDecimal percToleranciaCliente = Calculo.arredondarB(ConfiguracoesAdicionais.getInstance().obterPercToleranciaMaximoDeDescontoDoCliente(), 5);

        BigDecimal percMaximoComTolerancia = percAcrescimoPermitido.add(percToleranciaCliente);
        // Only a strictly greater value fails. With a maximum of 10 and a tolerance of 2 the limit
        // is 12, so 12 passes and 12.5 throws, and both messages show 12.
        if (percAcrescimoAplicado.compareTo(percMaximoComTolerancia) > 0) {
            String msg = String.format(RString.obter(R.string.percentual_acrescimo_maximo_produto_x), itemPedido.getCodigoAndDescricao(), Formatacao.FormatarPercentual(percMaximoComTolerancia.doubleValue()));
            String msgResumo = String.format(RString.obter(R.string.acr_scimo_m_ximo_permitido_s), Formatacao.FormatarPercentual(percMaximoComTolerancia.doubleValue()));
            throw new AcrescimoMaximoItemPedidoException(msg, msgResumo);
        }
    }

}
