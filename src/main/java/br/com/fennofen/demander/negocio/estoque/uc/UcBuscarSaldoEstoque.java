/*
 * Returns a product's stock balance, saldoEstoque, from its Realm EstoqueReservado record without
 * subtracting the reserved quantity. If the record is missing, it creates one through
 * UcAtualizarEstoqueReservado and queries again.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;

import io.realm.Realm;

public class UcBuscarSaldoEstoque {
    private Produto produto;

    public UcBuscarSaldoEstoque setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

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

            return obj.getSaldoEstoque();
        }
    }

}
