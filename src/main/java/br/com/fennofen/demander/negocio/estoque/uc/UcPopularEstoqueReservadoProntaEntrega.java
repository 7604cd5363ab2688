/*
 * Rebuilds the Realm EstoqueReservado table from ready-stock figures for the current order type.
 * executar clears the table and writes rows in one transaction, calling
 * inserirEstoqueProntaEntrega for each product. Without an order type, every product gets a row
 * with zero balances and an empty date. With an order type, the figures come from
 * EstoqueTipoPedidoVendedorDAO, and a product whose lookup returns null or throws gets no row at
 * all.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.sqlite.DAO.EstoqueTipoPedidoVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.RetornoSaldoEstoqueProntaEntrega;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;
import br.com.fennofen.demander.negocio.estoque.pronta_entrega.CenarioEstoqueProntaEntrega;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.util.List;

public class UcPopularEstoqueReservadoProntaEntrega {
    private List<ProdutoEstoque> produtos;
    private ConfigTipoPedido tipoPedido;
    private String uniqueIdPedido;

    public UcPopularEstoqueReservadoProntaEntrega setProdutosEstoque(final List<ProdutoEstoque> produtos) {
        this.produtos = produtos;
        return this;
    }

    public UcPopularEstoqueReservadoProntaEntrega setTipoPedido(final ConfigTipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
        return this;
    }

    public UcPopularEstoqueReservadoProntaEntrega setUniqueIdPedido(final String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    /**
     * The setters must be called first, because the loop dereferences produtos. The delete and all
     * inserts commit together.
     */
    public void executar() {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(realmTransacao -> {
                realmTransacao.delete(EstoqueReservado.class);

                for (ProdutoEstoque estoque : produtos) {
                    inserirEstoqueProntaEntrega(realmTransacao, estoque);
                }
            });
        }
    }

    /**
     * There are three outcomes: a zero row when tipoPedido is null, no row when the lookup returns
     * null or fails, and a filled row otherwise.
     */
    private void inserirEstoqueProntaEntrega(final Realm realm, final ProdutoEstoque estoque) {
        String dataEstoque = "";
        double saldoEstoque = 0d;
        double qtdeVendida = 0d;

        if (tipoPedido != null) {
            CenarioEstoqueProntaEntrega cenario = new CenarioEstoqueProntaEntrega()
                    .setUniqueIDPedido(uniqueIdPedido)
                    .setProduto(estoque.getCodigo())
                    .setTipoPedido(tipoPedido);

            try {
                RetornoSaldoEstoqueProntaEntrega retorno = EstoqueTipoPedidoVendedorDAO.getInstance().obterRetornoEstoqueProntaEntrega(cenario);

                // Returning here skips createObject, so this product is left out of the rebuilt
                // table.
                if (retorno == null) {
                    return;
                }

                // The date is converted only when the DAO returns a generation date; otherwise the
                // row keeps the empty string.
                if (retorno.getDataGeracao() != null) {
                    dataEstoque = Data.DateTimeToSqlLite(retorno.getDataGeracao());
                }

                saldoEstoque = retorno.getQtd();
                qtdeVendida = retorno.getQtdeVendida();
            } catch (Exception e) {
                return;
            }
        }

        // A quantity of 8 with 3 sold stores an available balance of 5.
        EstoqueReservado estoqueReservado = realm.createObject(EstoqueReservado.class, Util.gerarUId());
        estoqueReservado.setCodProduto(estoque.getCodigo());
        estoqueReservado.setDataEstoque(dataEstoque);
        estoqueReservado.setSaldoEstoque(saldoEstoque);
        estoqueReservado.setSaldoReservado(qtdeVendida);
        estoqueReservado.setSaldoDisponivel(saldoEstoque - qtdeVendida);
    }
}
