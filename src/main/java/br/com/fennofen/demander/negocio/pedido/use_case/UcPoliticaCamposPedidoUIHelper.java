/*
 * Decides how one order field's label, row and button look and behave, from the policy that
 * UcPoliticaCampo resolves for the field name. With no policy, the field is shown with its stored
 * requirement level and is editable unless editing of the order is locked. If the policy hides the
 * field, its value is cleared first and the field is hidden. Otherwise the field is shown with the
 * policy's required and locked flags, and any current code the policy does not allow is cleared.
 * An empty field may then be filled by automatic selection. Exceptions are handed to
 * MyException.capturarException and never reach the caller.
 */
package br.com.fennofen.demander.negocio.pedido.use_case;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.dominio.sqlite.model.PoliticaCamposPedido;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.ui.MyButton;

import java.util.List;

public class UcPoliticaCamposPedidoUIHelper {

    public interface FornecedorOpcoesPolitica<T> {
        List<T> obterLista(UcPoliticaCampo ucCampo);
    }

    public interface Consumer<T> {
        void accept(T item);
    }

    /**
     * The callbacks tie the screen to the order: onApagarValorCampo clears the stored value,
     * fornecedorOpcoes lists the candidates for the field, extrairCodigo reads each candidate's
     * code, and onAplicarSelecao stores the one that was picked.
     */
    public static <T> void aplicarPoliticaUI(
            Activity activity,
            String campoNome,
            PoliticaCamposPedido politica,
            MyButton btnCampo,
            View linhaCampo,
            TextView labelCampo,
            String codigoValorAtual,
            Runnable onApagarValorCampo,
            Consumer<T> onAplicarSelecao,
            FornecedorOpcoesPolitica<T> fornecedorOpcoes,
            UcPoliticaCampo.ExtrairCodigo<T> extrairCodigo) {

        try {
            UcPoliticaCampo ucCampo = new UcPoliticaCampo(campoNome, politica);
            PoliticaCamposPedido.AcaoCampo acao = ucCampo.executar();
            // This requirement level comes from the button's name, and only the no-policy branch
            // uses it; a policy replaces it with its own required flag.
            int obrigatoriedade = ObrigatoriedadeCampo.getObrigatoriedade(activity, btnCampo.getName());

            // Even with no policy, a global lock on editing the order still disables the button.
            if (!acao.isPossuiPolitica()) {
                if (labelCampo != null) labelCampo.setVisibility(View.VISIBLE);
                if (linhaCampo != null) linhaCampo.setVisibility(View.VISIBLE);
                if (btnCampo != null) btnCampo.setVisibility(View.VISIBLE);
                btnCampo.setObrigatoriedade(obrigatoriedade, labelCampo);
                boolean enabled = !PedidoEmEdicao.getInstance().isEdicaoBloqueada();
                btnCampo.setEnabled(enabled);
                btnCampo.setClickable(enabled);
                return;
            }

            // The value is cleared before the field is hidden, so a hidden field never keeps a
            // value that the user can no longer see.
            if (acao.isCampoOculto()) {
                onApagarValorCampo.run();
                if (labelCampo != null) labelCampo.setVisibility(View.GONE);
                if (linhaCampo != null) linhaCampo.setVisibility(View.GONE);
                if (btnCampo != null) btnCampo.setVisibility(View.GONE);
                return;
            }

            if (labelCampo != null) labelCampo.setVisibility(View.VISIBLE);
            if (linhaCampo != null) linhaCampo.setVisibility(View.VISIBLE);
            if (btnCampo != null) btnCampo.setVisibility(View.VISIBLE);

            // 1 = obrigatório, 2 = opcional
            int obrigatoriedadeCampo = acao.isCampoObrigatorio() ? 1 : 2;
            btnCampo.setObrigatoriedade(obrigatoriedadeCampo, labelCampo);

            // The button is enabled only when neither the policy nor the order-wide lock blocks
            // it.
            boolean habilitado = !acao.isCampoBloqueado() && !PedidoEmEdicao.getInstance().isEdicaoBloqueada();
            btnCampo.setEnabled(habilitado);
            btnCampo.setClickable(habilitado);

            // A code the policy does not allow is dropped; codigoValorAtual is set to null so the
            // next step sees an empty field and can try automatic selection.
            if (Util.isNotEmpty(codigoValorAtual) && !acao.isCodigoPermitido(codigoValorAtual)) {
                onApagarValorCampo.run();
                codigoValorAtual = null;
            }

            // Automatic selection runs only on an empty field, so a value that is still valid is
            // never overwritten; if nothing is chosen, the field stays empty.
            if (Util.isEmpty(codigoValorAtual)) {
                T opcaoSelecionada = ucCampo.obterSelecionadoAutomaticamente(
                        fornecedorOpcoes.obterLista(ucCampo),
                        extrairCodigo);
                if (opcaoSelecionada != null) {
                    onAplicarSelecao.accept(opcaoSelecionada);
                }
            }

        } catch (Exception e) {
            MyException.capturarException(e);
        }
    }

}
