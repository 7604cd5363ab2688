package br.com.fennofen.demander.negocio.pedido.desconto;

import android.content.Context;

import br.com.fennofen.demander.dominio.realm.model.DescontoValorPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

/**
 * The general discount offered to the seller when the discount popup of the order summary opens:
 * the discount the customer is entitled to, that is the customer's own discount (with tolerance
 * and commercial agreement), else the discount band of the order's value, else none.
 */
public class SugestaoDescontoGeral {
    private Context context;
    private double precoTabelaProdutos;

    public SugestaoDescontoGeral setContext(Context context) {
        this.context = context;
        return this;
    }

    public SugestaoDescontoGeral setPrecoTabelaProdutos(double precoTabelaProdutos) {
        this.precoTabelaProdutos = precoTabelaProdutos;
        return this;
    }

    public double getPercentualDescontoSugerido() {
        Cliente cliente = PedidoEmEdicao.getInstance().getCliente();
        if (cliente != null && cliente.existeDescontoConfigurado()) {
            return cliente.getPercDescontoComToleranciaEAcordoComercial();
        }
        if (DescontoValorPedido.existeRegistroNaTabela()) {
            return DescontoValorPedido.getPercentualMaximoComToleranciaEAcordoComercial(PedidoEmEdicao.getInstance().getValorProdutosSemDesconto());
        }
        return 0;
    }

    /**
     * The suggested percentage over the products' table price: 10% of 500 is 50.
     */
    public double getValorDescontoSugerido() {
        return Calculo.obterValorByPercentual(precoTabelaProdutos, getPercentualDescontoSugerido());
    }
}
