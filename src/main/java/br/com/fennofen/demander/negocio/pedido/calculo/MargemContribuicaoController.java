/*
 * Computes the contribution margin percentage for each order item and for the whole order, stores
 * it on the items and on the original order, logs the inputs as JSON and colours a TextView. The
 * fields are shared scratch state. calcularPercentuaisVariaveis fills the summed cost percentages,
 * the caller loads replacement cost and sale value into the totals fields, and
 * calcularMargemContribuicao derives the variable cost, the margin and the minimum margin from
 * them. The order pass reuses the same fields for each item, then overwrites them with accumulated
 * totals for the order-wide margin. Nothing is computed when the edited order does not need a
 * margin, is locked, or has no customer.
 */
package br.com.fennofen.demander.negocio.pedido.calculo;

import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.logs.pedido.LogFuncionalidadePedidoController;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Formatacao;

import java.util.List;

import org.json.JSONObject;

public class MargemContribuicaoController {

    /**
     * These hold one item's values while the loop runs and the accumulated order values
     * afterwards, so the getters return whatever the last calculation left.
     */
    private double valorTotalCustoReposicao = 0;
    private double valorTotalDeVenda = 0;
    private double percCustoVariavel = 0;
    private double percCondFormaPag = 0;
    private double percAcordoComercial = 0;
    private double percTipoDesconto = 0;
    private double percTipoFrete = 0;
    private double percTipoPedido = 0;
    private double percSomados = 0;
    private double valorCustoVariavel = 0;
    private double percMargemContribuicao = 0;
    private double percMargemContribuicaoMinima = 0;

    public double getPercMargemContribuicaoMinima() {
        return percMargemContribuicaoMinima;
    }

    public double getPercMargemContribuicao() {
        return percMargemContribuicao;
    }

    public double getValorTotalCustoReposicao() {
        return valorTotalCustoReposicao;
    }

