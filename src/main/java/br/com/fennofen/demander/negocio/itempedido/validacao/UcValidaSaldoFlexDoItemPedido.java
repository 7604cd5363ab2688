/*
 * Rejects an order item whose flex movement is a debit larger than the seller's available flex
 * balance. It reads global switches from ConfiguracoesAdicionais and gets the balance from
 * VendedorDAO for the selected seller, order and product. It signals failure by throwing; a normal
 * return means the item passes.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.exceptions.SaldoFlexException;
import br.com.fennofen.demander.negocio.pedido.validacao.CustomValidacao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

public class UcValidaSaldoFlexDoItemPedido extends CustomValidacao {

    private ItemPedido itemPedido;
    private String uniqueIdPedido;

    public UcValidaSaldoFlexDoItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public UcValidaSaldoFlexDoItemPedido setUniqueIdPedido(String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    public void executar() throws Exception {
        // Validation applies only when flex balance is calculated and the order may not spend its
        // own flex credit.
        if (!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) {
            return;
        }

        if (ConfiguracoesAdicionais.getInstance().podeUtilizarFlexCreditoDoPedidoNoPedido()) {
            return;
        }

        double fleDebito = arredondar(itemPedido.getValorFlexMovimentado());
        // A zero or positive movement is not a debit, so only negative values go on.
        if (fleDebito >= 0) {
            // Não há nada para validar
            return;
        }

        double saldoDisponivel = VendedorDAO.getInstance().CalcularSaldoFlexDisponivel(Util.getVendedorSelecionado(), uniqueIdPedido, itemPedido.getCodProduto());
        // A balance that is already negative fails at once. The message shows the debit as a
        // positive amount, so -80 appears as 80.
        if (saldoDisponivel < 0) {
            throw new ETryedExceptionSemSentry(montarMensagem(saldoDisponivel, fleDebito * -1.0));
        }

        fleDebito = arredondar(fleDebito);
        saldoDisponivel = arredondar(saldoDisponivel);

        // Written as a negated >= so that a NaN sum also fails. For example, a balance of 50 with
        // a debit of -80 gives -30 and throws SaldoFlexException, while a balance of 80 passes
        // exactly.
        if (!((saldoDisponivel + fleDebito) >= 0.0)) {
            throw new SaldoFlexException(montarMensagem(saldoDisponivel, fleDebito * -1.0), "Saldo flex insuficiente.");
        }
    }

    private String montarMensagem(double saldoFlex, double debito) {
        return String.format("O Saldo Flex disponível de %s não é suficiente para compensar o Flex débito gerado de %s.",
                Formatacao.FormatarMoeda(saldoFlex), Formatacao.FormatarMoeda(debito));
    }

}
