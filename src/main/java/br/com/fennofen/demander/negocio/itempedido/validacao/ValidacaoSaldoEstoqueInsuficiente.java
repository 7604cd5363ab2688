/*
 * Checks whether the stock balance covers a quantity for a product, following the configured stock
 * type and stock behaviour. Callers set the product and the quantity to compare, and optionally a
 * quantity field and toast suppression, then call executar. Depending on the behaviour, a
 * shortfall is ignored, shown as a toast or thrown as SaldoEstoqueInsuficienteException. For
 * ready-delivery stock, the work is handed to ValidacaoEstoqueProntaEntrega, which may also
 * rewrite the quantity field.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import android.widget.EditText;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;
import br.com.fennofen.demander.negocio.estoque.enums.TipoEstoque;
import br.com.fennofen.demander.negocio.exceptions.SaldoEstoqueInsuficienteException;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Formatacao;

public class ValidacaoSaldoEstoqueInsuficiente {

    /**
     * Stays at 0 if never set.
     */
    private double quantidadeComparacao;
    private Produto produto;
    /**
     * Only affects the alert behaviour: when false, a shortfall produces no toast and no
     * exception.
     */
    private boolean mostrarToast = true;
    /**
     * Optional field; used only on the ready-delivery path to show the quantity actually available
     * after a failure.
     */
    private EditText edtQuantidade;

    public ValidacaoSaldoEstoqueInsuficiente setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public ValidacaoSaldoEstoqueInsuficiente setNaoMostrarToast() {
        this.mostrarToast = false;
        return this;
    }

    public ValidacaoSaldoEstoqueInsuficiente setQuantidadeComparacao(double quantidadeComparacao) {
        this.quantidadeComparacao = quantidadeComparacao;

        return this;
    }

    public ValidacaoSaldoEstoqueInsuficiente setEdtQuantidade(EditText edtQuantidade) {
        this.edtQuantidade = edtQuantidade;

        return this;
    }

    public void executar() throws Exception {

        // When the order being edited does not validate stock, no stock type is checked.
        if (!PedidoEmEdicao.getInstance().validarSaldoEstoque()) {
            return;
        }

        // Blocks the calling thread, polling every 10 ms, until the stock table has finished
        // loading, so the balance read below is complete.
        while (CtrlSaldoEstoque.getInstance().isPopulandoTabela()) {
            Thread.sleep(10);
        }

        // A TipoEstoque value not listed falls through the switch with no check.
        switch (TipoEstoque.obter()) {
            case ESTOQUE_PRODUTO:
                validarSaldoEmEstoqueDaEmpresa();
                break;
            case ESTOQUE_FILIAL:
                validarSaldoEstoquePorFilial();
                break;
            case ESTOQUE_PRONTA_ENTREGA:
                validarSaldoEstoqueTipoPedidoVendedor();
                break;
        }

    }

    private void validarSaldoEmEstoqueDaEmpresa() throws Exception {
        validarSaldoEstoque(R.string.da_empresa);
    }


    private void validarSaldoEstoquePorFilial() throws Exception {
        validarSaldoEstoque(R.string.por_filial);
    }

    /**
     * Company and branch stock share this path and differ only in the label placed in the message.
     */
    private void validarSaldoEstoque(int idStringTipoEstoque) throws Exception {

        // Sufficient stock, or a behaviour that does not control stock or only displays it, ends
        // the check. For example, with 5 available and a quantity of 8, the method continues only
        // under the alert or blocking behaviour.
        if (CtrlSaldoEstoque.getInstance().obterEstoqueDisponivel(produto) >= this.quantidadeComparacao
                || ComportamentoEstoque.naoControla()
                || ComportamentoEstoque.somenteExibir()
                ) {
            return;
        }

        // In alert mode a shortfall is only reported, never thrown, so the sale can go ahead.
        if (ComportamentoEstoque.alertar()) {

            if (this.mostrarToast) {
                MyToast.rapidoComFundoPreto(
                        getMensagem(CtrlSaldoEstoque.getInstance().obterEstoqueDisponivel(produto), RString.obter(idStringTipoEstoque)),
                        80);
            }

        } else {
            // Available stock is queried again for the message rather than reused from the
            // comparison above.
            String msg = getMensagem(CtrlSaldoEstoque.getInstance().obterEstoqueDisponivel(produto), RString.obter(idStringTipoEstoque));

            String msgErro = String.format(RString.obter(R.string.estoque_insuficiente));
            throw new SaldoEstoqueInsuficienteException(msg, msgErro);
        }
    }

    /**
     * Any exception from the ready-delivery validator is rethrown after the optional field update.
     * If building the validator itself fails, the variable is still null, so the field is left as
     * it was.
     */
    private void validarSaldoEstoqueTipoPedidoVendedor() throws Exception {
        ValidacaoEstoqueProntaEntrega validacaoEstoqueProntaEntrega = null;
        try {
            validacaoEstoqueProntaEntrega = new ValidacaoEstoqueProntaEntrega()
                    .setProduto(produto)
                    .setQuantidadeNoPedido(quantidadeComparacao)
                    .setUniqueIdPedido(PedidoEmEdicao.getInstance().getUniqueIdPedido())
                    .setCodTipoPedido(PedidoEmEdicao.getInstance().getPedidoOriginal().getCodTipoPedido());

            validacaoEstoqueProntaEntrega.executar();

        } catch (Exception e) {

            if (this.edtQuantidade != null && validacaoEstoqueProntaEntrega != null) {
                this.edtQuantidade.setText(Formatacao.AjustarCasaDecimal(validacaoEstoqueProntaEntrega.getQtdeDisponivel()));
            }

            throw e;
        }
    }

    /**
     * The unit is appended straight to the double's string form. For example, 8.0 and "UN" become
     * "8.0UN", and the same happens for the available stock.
     */
    private String getMensagem(double estoqueDisponivel, String tipoDeEstoque) {
        return String.format(RString.obter(R.string.quantidade_venda_acima_estoque_disponivel),
                this.quantidadeComparacao + produto.getListaPrecoProduto().getUnidade(), tipoDeEstoque,
                estoqueDisponivel + produto.getListaPrecoProduto().getUnidade(), produto.getCodigoEDescricao());
    }

}
