/*
 * Checks the order's maximum discount percentage against the highest percentage configured in the
 * logged-in seller's release hierarchy. UcPrecisaValidarHierarquiaLiberacaoDesconto decides from
 * the order type and the seller whether the check applies. setPedido must be called first, because
 * executar reads the order's type right away.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.HierarquiaLiberacaoDetalhe;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.BooleanUtil;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.use_case.UcPrecisaValidarHierarquiaLiberacaoDesconto;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

public class ValidacaoDescontoMaximoHierarquiaLiberacao {

    private Pedido pedido;

    public ValidacaoDescontoMaximoHierarquiaLiberacao setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public void executar() throws Exception {
        boolean consideraHisterquia = new UcPrecisaValidarHierarquiaLiberacaoDesconto()
                .setConfigTipoPedido(pedido.getConfigTipoPedido())
                .setVendedor(Util.getVendedorLogado())
                .executar();
        if (consideraHisterquia) {
            String codigoHierarquiaLiberacao = Util.getVendedorLogado().getCodHierarquiaLiberacaoPedido();
            // This looks up the hierarchy detail that holds the configured maximum percentage,
            // found through the seller's hierarchy code.
            HierarquiaLiberacaoDetalhe objComPercentualMaximoConfigurado = HierarquiaLiberacaoDetalhe.obterObjComPercMaximoConfigurado(codigoHierarquiaLiberacao);
            // When the hierarchy applies but no such detail exists, the order is rejected
            // outright, whatever its discount.
            if (objComPercentualMaximoConfigurado == null) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.nenhum_detalhe_liberacao_configurado));
            }
            double percentual = pedido.calcularDescontoMaximoDoPedido();
            // The order fails when the helper does not report its percentage as less than or equal
            // to the configured maximum, and the message reports the order's percentage.
            boolean isPercentualMaiorQueConfigurado = !BooleanUtil.compararDoubleMenorOuIgualQue(percentual, objComPercentualMaximoConfigurado.getPercentualDescontoMaximo(), 3);
            if (isPercentualMaiorQueConfigurado) {
                throw new ETryedExceptionSemSentry(
                        String.format(RString.obter(R.string.nenhum_liberador_de_pedido_configurado_para_perc), Formatacao.FormatarPercentual(percentual))
                );
            }
        }

    }
}
