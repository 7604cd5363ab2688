/*
 * Decides whether the user may change the order's data when items are already in it, and reports
 * the outcome through two optional Runnable callbacks. executar accepts at once when the order
 * being edited has no items. It rejects when the additional setting forbids changing data with
 * items added, and otherwise shows a confirmation dialog. The builder setters must be called
 * before executar, and setContext is needed only for the dialog path.
 */
package br.com.fennofen.demander.negocio.pedido.validacao.alteracao_cenario;

import android.app.AlertDialog;
import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public class VerificacaoProdutosAlteracaoCenario {

    private Context context;

    private Runnable executarValidacaoSucesso;
    private Runnable executarValidacaoFalha;

    /**
     * Label of what is being changed, shown in the dialog title and message; when it is empty, a
     * default text is used instead.
     */
    private String tipoAlteracao;

    public VerificacaoProdutosAlteracaoCenario setContext(Context context) {
        this.context = context;
        return this;
    }

    public VerificacaoProdutosAlteracaoCenario setTipoAlteracao(String tipoAlteracao) {
        this.tipoAlteracao = tipoAlteracao;
        return this;
    }

    public VerificacaoProdutosAlteracaoCenario setExecutarValidacaoFalha(Runnable executarValidacaoFalha) {
        this.executarValidacaoFalha = executarValidacaoFalha;
        return this;
    }

    public VerificacaoProdutosAlteracaoCenario setExecutarValidacaoSucesso(Runnable executarValidacaoSucesso) {
        this.executarValidacaoSucesso = executarValidacaoSucesso;
        return this;
    }

    public void executar() {
        if (!PedidoEmEdicao.getInstance().temItensAdicionado()) {
            runIfNotNull(executarValidacaoSucesso);
            return;
        }

        if (!ConfiguracoesAdicionais.isPermitidoAlterarDadosDoPedidoComItensJaAdds()) {
            runIfNotNull(executarValidacaoFalha);
            return;
        }

        exibirDialogConfirmacao();
    }

    /**
     * Both callbacks are optional, so every call to them goes through this null check.
     */
    private static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    private void exibirDialogConfirmacao() {
        String tipoAlteracaoString;

        if (Util.isNotEmpty(this.tipoAlteracao)) {
            tipoAlteracaoString = this.tipoAlteracao;
        }
        else {
            tipoAlteracaoString = RString.obter(context, R.string.confirmar_alteracao_dados_pedido_tipo_padrao);
        }

        String title = RString.obter(
                context,
                R.string.confirmar_alteracao_dados_pedido_titulo,
                tipoAlteracaoString
        );

        // The message template takes the label twice.
        String message = RString.obter(
                context,
                R.string.confirmar_alteracao_dados_pedido_mensagem,
                tipoAlteracaoString,
                tipoAlteracaoString
        );

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(RString.obter(R.string.sim), (di, i) -> {
                    // Choosing Yes runs the success callback first and then starts
                    // VerificarProdutosTask. An exception from either is passed to
                    // MyException.capturarException rather than escaping the click handler.
                    try {
                        runIfNotNull(executarValidacaoSucesso);

                        new VerificarProdutosTask(context)
                                .execute();
                    }
                    catch (Exception e) {
                        MyException.capturarException(e);
                    }
                })
                .setNegativeButton(RString.obter(R.string.Nao), (di, i) -> {
                    // Choosing No runs only the failure callback, so the change is refused.
                    runIfNotNull(executarValidacaoFalha);
                })
                .create()
                .show();
    }

}
