package br.com.fennofen.demander.negocio.comissao;

import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.io.Serializable;

/**
 * One sale for which the commission setting is looked up: the order, the product, the quantity
 * and the unit table and sale prices. Serializable, as it travels to the commission ranges screen
 * as an intent extra.
 */
public class CenarioComissao implements Serializable {
    private static final long serialVersionUID = 1L;

    private Pedido pedido;
    private Produto produto;
    private double qtde;
    private double valorUnitarioDeTabela;
    private double valorUnitarioDeVenda;

    public CenarioComissao doPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public CenarioComissao doProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public CenarioComissao comQtde(double qtde) {
        this.qtde = qtde;
        return this;
    }

    public CenarioComissao comValorUnitarioDeTabela(double valorUnitarioDeTabela) {
        this.valorUnitarioDeTabela = valorUnitarioDeTabela;
        return this;
    }

    public CenarioComissao comValorUnitarioDeVenda(double valorUnitarioDeVenda) {
        this.valorUnitarioDeVenda = valorUnitarioDeVenda;
        return this;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public Produto getProduto() {
        return produto;
    }

    public double getValorUnitarioDeTabela() {
        return valorUnitarioDeTabela;
    }

    public double getValorUnitarioDeVenda() {
        return valorUnitarioDeVenda;
    }

    /**
     * The sale's discount over the table price, at the client's product decimals: table 50 and
     * sale 45 give 10; a sale above the table gives a negative value (a surcharge). A zero table
     * price gives 0.
     */
    public double calcularPercentualDescontoDaVenda() {
        if (valorUnitarioDeTabela == 0) {
            return 0;
        }
        double percentual = (valorUnitarioDeTabela - valorUnitarioDeVenda) / valorUnitarioDeTabela * 100;
        return Calculo.arredondar(percentual, Util.getClienteFennofen().getQtdeCasasDecimaisProduto());
    }
}
