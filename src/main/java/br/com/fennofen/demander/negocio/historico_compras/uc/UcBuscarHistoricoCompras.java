/*
 * Builds the purchase-history rows for one client and product: the last N order items from SQLite,
 * optionally mixed with stock counts from Realm. Callers chain the setters and then call executar,
 * which opens a Realm for the call, tags each item with the stock counted on its order date, and
 * then pairs items and counts by position into CenarioHistoricoCompra rows. Any failure is
 * reported through MyException and yields an empty list.
 */
package br.com.fennofen.demander.negocio.historico_compras.uc;

import br.com.fennofen.demander.dominio.realm.model.ContagemEstoqueRealm;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ContagemEstoque;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.CenarioHistoricoCompra;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UcBuscarHistoricoCompras {
    private Cliente cliente;
    private Produto produto;
    private int linhasDeHistoricoCompras;
    private Date dataEstoqueCliente;
    /**
     * Defaults to true; when set to false, no counts are read and every row comes from an order
     * item.
     */
    private boolean considerarContagemEstoque = true;

    public UcBuscarHistoricoCompras setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public UcBuscarHistoricoCompras setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public UcBuscarHistoricoCompras setDataEstoqueCliente(Date dataEstoqueCliente) {
        this.dataEstoqueCliente = dataEstoqueCliente;
        // A null date falls back to Data.Hoje(), so the count filter in executar gets a date
        // whenever this setter was called.
        if (dataEstoqueCliente == null)
            this.dataEstoqueCliente = Data.Hoje();
        return this;
    }

    public UcBuscarHistoricoCompras setLinhasDeHistoricoCompras(int linhasDeHistoricoCompras) {
        this.linhasDeHistoricoCompras = linhasDeHistoricoCompras;
        return this;
    }

    public UcBuscarHistoricoCompras setConsiderarContagemEstoque(boolean considerarContagemEstoque) {
        this.considerarContagemEstoque = considerarContagemEstoque;
        return this;
    }

    public List<CenarioHistoricoCompra> executar() {
        try (Realm realm = RealmUtils.getRealm()){
            List<ItemPedido> itensPedido = ItemPedidoDAO.getInstance().ObterUltimasCompras(produto, cliente, linhasDeHistoricoCompras);
            List<ContagemEstoqueRealm> contagensRealm = new ArrayList<>();
            if (considerarContagemEstoque)
                contagensRealm = ContagemEstoqueRealm.obterUltimasContagensDeEstoque(realm, Util.getVendedorSelecionado(), cliente, produto.getCodigo());

            List<ContagemEstoque> contagensEstoque = new ArrayList<>();
            for (ContagemEstoqueRealm contagemEstoqueRealm : contagensRealm) {
                // Keeps only the counts for which Data.DiferencaDiasEntreDatas against the
                // reference date returns more than 1.
                if (Data.DiferencaDiasEntreDatas(contagemEstoqueRealm.getData(), dataEstoqueCliente) > 1)
                    contagensEstoque.add(new ContagemEstoque().clone(contagemEstoqueRealm));
            }

            for (ItemPedido itemPedido : itensPedido) {
                // The quantity of the count found for the order date is written into each item's
                // observacao, or "-" when there is none; this changes the items the DAO returned.
                ContagemEstoqueRealm contagemEstoqueRealm = ContagemEstoqueRealm.obterByClienteProduto(realm, cliente.getCodigo(), itemPedido.getCodProduto(), itemPedido.getPedido().getDataEmissao());
                if (contagemEstoqueRealm != null) {
                    itemPedido.setObservacao(Formatacao.AjustarCasaDecimal(Double.valueOf(contagemEstoqueRealm.getQtdeEmEstoque())));
                } else {
                    itemPedido.setObservacao("-");
                }

            }

            List<CenarioHistoricoCompra> cenarios = new ArrayList<>();
            if (itensPedido.isEmpty()) {
                // With no order items, at most the first three counts become rows, since i runs
                // from 0 to 2.
                for (int i = 0; i < contagensEstoque.size() && i <= 2; i++) {
                    cenarios.add(criarCenarioComContagemEstoque(contagensEstoque.get(i)));
                }
            } else {
                for (int i = 0; i < itensPedido.size(); i++) {
                    // Pairing is by index: row i uses count i only if it exists and is dated after
                    // item i's order; for example, one later count and two items give a count row
                    // followed by the second item's own row.
                    if (contagensEstoque.size() > i && contagensEstoque.get(i).getData().after(itensPedido.get(i).getPedido().getDataEmissao())) {
                        cenarios.add(criarCenarioComContagemEstoque(contagensEstoque.get(i)));
                    } else {
                        CenarioHistoricoCompra cenario = itensPedido.get(i).obterCenarioHistoricoCompras();
                        // The stock text set above is carried into the item's scenario.
                        cenario.estoque = itensPedido.get(i).getObservacao();
                        cenarios.add(cenario);
                    }
                }
            }

            return cenarios;
        } catch (Exception e) {
            MyException.capturarException(e);
        }

        return new ArrayList<>();
    }

    private CenarioHistoricoCompra criarCenarioComContagemEstoque(ContagemEstoque contagemEstoque) {
        return new CenarioHistoricoCompra(contagemEstoque.getData(), contagemEstoque.getQtdeEmEstoque());
    }
}
