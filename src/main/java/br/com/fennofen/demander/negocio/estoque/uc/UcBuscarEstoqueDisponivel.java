/*
 * Returns a product's available stock from its Realm EstoqueReservado record, computed as
 * saldoEstoque minus saldoReservado. If the record is missing, it creates one through
 * UcAtualizarEstoqueReservado and then queries again.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;

import io.realm.Realm;

public class UcBuscarEstoqueDisponivel {
    private Produto produto;

    public UcBuscarEstoqueDisponivel setProduto(final Produto produto) {
        this.produto = produto;
        return this;
    }

    /**
     * @return O estoque disponivel
     */
    public double executar() {
        try (Realm realm = RealmUtils.getRealm()) {
            EstoqueReservado obj = null;
            // The lookup repeats until a record exists. The creation call passes only the product,
            // with no branch, order type or order id.
            while (obj == null) {
                obj = realm.where(EstoqueReservado.class).equalTo("codProduto", produto.getCodigo()).findFirst();
                if (obj == null) {
                    final ProdutoEstoque produtoEstoque = ProdutoEstoque.obterProdutoEstoque(produto);
                    new UcAtualizarEstoqueReservado()
                            .setProduto(produtoEstoque)
                            .executar();
                }
            }
            final double saldoEstoque = obj.getSaldoEstoque();
            final double saldoReservado = obj.getSaldoReservado();

            // For example, a stock of 50 with 12 reserved returns 38.
            return saldoEstoque - saldoReservado;
        }
    }

}
