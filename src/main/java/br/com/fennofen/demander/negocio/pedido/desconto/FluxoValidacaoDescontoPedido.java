package br.com.fennofen.demander.negocio.pedido.desconto;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.DescontoValorPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.BooleanUtil;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.use_case.UcPrecisaValidarHierarquiaLiberacaoDesconto;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

/**
 * Checks the discount of the whole order against its limit, when the client validates the maximum
 * discount per order. The limit follows the same precedence as the item's: the customer's own
 * discount (with tolerance and commercial agreement), else the discount band of the order value,
 * else the client's maximum per order plus the customer's commercial agreement. A discount within
 * the client's tolerance always passes, and a seller whose release hierarchy validates discounts
 * is left to that hierarchy.
 */
public class FluxoValidacaoDescontoPedido {
    private static final int CASAS_DECIMAIS = 2;

    private Pedido pedido;
    private double percentualDesconto;

    public FluxoValidacaoDescontoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public FluxoValidacaoDescontoPedido setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
        return this;
    }

    public void executar() throws Exception {
        if (percentualDesconto <= ConfiguracoesAdicionais.getInstance().obterPercToleranciaMaximoDeDescontoDoCliente()) {
            return;
        }

        if (!Util.getClienteFennofen().isValidacaoDescontoMaximoPedido_DescontoMaximoPedido()
                && !Util.getClienteFennofen().isValidacaoDescontoMaximoPedido_Ambos()) {
            return;
        }

        if (new UcPrecisaValidarHierarquiaLiberacaoDesconto()
                .setConfigTipoPedido(pedido.getConfigTipoPedido())
                .setVendedor(Util.getVendedorLogado())
                .executar()) {
            return;
        }

        Cliente cliente = pedido.getCliente();
        double percentualMaximo;
        int idMensagemLimite;
        if (cliente != null && cliente.existeDescontoConfigurado()) {
            percentualMaximo = cliente.getPercDescontoComToleranciaEAcordoComercial();
            idMensagemLimite = R.string.o_desconto_maximo_para_clientes_pemitido_e_s;
        } else if (DescontoValorPedido.existeRegistroNaTabela()) {
            percentualMaximo = DescontoValorPedido.getPercentualMaximoComToleranciaEAcordoComercial(pedido.getValorProdutosSemDescAcres());
            idMensagemLimite = R.string.o_desconto_maximo_por_valor_do_pedido_e_s;
        } else {
            percentualMaximo = Util.getClienteFennofen().getPercentualDescontoMaximoPorPedido()
                    + (cliente == null ? 0 : cliente.getPercAcordoComercial());
            idMensagemLimite = R.string.o_desconto_maximo_permitido_e_s;
        }

        if (BooleanUtil.compararDoubleMaiorQue(percentualDesconto, percentualMaximo, CASAS_DECIMAIS)) {
            throw new ETryedExceptionSemSentry(String.format("O desconto de %s aplicado no pedido está acima do permitido. %s",
                    Formatacao.FormatarPercentual(percentualDesconto),
                    String.format(RString.obter(idMensagemLimite), Formatacao.FormatarPercentual(percentualMaximo))));
        }
    }
}
