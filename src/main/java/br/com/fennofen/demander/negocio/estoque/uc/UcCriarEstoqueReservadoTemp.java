/*
 * Computes the stock figures of one product as an EstoqueReservadoTemp, which is not saved here.
 * The source of the figures is chosen by the TipoEstoque derived from the order type. Product
 * stock takes the date and balance from the ProdutoEstoque and the reserved quantity from
 * UcCalculaSaldoReservado with no branch. Branch stock uses the EstoqueFilial record. Pronta
 * entrega takes both quantities from EstoqueTipoPedidoVendedorDAO. executar returns null only on
 * the pronta entrega path, and UcAtualizarEstoqueReservado skips those products.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.realm.model.EstoqueFilial;
import br.com.fennofen.demander.dominio.realm.model.EstoqueReservadoTemp;
import br.com.fennofen.demander.dominio.sqlite.DAO.EstoqueTipoPedidoVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.RetornoSaldoEstoqueProntaEntrega;
import br.com.fennofen.demander.negocio.estoque.enums.TipoEstoque;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;
import br.com.fennofen.demander.negocio.estoque.pronta_entrega.CenarioEstoqueProntaEntrega;
import br.com.fennofen.framework.util.Data;

public class UcCriarEstoqueReservadoTemp {
    private ProdutoEstoque produto;
    private String codFilial;
    private ConfigTipoPedido tipoPedido;
    private String uniqueIdPedido;

    public UcCriarEstoqueReservadoTemp setProduto(ProdutoEstoque produto) {
        this.produto = produto;
        return this;
    }

    public UcCriarEstoqueReservadoTemp setCodFilial(String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    public UcCriarEstoqueReservadoTemp setTipoPedido(ConfigTipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
        return this;
    }

    public UcCriarEstoqueReservadoTemp setUniqueIdPedido(String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    public EstoqueReservadoTemp executar() {
        // Each switch case must assign both final balances exactly once. Java's
        // definite-assignment rule enforces this for any case that is added.
        final double saldoEstoque;
        String dataEstoque;
        final double saldoReservado;

        final TipoEstoque tipoEstoque = TipoEstoque.obter(tipoPedido);

        switch (tipoEstoque) {
            case ESTOQUE_PRODUTO:
                // The product must already carry its stock date and balance, as the setProdutos
                // documentation asks.
                dataEstoque = produto.getDataEstoque();
                saldoEstoque = produto.getSaldoEstoque();
                saldoReservado = obterQuantidadesVendidas(produto.getCodigo(), null, uniqueIdPedido, dataEstoque);
                break;
            case ESTOQUE_FILIAL:
                // The date starts empty and is replaced only when a branch record exists. A
                // missing record gives zero balances and an empty date.
                dataEstoque = "";

                final EstoqueFilial estoqueFilial = EstoqueFilial.obterEstoqueFilial(codFilial, produto.getCodigo());
                if (estoqueFilial == null) {
                    saldoEstoque = 0d;
                    saldoReservado = 0d;
                } else {
                    // The record's date is converted to SQLite text form before it is stored and
                    // passed to the reserved-quantity SQL.
                    dataEstoque = Data.DateTimeToSqlLite(estoqueFilial.getDataEstoque());
                    saldoEstoque = estoqueFilial.getSaldoEstoque();
                    saldoReservado = obterQuantidadesVendidas(produto.getCodigo(), codFilial, uniqueIdPedido, dataEstoque);
                }
                break;
            case ESTOQUE_PRONTA_ENTREGA:
                dataEstoque = "";

                // Without an order type there is no scenario to look up, so both balances are 0.
                if (tipoPedido == null) {
                    saldoEstoque = 0d;
                    saldoReservado = 0d;
                } else {
                    final CenarioEstoqueProntaEntrega cenarioEstoqueProntaEntrega = new CenarioEstoqueProntaEntrega()
                            .setUniqueIDPedido(uniqueIdPedido)
                            .setProduto(produto.getCodigo())
                            .setTipoPedido(tipoPedido);

                    // Any exception from the lookup, or a null result, makes executar return null
                    // instead of a record with zeros.
                    try {
                        final RetornoSaldoEstoqueProntaEntrega estoqueProntaEntrega = EstoqueTipoPedidoVendedorDAO.getInstance().obterRetornoEstoqueProntaEntrega(cenarioEstoqueProntaEntrega);
                        if (estoqueProntaEntrega == null) {
                            return null;
                        } else {
                            // The date is set only when a generation date exists, and otherwise
                            // stays empty.
                            if (estoqueProntaEntrega.getDataGeracao() != null) {
                                dataEstoque = Data.DateTimeToSqlLite(estoqueProntaEntrega.getDataGeracao());
                            }
                            saldoEstoque = estoqueProntaEntrega.getQtd();
                            // The reserved quantity is the sold quantity returned by the lookup,
                            // not recalculated through UcCalculaSaldoReservado.
                            saldoReservado = estoqueProntaEntrega.getQtdeVendida();
                        }
                    } catch (Exception e) {
                        return null;
                    }
                }
                break;
            // Any other stock type gives an empty date and zero balances.
            default:
                dataEstoque = "";
                saldoEstoque = 0d;
                saldoReservado = 0d;
        }

        final EstoqueReservadoTemp obj = new EstoqueReservadoTemp();
        obj.setCodProduto(produto.getCodigo());
        obj.setDataEstoque(dataEstoque);
        obj.setSaldoEstoque(saldoEstoque);
        obj.setSaldoReservado(saldoReservado);
        // For example, a stock of 20 with 7 reserved gives 13 available. The result can be
        // negative when more is reserved than in stock.
        obj.setSaldoDisponivel(saldoEstoque - saldoReservado);
        return obj;
    }

    private double obterQuantidadesVendidas(String codProduto, String codFilial, String uniqueIdPedido, String dataEstoque) {
        return new UcCalculaSaldoReservado()
                .setCodProduto(codProduto)
                .setCodFilial(codFilial)
                .setUniqueIdPedido(uniqueIdPedido)
                .setDataEstoque(dataEstoque)
                .executar();
    }
}
