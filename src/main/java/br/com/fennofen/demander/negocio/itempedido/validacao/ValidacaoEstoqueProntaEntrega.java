/*
 * Checks that the quantity ordered of a product fits the ready-delivery stock left for the order
 * type and seller. executar loads the order type configuration, asks EstoqueTipoPedidoVendedorDAO
 * for the stock figures and stores them in retorno. The public getters read that field, so they
 * return zeros and a null date until executar has run or when the lookup yields nothing. When the
 * quantity does not fit, a two-paragraph message is thrown.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EstoqueTipoPedidoVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.RetornoSaldoEstoqueProntaEntrega;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.estoque.pronta_entrega.CenarioEstoqueProntaEntrega;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import java.util.Date;

public class ValidacaoEstoqueProntaEntrega {

    private RetornoSaldoEstoqueProntaEntrega retorno;

    private double quantidadeNoPedido;
    private Produto produto;
    private int codTipoPedido;
    private String uniqueIdPedido;

    public ValidacaoEstoqueProntaEntrega setQuantidadeNoPedido(double quantidadeNoPedido) {
        this.quantidadeNoPedido = quantidadeNoPedido;
        return this;
    }

    public ValidacaoEstoqueProntaEntrega setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public ValidacaoEstoqueProntaEntrega setCodTipoPedido(int codTipoPedido) {
        this.codTipoPedido = codTipoPedido;
        return this;
    }

    public ValidacaoEstoqueProntaEntrega setUniqueIdPedido(String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    public void executar() throws Exception {

        // The scenario ties the lookup to this order's unique id, the product code and the
        // configuration of its order type.
        ConfigTipoPedido tipoPedido = ConfigTipoPedidoDAO.getInstance().obterUmByCodigo(codTipoPedido);
        CenarioEstoqueProntaEntrega cenario = new CenarioEstoqueProntaEntrega()
                .setUniqueIDPedido(uniqueIdPedido)
                .setProduto(produto.getCodigo())
                .setTipoPedido(tipoPedido);

        retorno = EstoqueTipoPedidoVendedorDAO.getInstance().obterRetornoEstoqueProntaEntrega(cenario);

        // An equal quantity passes. For example, stock of 100 with 70 already sold leaves 30, so
        // ordering 30 passes and ordering 40 throws. With no retorno the available amount is 0, so
        // only a zero quantity passes.
        if (getQtdeDisponivel() >= quantidadeNoPedido) {
            return;
        }

        String unidade = produto.getListaPrecoProduto().getUnidade();

        // Each figure is turned into text once and reused in both message parts, so the amounts
        // read the same in each.
        String qtdeSaldoEmEstoque = Util.converterDoubleExatoParaIntegerEmString(getQtdeSaldoEmEstoque());
        String qtdeVendidaEmQtdeSaldoEmEstoque = Util.converterDoubleExatoParaIntegerEmString(getQtdeVendida());
        String qtdeDisponivelDefinitivoEmQtdeSaldoEmEstoque = Util.converterDoubleExatoParaIntegerEmString(getQtdeDisponivel());

        String quantidadeVendaAcimaDoEstoqueDisponivel = RString.obter(R.string.quantidade_venda_acima_estoque_disponivel);
        String disponivelPorTipoPedidoEVendedorInfo = RString.obter(R.string.por_tipo_pedido_vendedor);
        String disponivelPorTipoPedidoEVendedor = String.format(
                "%s %s",
                qtdeDisponivelDefinitivoEmQtdeSaldoEmEstoque,
                unidade);
        String quantidadeSolicitadaNoPedido = String.format(
                "%s %s",
                Util.converterDoubleExatoParaIntegerEmString(quantidadeNoPedido),
                unidade
        );

        // The resource is formatted with these arguments in this order: requested quantity, the
        // per-order-type-and-seller label, available quantity, then product code and description.
        String msgUm = String.format(quantidadeVendaAcimaDoEstoqueDisponivel,
                quantidadeSolicitadaNoPedido,
                disponivelPorTipoPedidoEVendedorInfo,
                disponivelPorTipoPedidoEVendedor,
                produto.getCodigoEDescricao()
        );

        String formatadoStr = RString.obter(R.string.saldo_inicial_x_saldo_ja_vendido_x_saldo_disponivel_x);
        // Seven arguments in order: initial balance and unit, stock generation date, amount sold
        // and unit, amount available and unit. With the example above this reads 100, 70 and 30.
        String msgDois = String.format(formatadoStr,
                qtdeSaldoEmEstoque,
                unidade,
                Data.DateTimeToStr(getDataEstoque()),
                qtdeVendidaEmQtdeSaldoEmEstoque,
                unidade,
                qtdeDisponivelDefinitivoEmQtdeSaldoEmEstoque,
                unidade
        );

        // A blank line separates the summary from the stock breakdown.
        String msg = String.format(
                "%s\n\n%s",
                msgUm, msgDois
        );

        throw new ETryedExceptionSemSentry(msg);
    }

    public double getQtdeVendida() {
        if (retorno == null) {
            return 0;
        }
        return retorno.getQtdeVendida();
    }

    public double getQtdeDisponivel() {
        if (retorno == null) {
            return 0;
        }
        // Available stock is the stored quantity minus what has already been sold. It is negative
        // when more has been sold than was stocked.
        return retorno.getQtd() - retorno.getQtdeVendida();
    }

    public double getQtdeSaldoEmEstoque() {
        if (retorno == null) {
            return 0;
        }
        return retorno.getQtd();
    }

    public Date getDataEstoque() {
        if (retorno == null) {
            return null;
        }
        return retorno.getDataGeracao();
    }

}
