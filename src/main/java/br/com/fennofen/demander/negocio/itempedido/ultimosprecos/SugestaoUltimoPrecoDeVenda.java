/*
 * Chooses the price to suggest for a product in the order being edited. The result is either the
 * caller's default or the last sale value stored for the original order's client and the product
 * code. Configure it with the chained setters (the realm is optional) and call executar.
 */
package br.com.fennofen.demander.negocio.itempedido.ultimosprecos;

import br.com.fennofen.demander.dominio.sqlite.DAO.UltimosValoresVendaTempDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.realm.Realm;

public class SugestaoUltimoPrecoDeVenda {

    private Realm realm;
    private Produto produto;
    private double valorDefalut;

    public SugestaoUltimoPrecoDeVenda setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public SugestaoUltimoPrecoDeVenda setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public SugestaoUltimoPrecoDeVenda setValorDefalut(double valorDefalut) {
        this.valorDefalut = valorDefalut;
        return this;
    }

    /**
     * Each check below returns valorDefalut: no order type or no client on PedidoEmEdicao, an
     * order that consideraPedido rejects, the client setting that disables suggestion, or a locked
     * price on the product's price list.
     */
    public double executar() {
        if (PedidoEmEdicao.getInstance().getConfigTipoPedido() == null) {
            return valorDefalut;
        }
        if (PedidoEmEdicao.getInstance().getCliente() == null) {
            return valorDefalut;
        }
        if (!PedidoEmEdicao.getInstance().consideraPedido()) {
            return valorDefalut;
        }
        if (!Util.getClienteFennofen().isSugerirUltimoPreco()) {
            return valorDefalut;
        }
        if (produto.getListaPrecoProduto().temPrecoTravado()) {
            return valorDefalut;
        }

        // When no Realm is given, the DAO overload without one is used. In both branches
        // valorDefalut is passed on to the lookup.
        if (realm == null) {
            return UltimosValoresVendaTempDAO.getInstance().valorDaUltimaCompra(
                    PedidoEmEdicao.getInstance().getPedidoOriginal().getCliente(),
                    produto.getCodigo(),
                    valorDefalut
            );
        } else {
            return UltimosValoresVendaTempDAO.getInstance().valorDaUltimaCompra(
                    realm,
                    PedidoEmEdicao.getInstance().getPedidoOriginal().getCliente(),
                    produto.getCodigo(),
                    valorDefalut
            );
        }
    }
}
