package br.com.fennofen.demander.negocio.imposto;

import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

/**
 * The reverse of CalculoImpostos for one unit: from the unit value with taxes the seller typed,
 * the unit sale price whose taxes add up to it. With IPI = k.P + c (k the IPI rate, or 0 when the
 * IPI goes on the table value; c the fixed IPI plus the IPI on the table value), ICMS-ST =
 * ((1 + k).P + c)(1 + MVA).d - ICMS.P and the fee t.P, the value with taxes is linear in P and is
 * solved for it. Freight and accessory expenses, which belong to the order, are not part of it.
 */
public class CalculoImpostosReverso {
    private double qtdeVenda;
    private TributacaoConfig tributacaoConfig;
    private double valorUnidadeIPI;
    private double valorUnitarioComImpostos;
    private double valorUnitarioDeTabela;
    private boolean destacarDesconto;

    public void setQtdeVenda(double qtdeVenda) {
        this.qtdeVenda = qtdeVenda;
    }

    public void setTributacaoConfig(TributacaoConfig tributacaoConfig) {
        this.tributacaoConfig = tributacaoConfig;
    }

    public void setValorUnidadeIPI(double valorUnidadeIPI) {
        this.valorUnidadeIPI = valorUnidadeIPI;
    }

    public void setValorUnitarioComImpostos(double valorUnitarioComImpostos) {
        this.valorUnitarioComImpostos = valorUnitarioComImpostos;
    }

    public void setValorUnitarioDeTabela(double valorUnitarioDeTabela) {
        this.valorUnitarioDeTabela = valorUnitarioDeTabela;
    }

    public void setDestacarDesconto(boolean destacarDesconto) {
        this.destacarDesconto = destacarDesconto;
    }

    public double calcularValorUnitarioDeVenda() {
        ConfigTipoPedido config = PedidoEmEdicao.getInstance().getConfigTipoPedido();
        double aliquotaIPI = CalculoImpostos.calculaIpi(config) ? taxa(tributacaoConfig == null ? 0 : tributacaoConfig.getAliquotaIPI()) : 0;
        double valorFixoIPI = CalculoImpostos.calculaIpi(config) ? valorUnidadeIPI : 0;
        boolean calculaIcms = CalculoImpostos.calculaIcms(config) && tributacaoConfig != null;
        double aliquotaICMS = calculaIcms ? taxa(tributacaoConfig.getAliquotaICMSProprio()) : 0;
        double mva = calculaIcms ? taxa(tributacaoConfig.getPercMVA()) : 0;
        double aliquotaDestino = calculaIcms ? taxa(tributacaoConfig.getAliquotaICMSDestino()) : 0;
        double taxaAdicional = CalculoImpostos.calculaTaxaAdicional(config) && tributacaoConfig != null ? taxa(tributacaoConfig.getPercTaxaAdicional()) : 0;

        // k multiplies the sale price, c is the part of the IPI that does not depend on it.
        double k = destacarDesconto ? 0 : aliquotaIPI;
        double c = valorFixoIPI + (destacarDesconto ? valorUnitarioDeTabela * aliquotaIPI : 0);

        if (mva > 0) {
            double fatorST = (1 + mva) * aliquotaDestino;
            double valor = (valorUnitarioComImpostos - c * (1 + fatorST)) / ((1 + k) * (1 + fatorST) - aliquotaICMS + taxaAdicional);
            double valorST = ((1 + k) * valor + c) * fatorST - aliquotaICMS * valor;
            if (valorST >= 0) {
                return valor;
            }
        }
        return (valorUnitarioComImpostos - c) / (1 + k + taxaAdicional);
    }

    private static double taxa(double percentual) {
        return percentual / 100;
    }
}
