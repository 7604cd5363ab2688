/*
 * Shows a modal report of one product's reserved stock: the stock balance, the reserved quantity,
 * the available balance and each order counted against the stock date. The chained setters fill
 * shared fields, and then executar runs. It validates the context and the product, loads the
 * EstoqueReservado by product code and builds an HTML message. It then fetches the counted orders
 * through CtrlSaldoEstoque, formats each one with montarLinhaQtdeVendida, and hands the text to
 * criarDialogComEstoquePorFilial, which renders it with Html.fromHtml. The context and the product
 * must be set before executar, while the order id and branch code are passed on without checks.
 */
package br.com.fennofen.demander.negocio.estoque.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoPedidoQtdeVendida;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import java.util.List;

public class PopupRelatorioEstoqueReservado {
    private Context context;
    private Produto produto;
    /**
     * Used only as a filter argument to obterProdutoPedidosQtdeVendida; a null value is passed
     * through unchanged.
     */
    private String uniqueIDPedido;
    private String codFilial;

    public PopupRelatorioEstoqueReservado setContext(Context context) {
        this.context = context;
        return this;
    }

    public PopupRelatorioEstoqueReservado setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public PopupRelatorioEstoqueReservado setUniqueIDPedido(String uniqueIDPedido) {
        this.uniqueIDPedido = uniqueIDPedido;
        return this;
    }