    public void calcularESetarPercMargemDoPedido(List<ItemPedido> itensPedidos, TextView textViewMargem) {
        if (!PedidoEmEdicao.getInstance().precisaCalcularMargemContribuicao()) return;

        calcularESetarPercMargemDoPedido(itensPedidos);

        // A locked order shows its stored margin instead of the recomputed one, but the colour
        // still comes from estaDentroDaMargemMinima on the fields' last values.
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            setarMagemDeContribuicaoNoTextView(textViewMargem, PedidoEmEdicao.getInstance().getPedidoOriginal().getPercMargemContribuicao());
        } else {
            setarMagemDeContribuicaoNoTextView(textViewMargem, percMargemContribuicao);
        }

    }

    public MargemContribuicaoController calcularESetarPercMargemDoPedido(List<ItemPedido> itensPedidos) {
        if (!PedidoEmEdicao.getInstance().precisaCalcularMargemContribuicao()) return this;

        // The customer is required because preencherPercContribuicaoMinimo reads its minimum
        // margin. Returning here leaves every field as it was.
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada() || PedidoEmEdicao.getInstance().getCliente() == null) return this;

        calcularPercentuaisVariaveis();

        double tmpValorTotalCustoReposicao = 0;
        double tmpValorTotalDeVenda = 0;
        for (ItemPedido itemPedido : itensPedidos) {
            // Itens sem quantidade não entram no cálculo
            if (itemPedido.getQuantidade() == 0) continue;

            // The item's values go into the shared fields because calcularMargemContribuicao reads
            // only fields.
            this.valorTotalCustoReposicao = itemPedido.CalcularESetarCustoReposicao();

            this.valorTotalDeVenda = itemPedido.getValorTotalProdutosComDesconto();

            // A zero sale value would divide by zero in calcularPercContribuicaoDoPedido. Such an
            // item gets 0%, is left out of the totals and is not logged.
            if (this.valorTotalDeVenda == 0) {
                setarPercNoItemPedido(itemPedido, 0);
                continue;
            }

            calcularMargemContribuicao();
            setarPercNoItemPedido(itemPedido, this.percMargemContribuicao);

            // Only items with quantity and sale value add to the totals. For example, items with
            // sale 100 / cost 60 and sale 50 / cost 20 sum to 150 / 80.
            tmpValorTotalCustoReposicao += this.valorTotalCustoReposicao;
            tmpValorTotalDeVenda += this.valorTotalDeVenda;

            salvarLogMargemDoItemPedido(itemPedido);

        }

        this.valorTotalCustoReposicao = tmpValorTotalCustoReposicao;
        this.valorTotalDeVenda = tmpValorTotalDeVenda;

        // If no item contributed, the division is skipped and the order's stored margin stays
        // unchanged.
        if (this.valorTotalDeVenda != 0) {
            calcularMargemContribuicao();
            PedidoEmEdicao.getInstance().getPedidoOriginal().setPercMargemContribuicao(this.percMargemContribuicao);
            salvarLogMargemDoPedido();
        }

        return this;
    }

    public void calcularESetarPercMergemDoItemPedido(ItemPedido itemPedido, TextView textViewMargem) {
        if (!PedidoEmEdicao.getInstance().precisaCalcularMargemContribuicao()) return;

        calcularESetarPercMergemDoItemPedido(itemPedido);

        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            setarMagemDeContribuicaoNoTextView(textViewMargem, itemPedido.getPercMargemContribuicao());
        } else {
            setarMagemDeContribuicaoNoTextView(textViewMargem, percMargemContribuicao);
        }
    }

    /**
     * The early return leaves the fields untouched, so the public wrapper then shows whatever
     * percMargemContribuicao already held.
     */
    private MargemContribuicaoController calcularESetarPercMergemDoItemPedido(ItemPedido itemPedido) {
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada() || PedidoEmEdicao.getInstance().getCliente() == null || itemPedido == null
                || itemPedido.getQuantidade() == 0) {
            return this;
        }

        calcularPercentuaisVariaveis();

        this.valorTotalCustoReposicao = itemPedido.CalcularESetarCustoReposicao();

        this.valorTotalDeVenda = itemPedido.getValorTotalProdutosComDesconto();

        if (this.valorTotalDeVenda == 0) {
            // The field is reset so the wrapper displays 0, which is painted black.
            this.percMargemContribuicao = 0;
            setarPercNoItemPedido(itemPedido, 0);
            return this;
        }

        calcularMargemContribuicao();
        setarPercNoItemPedido(itemPedido, this.percMargemContribuicao);

        salvarLogMargemDoItemPedido(itemPedido);

        return this;

    }

    /**
     * CALCULA A MARGEM DE CONTRIBUIÇÃO
     */
    private void calcularMargemContribuicao() {
        // Order matters here: the variable cost must exist before the margin formula subtracts it.
        calcularTotalCustoVariavel();
        calcularPercContribuicaoDoPedido();
        preencherPercContribuicaoMinimo();

    }

    private void calcularPercentuaisVariaveis() {
        this.percCustoVariavel = ConfiguracoesAdicionais.getInstance().obterPercCustoVariavelDaMargemContribuicao();
        this.percCondFormaPag = PedidoEmEdicao.getInstance().getPercDescontoCondicaoPagamento() + PedidoEmEdicao.getInstance().getPercDescontoFormaPagamento();
        this.percAcordoComercial = PedidoEmEdicao.getInstance().getPercAcordoComercialDoCliente();
        this.percTipoDesconto = PedidoEmEdicao.getInstance().getPercCustoVariavelDoTipoDesconto();
        this.percTipoFrete = PedidoEmEdicao.getInstance().getPercCustoVariavelDoTipoFrete();
        this.percTipoPedido = PedidoEmEdicao.getInstance().getPercCustoVariavelDoTipoPedido();

        // For example, 5 + 2 + 1 + 0 + 1 + 1 gives percSomados = 10, which is applied as a share
        // of the sale value.
        this.percSomados = this.percCustoVariavel + this.percCondFormaPag + this.percAcordoComercial + this.percTipoDesconto + this.percTipoPedido + this.percTipoFrete;
    }

    private void calcularTotalCustoVariavel() {
        // With a sale of 200 and percSomados of 10, the variable cost is 200 * 10 / 100 = 20.
        this.valorCustoVariavel = (this.valorTotalDeVenda * this.percSomados) / 100;
    }

    private void calcularPercContribuicaoDoPedido() {
        // Continuing that example with a replacement cost of 120, the margin is (200 - 120 - 20) /
        // 200 * 100 = 30%. Callers guarantee a non-zero sale value before reaching this.
        this.percMargemContribuicao = ((this.valorTotalDeVenda - this.valorTotalCustoReposicao - this.valorCustoVariavel) / this.valorTotalDeVenda) * 100;
    }

    private void preencherPercContribuicaoMinimo() {
        Double percContribuicaoMinimo = PedidoEmEdicao.getInstance().getCliente().getPercMargemContribuicao();

        // The customer's minimum is used only when it is positive. A null, zero or negative value
        // falls back to the configured limit.
        if (percContribuicaoMinimo != null && !(percContribuicaoMinimo <= 0)) {
            this.percMargemContribuicaoMinima = percContribuicaoMinimo;
        } else {
            this.percMargemContribuicaoMinima = ConfiguracoesAdicionais.getInstance().obterLimiteMargemContribuicao();
        }
    }

    private void setarPercNoItemPedido(ItemPedido itemPedido, double percMargemContribuicao) {
        // Items of a locked order keep the margins already stored on them.
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) return;

        if (!PedidoEmEdicao.getInstance().precisaCalcularMargemContribuicao()) {
            itemPedido.setPercMargemContribuicao(0);
        } else {
            itemPedido.setPercMargemContribuicao(percMargemContribuicao);
        }

    }

    private void setarMagemDeContribuicaoNoTextView(TextView textView, double percMagemDeContribuicao) {
        textView.setText(Formatacao.FormatarPercentual(percMagemDeContribuicao));
        // A zero margin is always black. Otherwise green or red depends on the fields' margin
        // against the minimum, not on the argument, so a locked order's stored value is coloured
        // by the last calculation.
        if (percMagemDeContribuicao == 0) {
            textView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.black));
        } else if (estaDentroDaMargemMinima()) {
            textView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.verde));
        } else {
            textView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.vermelho));
        }
    }

    private void salvarLogMargemDoItemPedido(ItemPedido itemPedido) {
        LogFuncionalidadePedidoController.adicionarOuSubstituirTag(
                LogFuncionalidadePedidoController.montarTagItemPedido(itemPedido.getCodProduto()),
                "margem_contribuicao",
                obterMensagemMargemContribuicaoParaLog()
        );
    }

    private void salvarLogMargemDoPedido() {
        LogFuncionalidadePedidoController.adicionarOuSubstituirTag(
                "margem_contribuicao",
                obterMensagemMargemContribuicaoParaLog()
        );
    }

    private JSONObject obterMensagemMargemContribuicaoParaLog() {
        // JSONObject.put rejects NaN or infinite doubles with an exception. In that case an empty
        // object is logged, so logging never interrupts the calculation.
        try {
            final JSONObject log = new JSONObject();

            log.put("percCustoVariavel", this.percCustoVariavel);
            log.put("percCondFormaPag", this.percCondFormaPag);
            log.put("percAcordoComercial", this.percAcordoComercial);
            log.put("percTipoDesconto", this.percTipoDesconto);
            log.put("percTipoFrete", this.percTipoFrete);
            log.put("percTipoPedido", this.percTipoPedido);
            log.put("percSomados", this.percSomados);
            log.put("valorTotalCustoReposicao", this.valorTotalCustoReposicao);
            log.put("valorTotalDeVenda", this.valorTotalDeVenda);
            log.put("valorCustoVariavel", this.valorCustoVariavel);
            log.put("percMargemContribuicaoMinima", this.percMargemContribuicaoMinima);
            log.put("percMargemContribuicao", this.percMargemContribuicao);

            return log;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean estaDentroDaMargemMinima() {
        // Equality counts as within the minimum: a margin of 15 against a minimum of 15 returns
        // true.
        return this.percMargemContribuicaoMinima <= this.percMargemContribuicao;
    }

}
