/*
 * A ViewGradeMatrizCustom for the order-item holder, which needs setItemPedidoHolder and
 * setItemPedido before carregar. It checks that the item's product has a valid matrix grid, shows
 * or hides the holder's fields, and loads every temporary order item that shares the item's main
 * product. After construirTabela builds the table, it writes the summed quantity, total, discount
 * or surcharge, taxes and flex values into the holder. obterListaItensDoPedido runs twice on each
 * load: once here and once inside construirTabela.
 */
package br.com.fennofen.demander.negocio.grade;

import android.graphics.Color;
import android.graphics.Typeface;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewGradeMatrizItemPedido extends ViewGradeMatrizCustom {


    /**
     * An item with no product counts as having no valid grid, so carregar stops there.
     */
    @Override
    protected boolean naoTemGradePorMatrizValida() {
        if (itemPedido.getProduto() == null) {
            return true;
        }

        return !itemPedido.getProduto().temGradePorMatrizValida();
    }

    /**
     * Shows the quantity and total fields and hides the cancelled, invoiced, table value, unit
     * value, pending invoicing and package unit value fields. The flex fields are hidden only when
     * flex balance is off; otherwise they are left as they are. The grid table is emptied as well.
     */
    @Override
    public void ajustarVisibilidadeDeCampos() {
        ViewUtils.exibirView(itemPedidoHolder.llQtde);
        ViewUtils.exibirView(itemPedidoHolder.llValorTotal);

        ViewUtils.ocultarView(itemPedidoHolder.llQtdeCancelado);
        ViewUtils.ocultarView(itemPedidoHolder.llQtdeFaturado);

        ViewUtils.ocultarView(itemPedidoHolder.llValorTabela);
        ViewUtils.ocultarView(itemPedidoHolder.llValorUnitario);

        ViewUtils.ocultarView(itemPedidoHolder.llFaturamentoPendente);

        ViewUtils.ocultarView(itemPedidoHolder.llValorUnitEmbalagem);
        if (!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) {
            ViewUtils.ocultarView(itemPedidoHolder.llValorSaldoFlex);
            ViewUtils.ocultarView(itemPedidoHolder.llFlexBloqueado);
        }



        itemPedidoHolder.myTableLayoutGrade.removeAllViews();
    }

    /**
     * Makes two DAO queries: the first finds the products tied to the main product code, and their
     * codes become an SQL value list; the second fetches the items whose codProduto is in that
     * list.
     */
    @Override
    public List<ItemPedido> obterListaItensDoPedido() {
        // busca os itens do pedido que pertencem ao mesmo produto principal,
        // ordenados por data/hora de cadastro (ASC)

        if (itemPedido.getProduto() == null) {
            return new ArrayList<>();
        }

        final String codDoPrincipal = itemPedido.getProduto().getCodProdutoPrincipal();

        final List<String> codProdutosRelacionadoPrincipal =
                ListUtils.obterListaCodProdutos(
                        ItemPedidoTempDAO.getInstance()
                                .obterListaProdutosPorCodPrdoutoPrincipal(codDoPrincipal));

        final List<ItemPedido> itemPedidosDaGrade = ItemPedidoTempDAO.getInstance()
                .ListarInColunaValor(
                        "codProduto",
                        ListUtils.converterListStringParaStringSql(codProdutosRelacionadoPrincipal),
                        "dataHoraCadastro ASC ");

        return itemPedidosDaGrade;

    }


    @Override
    protected void montarLeiauteExpansivelGrade() throws Exception {


        final List<ItemPedido> itemPedidosDaGrade = obterListaItensDoPedido();

        // Returns before the expandable layout is shown or any total is written, so those views
        // keep whatever state they had.
        if (itemPedidosDaGrade.isEmpty()) {
            // não ha nada a ser montado
            return;
        }


        ViewUtils.exibirView(itemPedidoHolder.layoutExpansivelGradeMatriz);

        // The list is only non-empty when the item has a product, so getProduto() is not null at
        // this point.
        final Produto produtoPrincipal = itemPedido.getProduto().obterProdutoPrincipal();

        if (produtoPrincipal != null) {

            ViewUtils.preencherTextView(itemPedidoHolder.tvDescProduto,
                    produtoPrincipal.getCodigoEDescricao());

        }

        construirTabela();

        itemPedidoHolder.tvDescProduto.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        itemPedidoHolder.tvDescProduto.setTextColor(Color.BLACK);


        // The unit shown next to the summed quantity is the unit of the last item in the list.
        String undVendaObtida = "";
        double qtdeSomada = 0;
        double valorTotalIPI = 0;
        double valorTotalICMSST = 0;
        double valorTotalComIpi = 0;
        double faturamentoPendenteSomado = 0;
        double valorFlexMovimentado = 0;
        double valorFlexBloqueado = 0;
        double totalProdutoSemDesconto = 0;
        double totalProdutoComDesconto = 0;

        for (ItemPedido itemPedidoSomado : itemPedidosDaGrade) {
            qtdeSomada += itemPedidoSomado.getQuantidade();
            undVendaObtida = itemPedidoSomado.getProduto().getUnidadeVenda();

            valorTotalIPI += itemPedidoSomado.getValorTotalIPI();
            valorTotalICMSST += itemPedidoSomado.getValorTotalICMSST();
            valorTotalComIpi += itemPedidoSomado.getValorTotalComImpostos();

            faturamentoPendenteSomado += itemPedidoSomado.getFaturamentoPendente();

            valorFlexMovimentado += itemPedidoSomado.getValorFlexMovimentado();
            valorFlexBloqueado += itemPedidoSomado.getValorFlexBloqueado();

            totalProdutoSemDesconto += itemPedidoSomado.calcularValorTotalProdutosSemDesconto();
            totalProdutoComDesconto += itemPedidoSomado.getValorTotalProdutosComDesconto();
        }

        // If the last item's unit is null or empty, "UN" is used instead.
        if (undVendaObtida == null || undVendaObtida.isEmpty()) {
            undVendaObtida = "UN";
        }


        ViewUtils.preencherTextView(
                itemPedidoHolder.tvDescQtde,
                String.format(
                        "%s %s",
                        Formatacao.formatarMilhar(qtdeSomada),
                        undVendaObtida));


        // atualiza a exibição do total

        ViewUtils.preencherTextView(itemPedidoHolder.tvDescValorTotal,
                br.com.fennofen.framework.util.Formatacao.FormatarMoeda(totalProdutoComDesconto));

        // The result is 100 minus the discounted total as a percentage of the undiscounted total.
        // For example, with 200 undiscounted, 180 gives 10 and 20 (a discount), while 220 gives
        // -10 and -20 (a surcharge). A zero base gives 0 and avoids dividing by zero.
        double percentualDescontoOuAcrescimo = totalProdutoSemDesconto == 0 ? 0 : 100 - ((totalProdutoComDesconto * 100) / totalProdutoSemDesconto);
        double valorAcrescido = totalProdutoSemDesconto - totalProdutoComDesconto;


        preencherDescontoOuAcrescimo(percentualDescontoOuAcrescimo, valorAcrescido);

        // The IPI and ICMS-ST totals appear only when the client configuration turns on tax
        // calculation; otherwise only the items total is shown.
        if (Util.getClienteFennofen().isCalcularImpostos()) {

            final String mensagemIpiIcms = String.format("(%s: %s %s: %s) %s: %s",
                    RString.obter(R.string.ipi_total),
                    br.com.fennofen.framework.util.Formatacao.FormatarMoeda(valorTotalIPI),
                    RString.obter(R.string.icms_st_total),
                    br.com.fennofen.framework.util.Formatacao.FormatarMoeda(valorTotalICMSST),
                    RString.obter(R.string.total_dos_itens),
                    br.com.fennofen.framework.util.Formatacao.FormatarMoeda(valorTotalComIpi));

            ViewUtils.preencherTextView(itemPedidoHolder.tvDescIpiIcms, mensagemIpiIcms);
        } else {
            final String mensagemIpiIcms = String.format("%s: %s",
                    RString.obter(R.string.total_dos_itens),
                    br.com.fennofen.framework.util.Formatacao.FormatarMoeda(valorTotalComIpi));

            ViewUtils.preencherTextView(itemPedidoHolder.tvDescIpiIcms, mensagemIpiIcms);
        }



        // Pending invoicing is written only when it is above zero. It has up to five decimals and
        // is followed, with no space, by the unit of this holder's own item, not the last item's
        // unit.
        if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) {
            if (faturamentoPendenteSomado > 0) {
                String valorFaturamentoPendenteUnidadeProduto = String.format("%1$s%2$s",
                        br.com.fennofen.framework.util.Formatacao.FormatDouble("0.#####", faturamentoPendenteSomado),
                        itemPedido.getProduto().getUnidadeVenda());
                ViewUtils.preencherTextView(itemPedidoHolder.tvDescFaturaPendente,
                        valorFaturamentoPendenteUnidadeProduto);
            }

            // saldo flex movimentado
            Util.SetarVermelhoVerdePretoEmValores(itemPedidoHolder.tvDescFlexTotal, itemPedidoHolder.tvDescFlexTotal, valorFlexMovimentado);

            // flex bloqueado
            Util.SetarVermelhoVerdePretoEmValores(itemPedidoHolder.tvDescFlexTotal, itemPedidoHolder.tvDescFlexBloqueado, valorFlexBloqueado);
        }

    }

    /**
     * Hiding all four views first means none stay visible from an earlier fill when the method
     * returns early.
     */
    private void preencherDescontoOuAcrescimo(double percentualDesconto, double valorDescontado) {

        // oculta os campos antes
        ViewUtils.ocultarView(itemPedidoHolder.tvDescontoAcrescimo);
        ViewUtils.ocultarView(itemPedidoHolder.tvDescDescontoAcrescimo);
        ViewUtils.ocultarView(itemPedidoHolder.tvTituloValorDescontoAcrescimo);
        ViewUtils.ocultarView(itemPedidoHolder.tvValorRsDescontoAcrescimo);

        // The 0.001 threshold treats leftover floating-point error as zero.
        if (ConfiguracoesAdicionais.getInstance().isOcultarLabelDescontoNoItem() ||
                Math.abs(percentualDesconto) < 0.001) {
            // desconto ocultado ou igual a zero
            // encerra logo aqui
            return;
        }


        String labelDescontoOuAcrescimo = RString.obter(R.string.desconto_);
        // A negative percentage means the discounted total is above the undiscounted one. Both
        // values are negated so the surcharge shows as positive, for example -10% and -20 become
        // 10% and 20.
        if (percentualDesconto < 0) {

            labelDescontoOuAcrescimo = RString.obter(R.string.acrescimo_);

            // forçando a ser percentual positivo
            percentualDesconto *= -1;

            // preciso deixar tb o valor inverso
            valorDescontado *= -1;

        }


        ViewUtils.preencherTextView(itemPedidoHolder.tvDescontoAcrescimo, labelDescontoOuAcrescimo);
        ViewUtils.preencherTextView(itemPedidoHolder.tvTituloValorDescontoAcrescimo, labelDescontoOuAcrescimo);

        ViewUtils.preencherTextView(itemPedidoHolder.tvDescDescontoAcrescimo,
                br.com.fennofen.framework.util.Formatacao.FormatarPercentual(percentualDesconto));

        ViewUtils.preencherTextView(itemPedidoHolder.tvValorRsDescontoAcrescimo,
                br.com.fennofen.framework.util.Formatacao.FormatarMoeda(valorDescontado));

    }

}
