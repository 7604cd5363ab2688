/*
 * Checks that the flex balance an order uses does not exceed what the selected seller has
 * available, and throws ETryedExceptionSemSentry with a two-line message when it does. It runs
 * only while flex balance calculation is on in the additional settings. The movement is the item
 * debits plus the highlighted discount of the order in edit, and it may also include the item
 * credits when a setting allows that.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

import java.util.List;

public class UcValidaSaldoFlexDoPedido extends CustomValidacao {

    private Pedido pedido;
    private List<ItemPedido> itensDoPedido;

    public UcValidaSaldoFlexDoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public UcValidaSaldoFlexDoPedido setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public void executar() throws Exception {

        if(ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) {


            double saldoFlexMovimentadoPedido = 0;

            // Example: item debits of −30, an item credit of +10 and a highlighted discount of 5
            // give −35, or −25 when credits may be used.
            if(ConfiguracoesAdicionais.getInstance().podeUtilizarFlexCreditoDoPedidoNoPedido()){
                saldoFlexMovimentadoPedido = calcularFlexDebitoComDescontoDestacadoDoPedido() + calcularFlexCreditoDoPedido();
            }else{
                saldoFlexMovimentadoPedido = calcularFlexDebitoComDescontoDestacadoDoPedido();
            }

            // Saldo movimentado positivo não é validado
            if(saldoFlexMovimentadoPedido >= 0 ){
                // Zero also returns here, so the seller's balance is never queried.
                return;
            }

            VendedorDAO vendedorDAO = VendedorDAO.getInstance();

            // The available balance is calculated for this order's unique id, not just taken as
            // the seller's total.
            double saldoFlexDisponivelParaOPedido = vendedorDAO.CalcularSaldoFlexDisponivelParaOPedido(
                    Util.getVendedorSelecionado(),
                    this.pedido.getUniqueID()
            );

            // A negative balance fails before rounding, whatever the order needs; the message
            // shows the amount needed as a positive number.
            if (saldoFlexDisponivelParaOPedido < 0) {
                throw new ETryedExceptionSemSentry(
                        montarMensagem(saldoFlexDisponivelParaOPedido, -1*saldoFlexMovimentadoPedido)
                );
            }

            // Both values are rounded before they are compared, so tiny floating-point leftovers
            // do not decide the result.
            saldoFlexMovimentadoPedido = arredondar(saldoFlexMovimentadoPedido);

            saldoFlexDisponivelParaOPedido = arredondar(saldoFlexDisponivelParaOPedido);

            // With an available 20 and a movement of −25, the sum is −5, so the order fails and
            // the message shows 25 needed against 20 available.
            if( saldoFlexDisponivelParaOPedido + saldoFlexMovimentadoPedido >= 0){
                return;
            }

            throw new ETryedExceptionSemSentry(
                    montarMensagem(saldoFlexDisponivelParaOPedido, -1*saldoFlexMovimentadoPedido)
            );
        }
    }

    /**
     * Only negative item values count; the highlighted discount of the order in edit is one more
     * debit.
     */
    private double calcularFlexDebitoComDescontoDestacadoDoPedido(){
        double v = 0;
        for (ItemPedido item : itensDoPedido) {
            if(item.getValorFlexMovimentado() < 0) {
                v = v + item.getValorFlexMovimentado(); // Aqui os descontos já estão negativos e os créditos não entram no cálculo
            }
        }

        v = v - PedidoEmEdicao.getInstance().getValorDescontoDestacado();

        return v;
    }

    /**
     * Adds only positive item movements; debits are left out here.
     */
    private double calcularFlexCreditoDoPedido(){
        double v = 0;
        for (ItemPedido item : itensDoPedido) {
            if(item.getValorFlexMovimentado() > 0) {
                v = v + item.getValorFlexMovimentado();
            }
        }

        return v;
    }

    /**
     * The needed amount comes first in the message, then the available one, followed by a line
     * telling the user to remove item discounts.
     */
    private String montarMensagem(double flexDisponivel, double flexNecessario )
    {
        return String.format(
                MyApplication.getContext().getString(R.string.este_pedido_necessita_de_x_de_saldo_flex_mas_voce_tem_apenas_x_de_saldo_flex),
                Formatacao.FormatarMoeda(Double.valueOf(flexNecessario)),
                Formatacao.FormatarMoeda(Double.valueOf(flexDisponivel))
        )+
                String.format(
                        "\n%s",
                        MyApplication.getContext().getString(R.string.para_conseguir_salvar_essePedido_remova_desconto_nos_itens)
                );
    }

}
