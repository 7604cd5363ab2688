/*
 * Holds flex credit and debit totals for an order item, each with a pending counterpart, and
 * derives balances from them.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public class ResumoFlexItemPedido extends IdObject {
  
    private static final long        serialVersionUID = 1L;

    private double                   debito;
    private double                   debitoPendente;

    private double                   credito;
    private double                   creditoPendente;


    public double getDebito() {
        return debito;
    }

    public void setDebito(double debito) {
        this.debito = debito;
    }

    public double getDebitoPendente() {
        return debitoPendente;
    }

    public void setDebitoPendente(double debitoPendente) {
        this.debitoPendente = debitoPendente;
    }

    public double getCredito() {
        return credito;
    }

    public void setCredito(double credito) {
        this.credito = credito;
    }

    public double getCreditoPendente() {
        return creditoPendente;
    }

    public void setCreditoPendente(double creditoPendente) {
        this.creditoPendente = creditoPendente;
    }

    public double getSaldoTotal() {
        // Debits are subtracted as absolute values, so a debit stored as -30 or as 30 leaves 70
        // from a credit of 100.
        return getCredito() - (getDebito() < 0 ? getDebito()*-1 : getDebito());
    }

    public double getSaldoPendente() {
        return getCreditoPendente() - (getDebitoPendente()  < 0 ? getDebitoPendente()*-1 : getDebitoPendente());
    }

    public boolean ocultarCamposFlexPendente(){
        // Uses exact double comparison: true only when both pending amounts equal their totals, so
        // no pending difference exists to show.
        return (getDebito() == getDebitoPendente() && getCredito() == getCreditoPendente());
    }
}
