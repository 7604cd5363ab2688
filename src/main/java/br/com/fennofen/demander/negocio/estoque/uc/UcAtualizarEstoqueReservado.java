/*
 * Creates and inserts a Realm EstoqueReservado record for each product given through setProdutos
 * or setProduto that has no record yet. It does the lookup and the insert inside one Realm write
 * transaction. The setters return this so they can be chained, and executar runs last. The branch
 * code, order type and order id are passed unchanged to UcCriarEstoqueReservadoTemp, which
 * computes the balances of each new record. Products that already have a record are left
 * untouched, so existing balances are never recalculated here.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.realm.model.EstoqueReservadoTemp;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class UcAtualizarEstoqueReservado {
    private String codFilial;
    private List<ProdutoEstoque> produtos;
    private ConfigTipoPedido tipoPedido;
    private String uniqueIdPedido;

    /**
     * Caso já possua informações de estoque, o mesmo deverá já conter a <code>DataEstoque</code> e <code>SaldoEstoque</code>
     */
    public UcAtualizarEstoqueReservado setProdutos(List<ProdutoEstoque> produtos) {
        this.produtos = produtos;
        return this;
    }

    /**
     * Caso já possua informações de estoque, o mesmo deverá já conter a <code>DataEstoque</code> e <code>SaldoEstoque</code>
     */
    public UcAtualizarEstoqueReservado setProduto(ProdutoEstoque produto) {
        // The list is created on the first call, and each later call appends to it. After
        // setProdutos the list passed by the caller is that same object, so appending also changes
        // the caller's list.
        if (produtos == null) {
            produtos = new ArrayList<>();
        }
        produtos.add(produto);
        return this;
    }

    public UcAtualizarEstoqueReservado setCodFilial(String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    public UcAtualizarEstoqueReservado setTipoPedido(ConfigTipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
        return this;
    }

    public UcAtualizarEstoqueReservado setUniqueIdPedido(String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    public void executar() {
        try (Realm realm = RealmUtils.getRealm()) {
            // The transaction opens before the query so the existing records are read in the same
            // write transaction that inserts the new ones, which is committed at the end.
            realm.beginTransaction();
            // Collecting every product code lets a single IN query fetch all existing records at
            // once, instead of running one query per product.
            final String[] codProdutos = produtos.stream().map(ProdutoEstoque::getCodigo).toArray(String[]::new);
            final List<EstoqueReservado> estoquesReservados = realm.where(EstoqueReservado.class).in("codProduto", codProdutos).findAll();

            final List<EstoqueReservado> novoEstoquesReservados = new ArrayList<>();
            for (ProdutoEstoque produto : produtos) {
                // The search runs in memory over the fetched results. For example, with three
                // products of which two already have records, two are skipped and one creation is
                // attempted.
                final EstoqueReservado estoqueProduto = estoquesReservados.stream().filter(e -> e.getCodProduto().equals(produto.getCodigo())).findFirst().orElse(null);
                if (estoqueProduto != null) {
                    // Ja possui
                    continue;
                }

                final EstoqueReservadoTemp estoqueReservadoTemp = new UcCriarEstoqueReservadoTemp()
                        .setProduto(produto)
                        .setCodFilial(codFilial)
                        .setTipoPedido(tipoPedido)
                        .setUniqueIdPedido(uniqueIdPedido)
                        .executar();
                // A null temp, which only the pronta entrega path returns, means no record is
                // created for this product.
                if (estoqueReservadoTemp != null) {
                    novoEstoquesReservados.add(EstoqueReservado.criarByTemp(realm, estoqueReservadoTemp));
                }
            }

            // All new records are inserted in one batch, and an empty list inserts nothing.
            realm.insert(novoEstoquesReservados);

            realm.commitTransaction();
        }
    }
}
