/*
 * Base of the screens built on the plain Activity. It implements each IMetodosBaseActivity method
 * by passing itself to MetodosBaseActivity, and alerts for exceptions are posted through its own
 * handler. The subclass supplies the header title through getTituloTela. MapearCampos sets the
 * standard icon on any close, cancel, new or save button found in the layout.
 */
package br.com.fennofen.demander.aplicacao.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.MyButton;

/**
 * Same helpers as MyActivityV4, built on the plain Activity, so the screen can also run as a tab
 * of a TabHost.
 */
public abstract class MyActivity extends Activity implements IMetodosBaseActivity {
    /**
     * Title that inflarCabecalho passes to Util.InflarCabecalho.
     */
    protected abstract String getTituloTela();
    protected abstract void AtualizarTelaAposSincronizacao();
    /**
     * Bound to the thread that constructs the activity, so posted exception alerts run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Missing buttons are skipped. Call after setContentView.
     */
    protected void MapearCampos() {
        MyButton btnFechar = findViewById(R.id.btnFechar);
        if (btnFechar != null) {
            // The close and cancel buttons share the same fechar icon.
            btnFechar.setImageLeft(R.drawable.fechar);
        }

        MyButton btnCancelar = findViewById(R.id.btnCancelar);
        if (btnCancelar != null) {
            btnCancelar.setImageLeft(R.drawable.fechar);
        }
        MyButton btnNovo = findViewById(R.id.btnNovo);
        if (btnNovo != null) {
            btnNovo.setImageLeft(R.drawable.adicionar);
        }

        MyButton btnSalvar = findViewById(R.id.btnSalvar);
        if (btnSalvar != null) {
            btnSalvar.setImageLeft(R.drawable.salvar);
        }
    }

    @Override
    public void ExibirRunableException(final Exception e) {
        // Passing the activity's handler lets an exception raised on a worker thread be shown on
        // the UI thread.
        MetodosBaseActivity.ExibirRunableException(this, e, this.handler);
    }

    @Override
    public void inflarCabecalho() {
        Util.InflarCabecalho(this, getTituloTela());
    }

    @Override
    public Boolean IsPrimeiraExecucao(Bundle savedInstanceState) {
        // Delegates the first-run check on the saved state to MetodosBaseActivity.
        return MetodosBaseActivity.IsPrimeiraExecucao(savedInstanceState);
    }

    @Override
    public void ExibeExceptionAlert(Exception e) {
        MetodosBaseActivity.ExibeExceptionAlert(this, e);
    }

    @Override
    public void ExibeMensagemToast(String mensagem) {
        MetodosBaseActivity.ExibeMensagemToast(this, mensagem);
    }

    @Override
    public void ExibeMensagemAlert(String title, String mensagem) {
        MetodosBaseActivity.ExibeMensagemAlert(this, title, mensagem);
    }

    @Override
    public void ExibeMensagemAlert(String mensagem) {
        MetodosBaseActivity.ExibeMensagemAlert(this, mensagem);
    }

    /**
     * Static, so any Context can show the two-button dialog without a MyActivity instance. Each
     * listener runs for its own button.
     */
    public static void ExibeDialogDoisBotoes(Context contexto, String title, String mensagem, String textoPositivo, String textoNegativo,
                                             DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        MetodosBaseActivity.ExibeDialogDoisBotoes(contexto, title, mensagem, textoPositivo, textoNegativo, positiveListener, negativeListener);
    }
}
