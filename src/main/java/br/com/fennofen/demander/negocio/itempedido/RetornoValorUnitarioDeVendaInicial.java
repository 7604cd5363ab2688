package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.SugestaoUltimoPrecoDeVenda;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.realm.Realm;

/**
 * The unit price a product starts with when it enters the order: the price list's locked price,
 * else its first pre-fixed price, else its promotion, else its table value, all with the payment
 * interest factors. The client's last purchase price replaces it when that suggestion applies, and
 * aplicarDSD takes the order's discount over discount off the result.
 */
public class RetornoValorUnitarioDeVendaInicial {
    private Produto produto;
    private Realm realm;
    private boolean aplicarDSD = false;

    public RetornoValorUnitarioDeVendaInicial setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    /**
     * The Realm for the last-price lookup; without one the lookup opens its own.
     */
    public RetornoValorUnitarioDeVendaInicial setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public RetornoValorUnitarioDeVendaInicial aplicarDSD() {
        this.aplicarDSD = true;
        return this;
    }

    public double executar() {
        double valor = obterValorDaListaDePreco();
        if (produto.getListaPrecoProduto() != null) {
            valor = new SugestaoUltimoPrecoDeVenda()
                    .setRealm(realm)
                    .setProduto(produto)
                    .setValorDefalut(valor)
                    .executar();
        }

        double percDescontoSobreDesconto = PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto();
        if (aplicarDSD && percDescontoSobreDesconto > 0) {
            valor = valor * Calculo.obterFatorMultiplicador(-percDescontoSobreDesconto);
        }
        return valor;
    }

    private double obterValorDaListaDePreco() {
        ListaPrecoProduto listaPrecoProduto = produto.getListaPrecoProduto();
        if (listaPrecoProduto == null) {
            return Calculo.aplicarFatoresDeJurosDesc(produto.getPrecoVenda(), produto.getFatoresDeJurosDesc());
        }

        double valor;
        if (listaPrecoProduto.temPrecoTravado()) {
            valor = listaPrecoProduto.getPrecoTravado();
        } else if (listaPrecoProduto.temValoresPreFixadosValidos()) {
            valor = listaPrecoProduto.getValoresPreFixadosValidos().get(0);
        } else if (listaPrecoProduto.temPromocao()) {
            valor = listaPrecoProduto.getPromocaoValor();
        } else {
            valor = listaPrecoProduto.getValorTabela();
        }
        return Calculo.aplicarFatoresDeJurosDesc(valor, produto.getFatoresDeJurosDesc());
    }
}
