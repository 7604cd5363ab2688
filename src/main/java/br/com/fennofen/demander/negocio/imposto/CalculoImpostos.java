package br.com.fennofen.demander.negocio.imposto;

import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;

/**
 * The taxes of one order item, from the rates of its TributacaoConfig (built by
 * CalculoImpostosBuilder):
 * <ul>
 * <li>IPI = IPI base x IPI rate + the price list's fixed IPI per unit x quantity. The IPI base is the
 * item's tax base, or its table value when the discount is shown on the invoice;</li>
 * <li>own ICMS = tax base x ICMS rate;</li>
 * <li>ICMS-ST = (tax base + IPI) x (1 + MVA) x destination ICMS rate - own ICMS, never below 0,
 * and only with an MVA;</li>
 * <li>additional fee = products value x fee percentage.</li>
 * </ul>
 * The tax base is the products value plus, when configured, the item's freight and its share of the
 * order's accessory expenses. The order type chooses which taxes are calculated (all of them when
 * there is no order type). The total with taxes is the products value plus IPI, ICMS-ST and fee.
 */
public class CalculoImpostos {

    ConfigTipoPedido configTipoPedido;
    TributacaoConfig tributacaoConfig;
    double qtdeVendida;
    double valorProdutos;
    double valorAcrescidoBaseCalculo;
    double valorTabelaProdutos;
    double valorUnidadeIPI;
    boolean destacarDesconto;

    CalculoImpostos() {
    }

    public ConfigTipoPedido getConfigTipoPedido() {
        return configTipoPedido;
    }

    public double getQtdeVendida() {
        return qtdeVendida;
    }

    public double getAliquotaIPI() {
        return tributacaoConfig == null ? 0 : tributacaoConfig.getAliquotaIPI();
    }

    public double getAliquotaICMSProprio() {
        return tributacaoConfig == null ? 0 : tributacaoConfig.getAliquotaICMSProprio();
    }

    public double getAliquotaICMSDestino() {
        return tributacaoConfig == null ? 0 : tributacaoConfig.getAliquotaICMSDestino();
    }

    private double getPercMVA() {
        return tributacaoConfig == null ? 0 : tributacaoConfig.getPercMVA();
    }

    private double getPercTaxaAdicional() {
        return tributacaoConfig == null ? 0 : tributacaoConfig.getPercTaxaAdicional();
    }

    public double CalcularValorTotalIPI() {
        if (!calculaIpi(configTipoPedido)) {
            return 0;
        }
        double baseIPI = destacarDesconto ? valorTabelaProdutos + valorAcrescidoBaseCalculo : obterBaseDeCalculo();
        return baseIPI * getAliquotaIPI() / 100 + valorUnidadeIPI * qtdeVendida;
    }

    public double CalcularValorICMSProprio() {
        if (!calculaIcms(configTipoPedido)) {
            return 0;
        }
        return obterBaseDeCalculo() * getAliquotaICMSProprio() / 100;
    }

    public double CalcularValorTotal_ICMS_ST() {
        if (!calculaIcms(configTipoPedido) || getPercMVA() <= 0) {
            return 0;
        }
        double baseST = (obterBaseDeCalculo() + CalcularValorTotalIPI()) * (1 + getPercMVA() / 100);
        double valorST = baseST * getAliquotaICMSDestino() / 100 - CalcularValorICMSProprio();
        return Math.max(0, valorST);
    }

    public double CalcularTaxaAdicional() {
        if (!calculaTaxaAdicional(configTipoPedido)) {
            return 0;
        }
        return valorProdutos * getPercTaxaAdicional() / 100;
    }

    public double CalcularValorTotalComImpostos() {
        return valorProdutos + CalcularValorTotalIPI() + CalcularValorTotal_ICMS_ST() + CalcularTaxaAdicional();
    }

    private double obterBaseDeCalculo() {
        return valorProdutos + valorAcrescidoBaseCalculo;
    }

    static boolean calculaIpi(ConfigTipoPedido config) {
        return config == null || config.calculaImpostoIpi();
    }

    static boolean calculaIcms(ConfigTipoPedido config) {
        return config == null || config.calculaImpostoIcms();
    }

    static boolean calculaTaxaAdicional(ConfigTipoPedido config) {
        return config == null || config.calculaImpostoTaxaAdicional();
    }
}