    public PopupRelatorioEstoqueReservado setCodFilial(String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    /**
     * Throws ETryedExceptionSemSentry, and shows nothing, when the context or product is missing,
     * when no stock record exists for the product code, or when the record has an empty stock
     * date.
     */
    public void executar() throws Exception {
        if (context == null) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.contexto_nao_informado));
        }

        if (produto == null) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.produto_esta_nulo));
        }

        EstoqueReservado estoqueReservado = EstoqueReservado.obterbyCodProduto(produto.getCodigo());

        if (estoqueReservado == null) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.estoque_nao_encontrado));
        }

        // The stock date feeds both the date line of the report and the order query, so a record
        // without it cannot produce the report.
        if (Util.isEmpty(estoqueReservado.getDataEstoque())) {
            throw new ETryedExceptionSemSentry(context.getString(R.string.este_produto_nao_possui_detalhamento_de_estoque_por_filial));
        }

        double saldoEmEstoque = estoqueReservado.getSaldoEstoque();
        // The reserved balance is the figure shown under the sold-quantity label.
        double qtdeVendida = estoqueReservado.getSaldoReservado();
        double saldoDisponivel = estoqueReservado.getSaldoDisponivel();

        StringBuilder messageBuilder = new StringBuilder();

        messageBuilder.append("<b>").append(produto.getCodigoEDescricao()).append("</b><br><br>");
        messageBuilder.append(context.getString(R.string.data_do_estoque));
        messageBuilder.append(" ");
        messageBuilder.append(Data.DateTimeToStr(Data.StrSqlLiteToDateTime(estoqueReservado.getDataEstoque())));
        messageBuilder.append("<br>");
        messageBuilder.append(context.getString(R.string.estoque_label)).append(" ").append(Formatacao.formatarMilhar(saldoEmEstoque)).append(" ").append(this.produto.getUnidadeVenda());
        messageBuilder.append("<br>");
        messageBuilder.append(context.getString(R.string.qtde_vendida)).append(" ").append(Formatacao.formatarMilhar(qtdeVendida)).append(" ").append(this.produto.getUnidadeVenda());
        messageBuilder.append("<br>");
        messageBuilder.append(context.getString(R.string.saldo_disponivel)).append(" ");
        // Only a negative balance is highlighted: -5 is shown in bold red, while 0 or 12 is shown
        // as plain text. Each of the three figures is followed by the product's sales unit.
        if (saldoDisponivel < 0) {
            messageBuilder.append("<b><font color='#B73636'>").append(Formatacao.formatarMilhar(saldoDisponivel)).append(" ").append(this.produto.getUnidadeVenda()).append("</font></b>");
        } else {
            messageBuilder.append(Formatacao.formatarMilhar(saldoDisponivel)).append(" ").append(this.produto.getUnidadeVenda());
        }

        messageBuilder.append("<br><br>");

        // The stock date goes to the order query together with the product code, branch code and
        // order id, so the listed orders depend on all four.
        String dataEstoque = estoqueReservado.getDataEstoque();
        List<ProdutoPedidoQtdeVendida> produtoPedidoQtdeVendidas = CtrlSaldoEstoque.getInstance()
                .obterProdutoPedidosQtdeVendida(this.produto.getCodigo(), codFilial, uniqueIDPedido, dataEstoque);

        // The heading is chosen by list size: with 0 orders the empty-list text, with 1 the
        // singular text, and with 3 the plural text, which takes 3 as its format argument.
        if (produtoPedidoQtdeVendidas.isEmpty()) {
            messageBuilder.append(context.getString(R.string.nenhum_pedido_considerado_apos_data_estoque));
            messageBuilder.append("<br>");
        } else if (produtoPedidoQtdeVendidas.size() == 1) {
            messageBuilder.append(context.getString(R.string.abaixo_esta_o_pedido_considerado));
            messageBuilder.append("<br>");
        } else {
            messageBuilder.append(context.getString(R.string.abaixo_estao_os_pedidos_considerados, produtoPedidoQtdeVendidas.size()));
            messageBuilder.append("<br>");
        }

        // Each entry is preceded by a <br>, and montarLinhaQtdeVendida also ends with one, so
        // consecutive orders are separated by a blank line.
        for (ProdutoPedidoQtdeVendida produtoPedidoQtdeVendida : produtoPedidoQtdeVendidas) {
            messageBuilder.append("<br>");
            messageBuilder.append(montarLinhaQtdeVendida(produtoPedidoQtdeVendida));
        }

        criarDialogComEstoquePorFilial(messageBuilder.toString());
    }

    /**
     * Builds one order entry from this.context and this.produto, so both must be set before
     * calling it. The bold heading is the order type's description when codTipoPedido is non-empty
     * and a ConfigTipoPedido is found; otherwise it is the generic order string. A non-numeric
     * type code makes Integer.parseInt throw NumberFormatException.
     */
    public String montarLinhaQtdeVendida(ProdutoPedidoQtdeVendida produtoPedidoQtdeVendida) {
        ConfigTipoPedido configTipoPedido = null;
        if (Util.isNotEmpty(produtoPedidoQtdeVendida.getCodTipoPedido())) {
            configTipoPedido = ConfigTipoPedidoDAO.getInstance().obterUmByCodigo(Integer.parseInt(produtoPedidoQtdeVendida.getCodTipoPedido()));
        }

        String result = configTipoPedido != null ? "<b>" + configTipoPedido.getDescTipoPedido() : "<b>" + context.getString(R.string.Pedido);
        String dataEmissao = "";
        // With no emission date the second line starts straight with the spacing and quantity
        // label.
        if (Util.isNotEmpty(produtoPedidoQtdeVendida.getDataEmissao())) {
            dataEmissao = Data.DateToStr(Data.StrSqlLiteToDate(produtoPedidoQtdeVendida.getDataEmissao()));
        }
        result += context.getString(R.string.numero_pedido_prefix) + produtoPedidoQtdeVendida.getCodPedido();
        result += "</b>";
        result += "<br>";
        result += dataEmissao;
        result += " &nbsp ";
        result += context.getString(R.string.qtde_label);
        result += " ";
        // The quantity is always shown in bold red with the product's sales unit, whatever its
        // sign.
        result += "<font color='#B73636'><b>" + Formatacao.formatarMilhar(produtoPedidoQtdeVendida.getQtdeVendida()) + " " + this.produto.getUnidadeVenda() + "</b></font>";
        result += "<br>";
        return result;
    }

    /**
     * setCancelable(false) means a tap outside or the back key does not close the dialog; the OK
     * button, which has a null listener, only dismisses it.
     */
    private void criarDialogComEstoquePorFilial(String html) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(RString.obter(R.string.relat_rio_do_estoque));
        builder.setMessage(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        builder.setCancelable(false);
        builder.setPositiveButton(RString.obter(R.string.ok), null);
        builder.create();
        builder.show();
    }
}
