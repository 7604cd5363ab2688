/*
 * Rebuilds the Realm EstoqueReservado table for one branch. It first loads that branch's
 * EstoqueFilial rows into a map keyed by product code. For each product in the supplied list, it
 * builds an unmanaged EstoqueReservado with the stock balance and date from the matching branch
 * row, and a reserved quantity from UcCalculaSaldoReservado. A product with no branch row gets
 * zero stock, zero reserved and an empty date. The table is then replaced in one write
 * transaction. The setters must all be called before executar.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.realm.model.EstoqueFilial;
import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class UcPopularEstoqueReservadoPorFilial {
    private List<ProdutoEstoque> produtos;
    private String codFilial;
    private String uniqueIdPedido;

    public UcPopularEstoqueReservadoPorFilial setProdutosEstoque(final List<ProdutoEstoque> produtos) {
        this.produtos = produtos;
        return this;
    }

    public UcPopularEstoqueReservadoPorFilial setCodFilial(final String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    public UcPopularEstoqueReservadoPorFilial setUniqueIdPedido(final String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    public void executar() {
        try (Realm realm = RealmUtils.getRealm()) {
            // If two branch rows share a product code, the merge function keeps the later one in
            // the results.
            Map<String, EstoqueFilial> estoquesFilial = realm.where(EstoqueFilial.class)
                    .equalTo("codFilialUnidade", codFilial)
                    .findAll()
                    .stream()
                    .collect(Collectors.toMap(EstoqueFilial::getCodProduto, estoqueFilial -> estoqueFilial, (existing, replacement) -> replacement));

            List<EstoqueReservado> estoquesReservados = new ArrayList<>();
            // Caches each converted stock date, so every distinct Date goes through
            // Data.DateTimeToSqlLite only once, however many products share it.
            Map<Date, String> mapaDatasEstoquesConvertidas = new HashMap<>();

            for (ProdutoEstoque produtoEstoque : produtos) {
                EstoqueFilial estoqueFilial = estoquesFilial.get(produtoEstoque.getCodigo());
                // These defaults are what gets stored for a product that has no stock row in this
                // branch.
                String dataEstoqueConvertida = "";

                double saldoEstoque = 0d;
                double saldoReservado = 0d;

                if (estoqueFilial != null) {
                    if (!mapaDatasEstoquesConvertidas.containsKey(estoqueFilial.getDataEstoque())) {
                        mapaDatasEstoquesConvertidas.put(estoqueFilial.getDataEstoque(), Data.DateTimeToSqlLite(estoqueFilial.getDataEstoque()));
                    }

                    dataEstoqueConvertida = mapaDatasEstoquesConvertidas.get(estoqueFilial.getDataEstoque());
                    saldoEstoque = estoqueFilial.getSaldoEstoque();
                    // The reserved quantity is computed only when a branch row exists, and it uses
                    // the converted date string together with the branch code.
                    saldoReservado = obterQuantidadesVendidas(produtoEstoque.getCodigo(), codFilial, uniqueIdPedido, dataEstoqueConvertida);
                }

                // Every row is built as an unmanaged object outside any transaction, so the write
                // transaction below only has to delete and copy.
                EstoqueReservado estoqueReservado = new EstoqueReservado();
                // The primary key is the product code and the branch joined by an underscore, so
                // product "100" in branch "5" gets "100_5". If the same product appears twice in
                // produtos, both rows get the same key, which copyToRealm rejects as a primary-key
                // conflict.
                estoqueReservado.setUid(String.format("%s_%s", produtoEstoque.getCodigo(), codFilial));
                estoqueReservado.setCodProduto(produtoEstoque.getCodigo());
                estoqueReservado.setDataEstoque(dataEstoqueConvertida);
                estoqueReservado.setSaldoEstoque(saldoEstoque);
                estoqueReservado.setSaldoReservado(saldoReservado);
                // A stock of 20 with 6 reserved stores an available balance of 14.
                estoqueReservado.setSaldoDisponivel(saldoEstoque - saldoReservado);

                estoquesReservados.add(estoqueReservado);
            }

            // The delete and the copy share one transaction, so the old rows are replaced all at
            // once.
            realm.executeTransaction(realmTransacao -> {
                realmTransacao.delete(EstoqueReservado.class);
                realmTransacao.copyToRealm(estoquesReservados);
            });
        }
    }

    private double obterQuantidadesVendidas(final String codProduto, final String codFilial, final String uniqueIdPedido, final String dataEstoque) {
        return new UcCalculaSaldoReservado()
                .setCodProduto(codProduto)
                .setCodFilial(codFilial)
                .setUniqueIdPedido(uniqueIdPedido)
                .setDataEstoque(dataEstoque)
                .executar();
    }
}
