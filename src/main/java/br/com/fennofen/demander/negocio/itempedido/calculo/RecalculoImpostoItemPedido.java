/*
 * Copies one order item's tax results from a prepared CalculoImpostos onto the item: total and
 * unit price with taxes, IPI, own ICMS, ICMS ST, an additional fee and the rates. Without a
 * CalculoImpostos, the item gets its discounted apportioned total and its current unit sale price,
 * and every tax value and rate is set to 0. Calling with a null calculator therefore clears
 * earlier tax data. A null item makes executar do nothing.
 */
package br.com.fennofen.demander.negocio.itempedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostos;

public class RecalculoImpostoItemPedido {
    private ItemPedido itemPedido;
    private CalculoImpostos calculoImpostos;

    public RecalculoImpostoItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public RecalculoImpostoItemPedido setCalculoImpostos(CalculoImpostos calculoImpostos) {
        this.calculoImpostos = calculoImpostos;
        return this;
    }

    public void executar() {
        if (itemPedido == null) {
            return;
        }

        //Valores padrão.
        double valorTotalDoItem = itemPedido.getValorTotalProdutosComDescontoRateado();
        double valorUnitarioDeVenda = itemPedido.getValorUnitarioDeVenda();
        double valorTotalIPI = 0;
        double aliquotaIPI = 0;
        double valorTotalICMSProprio = 0;
        double aliquotaICMSProprio = 0;
        double valorTotalICMSST = 0;
        double aliquotaICMSDestino = 0;
        double valorTaxaAdicional = 0;

        if (calculoImpostos != null) {
            ConfigTipoPedido config = calculoImpostos.getConfigTipoPedido();

            valorTotalDoItem = calculoImpostos.CalcularValorTotalComImpostos();
            // The unit price with taxes is the taxed total spread over the quantity sold; for
            // example, 110 over 4 gives 27.5.
            valorUnitarioDeVenda = valorTotalDoItem / calculoImpostos.getQtdeVendida();

            valorTotalIPI = calculoImpostos.CalcularValorTotalIPI();
            valorTotalICMSProprio = calculoImpostos.CalcularValorICMSProprio();
            valorTotalICMSST = calculoImpostos.CalcularValorTotal_ICMS_ST();
            valorTaxaAdicional = calculoImpostos.CalcularTaxaAdicional();

            // Rates are filled only for the taxes the order type computes, while the tax amounts
            // above are taken regardless. A null config leaves every rate at 0.
            if (config != null) {
                if (config.calculaImpostoIpi()) {
                    aliquotaIPI = calculoImpostos.getAliquotaIPI();
                }

                if (config.calculaImpostoIcms()) {
                    aliquotaICMSProprio = calculoImpostos.getAliquotaICMSProprio();
                    aliquotaICMSDestino = calculoImpostos.getAliquotaICMSDestino();
                }
            }
        }

        itemPedido.setValorTotalIPI(valorTotalIPI);
        itemPedido.setValorTotalICMSProprio(valorTotalICMSProprio);
        itemPedido.setValorTotalICMSST(valorTotalICMSST);
        itemPedido.setValorTotalComImpostos(valorTotalDoItem);
        itemPedido.setValorUnitarioComImpostos(valorUnitarioDeVenda);
        itemPedido.setValorTaxaAdicional(valorTaxaAdicional);
        itemPedido.setAliquotaIPI(aliquotaIPI);
        itemPedido.setAliquotaICMS(aliquotaICMSProprio);
        // The destination ICMS rate is stored in the ICMS ST rate field.
        itemPedido.setAliquotaICMSST(aliquotaICMSDestino);
    }
}
