/*
 * Abstract FragmentActivity base that implements IMetodosBaseActivity by delegating each feedback
 * method to MetodosBaseActivity, with the activity as context. Subclasses supply the screen title
 * used by inflarCabecalho and a hook for refreshing after synchronization. They call MapearCampos
 * once their layout is set, which gives the standard buttons their icons. The base also creates an
 * activity-result launcher and a permission launcher for subclasses to use.
 */
package br.com.fennofen.demander.aplicacao.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.MyButton;

public abstract class MyActivityV4 extends FragmentActivity implements IMetodosBaseActivity {
    protected abstract String getTituloTela();
    protected abstract void AtualizarTelaAposSincronizacao();
    /**
     * Both launchers are created in field initializers, so registration happens during
     * construction, before any lifecycle callback.
     */
    protected final MyStartActivityResult<Intent, ActivityResult> myStartActivityResult = MyStartActivityResult.registerActivityForResult(this);
    protected final MyRequestPermissionResult<String, Boolean> myRequestPermissionResult = MyRequestPermissionResult.registerActivityForResult(MyActivityV4.this);
    /**
     * Created with the activity, so it is bound to the Looper of the thread that constructs it.
     * ExibirRunableException posts through it.
     */
    private final Handler handler = new Handler();

    /**
     * Each button is looked up in the current content view and skipped when absent. Fechar and
     * Cancelar share the same icon.
     */
    protected void MapearCampos() {
        MyButton btnFechar = findViewById(R.id.btnFechar);
        if (btnFechar != null) {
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
        MetodosBaseActivity.ExibirRunableException(this, e, this.handler);
    }

    @Override
    public void inflarCabecalho() {
        Util.InflarCabecalho(this, getTituloTela());
    }

    @Override
    public Boolean IsPrimeiraExecucao(Bundle savedInstanceState) {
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
}
