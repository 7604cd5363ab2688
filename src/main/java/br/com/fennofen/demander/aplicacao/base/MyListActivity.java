/*
 * Gives list screens the header, button icons and message helpers of the app's screens, leaving
 * the title and the search to the subclass. The interface methods all hand off to
 * MetodosBaseActivity with this activity as context; inflarCabecalho reads the header text from
 * getTituloTela.
 */
package br.com.fennofen.demander.aplicacao.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.ui.MyButton;

/**
 * Same helpers as MyActivityV4 for list screens (ListActivity: getListView, setListAdapter); the
 * layout must hold a ListView with the id android:id/list.
 */
public abstract class MyListActivity extends ListActivity implements IMetodosBaseActivity {
    /**
     * Text that inflarCabecalho puts in the screen's header.
     */
    protected abstract String getTituloTela();

    /**
     * Loads (again) what the list shows.
     */
    protected abstract void Pesquisar() throws ETryedException;
    /**
     * Built with the activity, so it is tied to the main thread's looper; ExibirRunableException
     * receives it.
     */
    private final Handler handler = new Handler();

    /**
     * Missing buttons are skipped. Call after setContentView.
     */
    protected void MapearCampos() {
        MyButton btnFechar = findViewById(R.id.btnFechar);
        if (btnFechar != null) {
            // Fechar and Cancelar both get the close icon, since both leave the screen.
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
        // The handler goes along with the exception, unlike ExibeExceptionAlert, which passes only
        // the context.
        MetodosBaseActivity.ExibirRunableException(this, e, this.handler);
    }

    @Override
    public void inflarCabecalho() {
        Util.InflarCabecalho(this, getTituloTela());
    }

    @Override
    public Boolean IsPrimeiraExecucao(Bundle savedInstanceState) {
        // Reads only the saved state, so it gives the same answer for any screen.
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
