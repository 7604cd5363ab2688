/*
 * Shows a product's stock balance in a TextView, after subtracting the quantity already in the
 * current sale, or hides the view. The setters return this so they can be chained, and then one of
 * two entry points runs. executar takes the general available stock from CtrlSaldoEstoque, while
 * executarComSaldoDaFilial takes the available stock of one branch. Both apply the same guards and
 * share preencherTextView for the text and style. Context, produto and textview must be set before
 * a run reaches the formatting.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;
import br.com.fennofen.framework.util.ViewUtils;

public class UcAtualizarTvSaldoEstoque {
    private Context context;
    private boolean podeExibir;
    private Produto produto;
    private double quantidade;
    private TextView textview;

    public UcAtualizarTvSaldoEstoque setContext(Context context) {
        this.context = context;
        return this;
    }

    public UcAtualizarTvSaldoEstoque setPodeExibir(boolean podeExibir) {
        this.podeExibir = podeExibir;
        return this;
    }

    public UcAtualizarTvSaldoEstoque setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public UcAtualizarTvSaldoEstoque setQtdeNaVenda(double quantidade) {
        this.quantidade = quantidade;
        return this;
    }

    public UcAtualizarTvSaldoEstoque setTextview(TextView textview) {
        this.textview = textview;
        return this;
    }

    public void executar() {
        // Without a target view nothing happens and no error is raised.
        if (textview == null) {
            return;
        }

        // When stock is not controlled, or display is not allowed, the view is hidden rather than
        // left showing an old value.
        if (ComportamentoEstoque.naoControla()) {
            textview.setVisibility(View.GONE);
            return;
        }

        if (!podeExibir) {
            textview.setVisibility(View.GONE);
            return;
        }

        final double saldoDisponivel = CtrlSaldoEstoque.getInstance().obterEstoqueDisponivel(produto);
        // The quantity already in the sale is subtracted first. For example, 10 available minus 4
        // in the sale shows 6.
        preencherTextView(saldoDisponivel - this.quantidade);
    }

    public void executarComSaldoDaFilial(FilialUnidade filialUnidade) {
        if (textview == null) {
            return;
        }

        if (ComportamentoEstoque.naoControla()) {
            textview.setVisibility(View.GONE);
            return;
        }

        if (!podeExibir) {
            textview.setVisibility(View.GONE);
            return;
        }

        // filialUnidade must not be null, because both the branch code and the product code are
        // read for the lookup.
        final double saldoDisponivel = CtrlSaldoEstoque.getInstance().obterSaldoEstoqueDisponivelDaFilial(this.produto.getCodigo(), filialUnidade.getCodigo());
        preencherTextView(saldoDisponivel - this.quantidade);
    }

    /**
     * The value received already has the sale quantity removed. A positive value shows the Estoque
     * label with the quantity and the sale unit. Zero or a negative value shows the no-stock label
     * with the value in parentheses. For example, 10 available and 12 in the sale shows -2 in the
     * parentheses.
     */
    private void preencherTextView(double saldoDisponivel) {
        final String texto;
        if (saldoDisponivel > 0) {
            texto = String.format("%s:  %s %s", RString.obter(R.string.Estoque), Formatacao.formatarQuantidadeParaEstoque(saldoDisponivel), produto.getUnidadeVenda());
        } else {
            texto = String.format("%s (%s %s)", context.getString(R.string.sem_estoque_dispon_vel), Formatacao.formatarQuantidadeParaEstoque(saldoDisponivel), produto.getUnidadeVenda());
        }

        ViewUtils.preencherTextView(textview, texto);

        // The colour and typeface are set in both branches, so a view reused for another product
        // never keeps the red bold style of an earlier one.
        if (saldoDisponivel <= 0) {
            textview.setTextColor(context.getResources().getColor(R.color.vermelho));
            textview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            textview.setTextColor(context.getResources().getColor(R.color.black));
            textview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }
}
