/*
 * Spreads the descAcresManual percentage over an order item's editable item-only price policies,
 * so that the unit sale value lands on a target derived from the table value. executar rebuilds
 * the policy scenario and recalculates the unit value. ratearPrimeiraSugestao then makes one pass
 * over all item-only policies. ratearProximasSugestoes refines them one at a time until
 * Calculo.diferencaMaiorQueXCasas no longer reports a difference at six places, the policies run
 * out, or 50 passes elapse. Each policy change goes through UcAlteraPercentualPoliticaPreco, and
 * every helper reads and writes the shared politicasItem list.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.itempedido.RecalculoItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.ConstrutorCenarioDescontosAcrescimos;

import java.util.List;

public class UcRatearDescontoManualNasPoliticasDePreco {
    /**
     * The number of decimal places used both to decide that the running value has reached the
     * target and to decide that a policy's applied value sits at its minimum or maximum.
     */
    private final int _precisaoDoCalculo = 6;
    private List<CenarioPoliticaDePreco> politicasItem;

    private final ItemPedido itemPedido;
    private final double descAcresManual;

    public UcRatearDescontoManualNasPoliticasDePreco(ItemPedido itemPedido, double descAcresManual) {
        this.itemPedido = itemPedido;
        this.descAcresManual = descAcresManual;
    }

    public void executar() {
        try {
            // With the feature disabled in ConfigGlobais, the item is left unchanged.
            if (!ConfigGlobais.getInstance().habilitadoRateioDoDescontoManualNasPoliticasDePreco())
                return;

            // The scenario is rebuilt from the item's product, quantity and table value before the
            // item's policies are read by the check and the recalculation below.
            ConstrutorCenarioDescontosAcrescimos con = new ConstrutorCenarioDescontosAcrescimos();
            con.setProduto(itemPedido.getProduto())
                    .setQtdeDeVenda(itemPedido.getQuantidade())
                    .setValorBaseInicial(itemPedido.getValorUnitarioDeTabela())
                    .aplicarPoliticas(itemPedido);

            boolean existemPoliticasItem = itemPedido.obterPoliticasPreco()
                    .stream()
                    .anyMatch(ef -> ef.getPoliticaAplicacao().isAplicaSomenteItem());

            // With no item-only policy there is nothing to spread the value over, so the item
            // keeps its current values.
            if (!existemPoliticasItem)
                return;

            new UcCalculaNovoValorUnitarioPoliticaPreco(itemPedido).executar();
            // Read after the recalculation, so politicasItem holds the policies as that step
            // stored them.
            politicasItem = itemPedido.obterPoliticasPreco();

            // The manual percentage is negated before it is applied to the table value: if
            // Calculo.somarOuSubtrairPercentual returns 90 for a table value of 100, valorAlvo is
            // 90 and valorRateado is 10.
            double valorAlvo = Calculo.somarOuSubtrairPercentual(itemPedido.getValorUnitarioDeTabela(), (-1 * descAcresManual));
            double valorRateado = itemPedido.getValorUnitarioDeTabela() - valorAlvo;
            // The first pass takes the amount and returns a unit value; the refinement then
            // compares unit values directly against valorAlvo.
            valorRateado = ratearPrimeiraSugestao(valorRateado);
            valorRateado = ratearProximasSugestoes(valorRateado, valorAlvo);

            itemPedido.setValorUnitarioDeVenda(
                    Calculo.arredondar(valorRateado, Util.getClienteFennofen().getQtdeCasasDecimaisProduto())
            );
            itemPedido.setJsonDescontosAcrescimos(CenarioPoliticaDePreco.toStringJSONArray(this.politicasItem));

            new RecalculoItemPedido()
                    .setItemPedido(itemPedido)
                    .setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
                    .recarregarLPP(false)
                    .executar();

        } catch (Exception ex) {
            // Any failure is only printed, so the item may keep values written by the steps that
            // finished before it.
            ex.printStackTrace();
        }
    }

    //Recalcula as políticas do pedido e do item, distribuindo o valor informado nas políticas editáveis do item
    private double ratearPrimeiraSugestao(double valorAlvo) throws Exception {


        // Starts from the table value and applies the order's rateio policies first, so the
        // item-only policies are calculated, in list order, on the value those leave.
        double valWorking = itemPedido.getValorUnitarioDeTabela();

        List<CenarioPoliticaDePreco> listaDoPedido = PedidoEmEdicao.getInstance().obterPoliticasPrecoDoPedido();
        for (CenarioPoliticaDePreco politica : listaDoPedido) {
            if (politica.getPoliticaAplicacao().isAplicaPedidoRateioNoItem()) {
                new UcRecalculaPoliticaPreco(politica, valWorking, politica.valorAplicado).executar();
                valWorking = politica.valorCalculado;
            }
        }

        for (CenarioPoliticaDePreco politica : this.politicasItem) {
            if (politica.getPoliticaAplicacao().isAplicaSomenteItem()) {
                //Recalcula com base nas políticas anteriores
                new UcRecalculaPoliticaPreco(politica, valWorking, politica.valorAplicado).executar();
                //Aplica a alteração do valor desejado com base no valorAlvo
                double deltaAlvo = itemPedido.getValorUnitarioDeTabela() - valWorking - valorAlvo;
                // deltaAlvo is the reduction reached so far minus the amount wanted. With a table
                // value of 100, valWorking at 95 and an amount of 10, it is -5.
                // aplicarValorNaPoliticaDePreco turns that into the policy's new applied value,
                // and the policy's calculated value becomes the base for the next policy.
                valWorking = aplicarValorNaPoliticaDePreco(politica, valWorking, deltaAlvo);
            }
        }
        return valWorking;
    }

    private double aplicarValorNaPoliticaDePreco(CenarioPoliticaDePreco pp, double ref, double deltaAlvo) throws Exception {
        double novoPercentualAlvo;
        // A policy that cannot be edited keeps its current result, and that result still carries
        // the chain forward.
        if (!pp.permiteEditarValor())
            return pp.valorCalculado;

        // For percentage policies, deltaAlvo is converted to a percentage of ref through
        // Calculo.obterPercentualByValor; for value policies it is used as the applied value
        // directly. In both cases a value outside the policy's available range is replaced by
        // obterPercentualDisponivelParaAplicar before it is applied.
        if (pp.tipoCalculo.isTipoCalculoPercentual()) {
            novoPercentualAlvo = Calculo.obterPercentualByValor(ref, deltaAlvo);

            novoPercentualAlvo = !pp.isPercDentroDoIntervaloDisponivelDaPolitica(novoPercentualAlvo)
                    ? pp.obterPercentualDisponivelParaAplicar(novoPercentualAlvo)
                    : novoPercentualAlvo;

            new UcAlteraPercentualPoliticaPreco(pp, novoPercentualAlvo).executar();
        }

        if (pp.tipoCalculo.isTipoCalculoValor()) {
            novoPercentualAlvo = deltaAlvo;

            novoPercentualAlvo = !pp.isPercDentroDoIntervaloDisponivelDaPolitica(novoPercentualAlvo)
                    ? pp.obterPercentualDisponivelParaAplicar(novoPercentualAlvo)
                    : novoPercentualAlvo;

            new UcAlteraPercentualPoliticaPreco(pp, novoPercentualAlvo).executar();
        }
        // The caller uses this calculated value as the base for the next policy.
        return pp.valorCalculado;
    }

    /**
     * Caps the passes of ratearProximasSugestoes, because a policy that neither reaches the target
     * nor hits a bound leaves x unchanged and would be adjusted again.
     */
    final int maximoIteracoes = 50;

    double ratearProximasSugestoes(double valorRatear, double valorAlvo) throws Exception {
        int x = 0, i = 0;

        // x indexes the policy being adjusted and advances only when a policy is skipped or pinned
        // at a bound; i counts passes, so at most 50 run before the break.
        boolean diferencaFinalMaiorQueAPrecisao = Calculo.diferencaMaiorQueXCasas(valorRatear, valorAlvo, _precisaoDoCalculo);
        while (diferencaFinalMaiorQueAPrecisao && x < politicasItem.size()) {
            i++;
            if (maximoIteracoes < i)
                break;

            CenarioPoliticaDePreco politica = politicasItem.get(x);
            // Non-editable policies and policies not applied to the item alone are passed over for
            // good.
            if (!politica.permiteEditarValor() || !politica.getPoliticaAplicacao().isAplicaSomenteItem()) {
                x++;
                continue;
            }

            // Positive when the running value is above the target; for example, 95 against 90
            // gives 5.
            double deltaAlvo = valorRatear - valorAlvo;
            ratearProximaSugestao(politica, deltaAlvo);

            new UcCalculaNovoValorUnitarioPoliticaPreco(itemPedido, politicasItem).executar();
            // The unit value is recalculated twice: first from politicasItem, then from the
            // policies stored on the item.
            new UcCalculaNovoValorUnitarioPoliticaPreco(itemPedido).executar();

            // The last item-only policy's calculated value is taken as the item's resulting unit value.
            for (CenarioPoliticaDePreco p : politicasItem)
                if (p.getPoliticaAplicacao().isAplicaSomenteItem())
                    valorRatear = p.valorCalculado;

            boolean iguaisAoMinimo = Calculo.diferencaMenorIgualQueXCasas(politica.valorAplicado, politica.minimo, _precisaoDoCalculo);
            boolean iguaisAoMaximo = Calculo.diferencaMenorIgualQueXCasas(politica.valorAplicado, politica.maximo, _precisaoDoCalculo);

            // A policy pinned at its minimum or maximum can move no further, so the next policy
            // takes over; otherwise the same policy is adjusted again on the next pass.
            if (iguaisAoMinimo || iguaisAoMaximo)
                x++;

            diferencaFinalMaiorQueAPrecisao = Calculo.diferencaMaiorQueXCasas(valorRatear, valorAlvo, _precisaoDoCalculo);
        }

        return valorRatear;
    }

    void ratearProximaSugestao(CenarioPoliticaDePreco politica, double deltaAlvo) throws Exception {
        double sugestaoPercentualDoValor;

        if (!politica.permiteEditarValor())
            return;

        if (politica.tipoCalculo.isTipoCalculoPercentual()) {
            // Computes the applied amount the policy should have: with valorBase 100,
            // valorCalculado 95 and deltaAlvo 5, this is -(100 - 95 + 5) = -10, which is then
            // expressed as a percentage of valorBase.
            double valorAlvoSugestao = politica.valorBase - politica.valorCalculado + deltaAlvo;
            valorAlvoSugestao = (valorAlvoSugestao) * -1;
            sugestaoPercentualDoValor = Calculo.obterPercentualByValor(politica.valorBase, valorAlvoSugestao);

            sugestaoPercentualDoValor = !politica.isPercDentroDoIntervaloDisponivelDaPolitica(sugestaoPercentualDoValor)
                    ? politica.obterPercentualDisponivelParaAplicar(sugestaoPercentualDoValor)
                    : sugestaoPercentualDoValor;

            new UcAlteraPercentualPoliticaPreco(politica, sugestaoPercentualDoValor).executar();
        }

        if (politica.tipoCalculo.isTipoCalculoValor()) {
            // Value policies move their applied value by the negated delta: an applied value of 2
            // with a deltaAlvo of 0.5 becomes 1.5, before the same range check as above.
            double valorAlvoSugestao = politica.valorAplicado + (deltaAlvo * -1);
            sugestaoPercentualDoValor = valorAlvoSugestao;

            sugestaoPercentualDoValor = !politica.isPercDentroDoIntervaloDisponivelDaPolitica(sugestaoPercentualDoValor)
                    ? politica.obterPercentualDisponivelParaAplicar(sugestaoPercentualDoValor)
                    : sugestaoPercentualDoValor;

            new UcAlteraPercentualPoliticaPreco(politica, sugestaoPercentualDoValor).executar();
        }
    }
}
