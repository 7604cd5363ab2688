/*
 * Holds the references that one item change hands to its listeners: the widgets of the item's row
 * (price, price with taxes, total, margin, stock, invalid-price message, blocked marker, and the
 * discount and auxiliary-field panels), plus the product, the item and the outcome of the last
 * save. EdtPedidoRapidoCustomController fills produto, item and exception in its post-execute step
 * and passes the same instance to each registered OnAlterarQtdeIncremental. Every listener
 * therefore reads one shared object, and changes made by one listener are visible to the next.
 */
package br.com.fennofen.demander.negocio.pedidorapido;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;

public class CenarioAlteracaoItemPedido {

    /**
     * View references are only stored here; whatever code builds the row must set them before a
     * listener reads them, and any that are not set stay null.
     */
    private TextView tvValorUnitarioDeVenda;
    private TextView tvValorUnitarioDeVendaComImpostos;
    private TextView tvDescValorTotalComImpostos;
    private TextView tvPercMC;
    private TextView tvEstoqueCalculado;
    private LinearLayout painelBotaoDescontosAcrescimos;
    private LinearLayout linearValorRedespacho;
    private View viewItemBloqueado;
    private TextView tvDescPrecoQtdeInvalido;
    /**
     * Refreshed with the controller's product after every recalculation, once the product's item
     * has been replaced by the current one.
     */
    private Produto produto;
    private ItemPedido item;

    private TextView tvVerDescontosAcrescimos;
    private TextView tvVerCamposAuxiliares;

    private LinearLayout painelCamposAuxiliares;

    /**
     * Null when the background recalculation, save and validations all completed; otherwise the
     * exception thrown there, for listeners to report.
     */
    private Exception exception;

    public LinearLayout getLinearValorRedespacho() {
        return linearValorRedespacho;
    }

    public void setLinearValorRedespacho(LinearLayout linearValorRedespacho) {
        this.linearValorRedespacho = linearValorRedespacho;
    }

    public View getViewItemBloqueado() {
        return viewItemBloqueado;
    }

    public void setViewItemBloqueado(View viewItemBloqueado) {
        this.viewItemBloqueado = viewItemBloqueado;
    }

    public TextView getTvVerDescontosAcrescimos() {
        return tvVerDescontosAcrescimos;
    }

    public void setTvVerDescontosAcrescimos(TextView tvVerDescontosAcrescimos) {
        this.tvVerDescontosAcrescimos = tvVerDescontosAcrescimos;
    }

    /**
     * Returns the same item instance the controller holds, so changes made through it also affect
     * the controller's item.
     */
    public ItemPedido getItem() {
        return item;
    }

    public void setItem(ItemPedido item) {
        this.item = item;
    }

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public TextView getTvValorUnitarioDeVenda() {
        return tvValorUnitarioDeVenda;
    }

    public void setTvValorUnitarioDeVenda(TextView tvValorUnitarioDeVenda) {
        this.tvValorUnitarioDeVenda = tvValorUnitarioDeVenda;
    }

    public TextView getTvValorUnitarioDeVendaComImpostos() {
        return tvValorUnitarioDeVendaComImpostos;
    }

    public void setTvValorUnitarioDeVendaComImpostos(TextView tvValorUnitarioDeVendaComImpostos) {
        this.tvValorUnitarioDeVendaComImpostos = tvValorUnitarioDeVendaComImpostos;
    }

    public TextView getTvEstoqueCalculado() {
        return tvEstoqueCalculado;
    }

    public void setTvEstoqueCalculado(TextView tvEstoqueCalculado) {
        this.tvEstoqueCalculado = tvEstoqueCalculado;
    }

    public TextView getTvPercMC() {
        return tvPercMC;
    }

    public void setTvPercMC(TextView tvPercMC) {
        this.tvPercMC = tvPercMC;
    }

    public TextView getTvDescValorTotalComImpostos() {
        return tvDescValorTotalComImpostos;
    }

    public void setTvDescValorTotalComImpostos(TextView tvDescValorTotalComImpostos) {
        this.tvDescValorTotalComImpostos = tvDescValorTotalComImpostos;
    }

    public TextView getTvDescPrecoQtdeInvalido() {
        return tvDescPrecoQtdeInvalido;
    }

    public void setTvDescPrecoQtdeInvalido(TextView tvDescPrecoQtdeInvalido) {
        this.tvDescPrecoQtdeInvalido = tvDescPrecoQtdeInvalido;
    }

    public LinearLayout getPainelBotaoDescontosAcrescimos() {
        return painelBotaoDescontosAcrescimos;
    }

    public void setPainelBotaoDescontosAcrescimos(LinearLayout painelBotaoDescontosAcrescimos) {
        this.painelBotaoDescontosAcrescimos = painelBotaoDescontosAcrescimos;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Set on every post-execute pass, including to null, so an earlier error does not carry over
     * into a later successful change.
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    public TextView getTvVerCamposAuxiliares() {
        return tvVerCamposAuxiliares;
    }

    public void setTvVerCamposAuxiliares(TextView tvVerCamposAuxiliares) {
        this.tvVerCamposAuxiliares = tvVerCamposAuxiliares;
    }

    public LinearLayout getPainelCamposAuxiliares() {
        return painelCamposAuxiliares;
    }

    public void setPainelCamposAuxiliares(LinearLayout painelCamposAuxiliares) {
        this.painelCamposAuxiliares = painelCamposAuxiliares;
    }
}
