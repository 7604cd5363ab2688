/*
 * Rebuilds the Realm EstoqueReservado table from a caller-supplied product list. The caller sets
 * the products and the order id through the fluent setters, then calls executar. executar deletes
 * every EstoqueReservado object and creates one per product inside a single write transaction.
 * Each product's reserved quantity comes from UcCalculaSaldoReservado, keyed by product code,
 * order id and stock date, and its available balance is the stock balance minus that quantity.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;

import io.realm.Realm;

import java.util.List;

public class UcPopularEstoqueReservadoDaEmpresa {
    private List<ProdutoEstoque> produtos;
    private ConfigTipoPedido tipoPedido;
    private String uniqueIdPedido;

    public UcPopularEstoqueReservadoDaEmpresa setProdutosEstoque(final List<ProdutoEstoque> produtos) {
        this.produtos = produtos;
        return this;
    }

    public UcPopularEstoqueReservadoDaEmpresa setTipoPedido(final ConfigTipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
        return this;
    }

    public UcPopularEstoqueReservadoDaEmpresa setUniqueIdPedido(final String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    /**
     * produtos must be set before this call, because the loop dereferences it. The delete and the
     * inserts share one executeTransaction, so a reader sees either the old rows or the complete
     * new set. If an insert throws, Realm cancels the transaction and the previous rows stay.
     */
    public void executar() {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(realmTransacao -> {
                realmTransacao.delete(EstoqueReservado.class);

                for (ProdutoEstoque estoque : produtos) {
                    inserirEstoqueDoProduto(realmTransacao, estoque);
                }
            });
        }
    }

    /**
     * createObject needs an open write transaction, so the given Realm must already be inside one,
     * as it is when executar calls this. The available balance can be negative: a stock of 2 with
     * 5 reserved stores -3.
     */
    public void inserirEstoqueDoProduto(final Realm realm, final ProdutoEstoque estoque) {
        String dataEstoque = estoque.getDataEstoque();
        double saldoEstoque = estoque.getSaldoEstoque();
        double obterQuantidadesVendidas = obterQuantidadesVendidas(estoque.getCodigo(), uniqueIdPedido, dataEstoque);

        // Each call generates a new primary key, so running this twice for the same product gives
        // two separate rows.
        EstoqueReservado reservado = realm.createObject(EstoqueReservado.class, Util.gerarUId());
        reservado.setCodProduto(estoque.getCodigo());
        reservado.setDataEstoque(dataEstoque);
        reservado.setSaldoEstoque(saldoEstoque);
        reservado.setSaldoReservado(obterQuantidadesVendidas);
        reservado.setSaldoDisponivel(saldoEstoque - obterQuantidadesVendidas);
    }

    /**
     * No branch is passed here, unlike the per-branch variant, so the reserved quantity covers the
     * order id and stock date only.
     */
    private double obterQuantidadesVendidas(final String codProduto, final String uniqueIdPedido, final String dataEstoque) {
        return new UcCalculaSaldoReservado()
                .setCodProduto(codProduto)
                .setUniqueIdPedido(uniqueIdPedido)
                .setDataEstoque(dataEstoque)
                .executar();
    }
}
