/*
 * Holds one row of the last-prices history table as display-ready strings plus a sale quantity and
 * price. ConstrutorTabelaUltimaVendas reads its public fields directly to fill the cells.
 */
package br.com.fennofen.demander.negocio.itempedido.ultimosprecos;

import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import java.util.Date;

public class CenarioHistoricoCompra {

    public String tipo;
    public String data;
    public String quantidade;
    public String valorUnitario;
    public String numPedido;
    public String estoque;
    public double qtdeVenda;
    public double precoVenda;

    public CenarioHistoricoCompra(String tipo, String data, String quantidade, String valorUnitario, String numPedido, double qtdeVenda, double precoVenda) {
        this.tipo = tipo;
        this.data = data;
        this.quantidade = quantidade;
        this.valorUnitario = valorUnitario;
        this.numPedido = numPedido;
        this.estoque = "";
        this.qtdeVenda = qtdeVenda;
        this.precoVenda = precoVenda;
    }

    /**
     * Builds a stock-balance row: every order column shows "-", the date is shortened by
     * Data.DateToStrCurto and estoque holds the formatted balance. qtdeVenda and precoVenda keep
     * Java's default of 0.0.
     */
    public CenarioHistoricoCompra(Date data, double saldo) {
        this.tipo = "-";
        this.data = Data.DateToStrCurto(data);
        this.quantidade = "-";
        this.valorUnitario = "-";
        this.numPedido = "-";
        this.estoque = Formatacao.AjustarCasaDecimal(saldo);
    }

    /**
     * A type longer than 15 characters is cut to its first 15 plus "...", so a 20-character type
     * is shown as 18 characters.
     */
    public String obterDescTipoPedido() {
        if (this.tipo.length() > 15) {
            return this.tipo.substring(0, 15) + "...";
        }
        return this.tipo;
    }

}
