/*
 * Lists the payments of one title and hands every action to the listing controller. onCreate maps
 * the views, builds the controller, routes item taps to editing and runs Pesquisar once. Pesquisar
 * keeps live results and registers a change listener; that listener's callback, exibirRegistros,
 * is the only place the adapter, the shared lista and the total are set. Context menu actions look
 * up their row in whichever adapter exibirRegistros set last. onDestroy closes the controller's
 * Realm.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.adapter.RecebimentoFinanceiroListAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca.RecebimentoFinanceiroListagemController;

import io.realm.RealmResults;

import java.util.List;

/**
 * The payments received on one financial title (extra "idRetaguarda"), newest first, with their
 * total. Tapping a payment edits it; its context menu edits, deletes, prints or shows the receipt;
 * "new" registers another payment. RecebimentoFinanceiroListagemController does the work.
 */
public class actRecebimentoFinanceiroListagem extends actPesquisaPadrao<RecebimentoFinanceiro> {

    private RecebimentoFinanceiroListagemController controller;
    /**
     * Live results, loaded once: the list and the total follow every change (new, edited or
     * deleted payment).
     */
    private RealmResults<RecebimentoFinanceiro> registros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.recebimento_financeiro_listagem);
            inflarCabecalho();
            MapearCampos();

            controller = new RecebimentoFinanceiroListagemController()
                    .setActivity(this)
                    .inicializar();

            // A tap passes the row object itself, not its position, to the controller.
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    controller.editarRegistroCobranca((RecebimentoFinanceiro) adapterView.getItemAtPosition(position));
                }
            });

            // The first and only query; later changes arrive through the listener added in
            // Pesquisar.
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void Pesquisar() {
        try {
            registros = controller.obterRegistrosCobranca();
            // Nothing is drawn here directly; the list, adapter and total are refreshed from the
            // listener callback.
            registros.addChangeListener(resultados -> exibirRegistros());
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * lista is set before OnPesquisaPostExecute so the base class sees the new results. A new
     * adapter is built on each change. The total is Realm's sum of the "valor" field; for payments
     * of 100.00 and 50.50 it passes 150.5 to exibirTotalRecebido.
     */
    private void exibirRegistros() {
        lista = registros;
        OnPesquisaPostExecute();
        setListAdapter(new RecebimentoFinanceiroListAdapter(this, registros));
        controller.exibirTotalRecebido(registros.sum("valor").doubleValue());
    }

    @Override
    public void onClick(View v) {
        // Only the "new" button is handled here; any other click goes to the base search screen.
        if (v.getId() == R.id.btnNovo)
            controller.abrirTelaNovoRegistroCobranca();
        else
            super.onClick(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The order argument fixes the menu order as edit, delete, print, view. The item ids are
        // the controller's constants, which onContextItemSelected compares against.
        menu.add(0, controller.EDITAR_REG_COBRANCA, 0, R.string.editar_recebimento);
        menu.add(0, controller.EXCLUIR_REG_COBRANCA, 1, R.string.Excluir);
        menu.add(0, controller.IMPRIMIR_RECIBO, 2, R.string.imprimir_recibo);
        menu.add(0, controller.VISUALIZAR_RECIBO, 3, R.string.visualizar_recibo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // info.position indexes the adapter most recently set by exibirRegistros.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            RecebimentoFinanceiro registro = (RecebimentoFinanceiro) getListAdapter().getItem(info.position);
            int id = item.getItemId();
            if (id == controller.EDITAR_REG_COBRANCA) {
                controller.editarRegistroCobranca(registro);
            } else if (id == controller.EXCLUIR_REG_COBRANCA) {
                controller.excluirRegistroCobranca(registro);
            } else if (id == controller.IMPRIMIR_RECIBO) {
                controller.imprimirRegistroCobranca(registro);
            } else if (id == controller.VISUALIZAR_RECIBO) {
                controller.visualizarImpressaoRegistroCobranca(registro);
            } else {
                // Unknown ids go to the base class. A handled action returns true even when it
                // threw and showed an alert.
                return super.onContextItemSelected(item);
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closing the Realm also drops the listener of the results.
        if (controller != null && controller.realm != null)
            controller.realm.close();
        super.onDestroy();
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.recebimentos_do_titulo);
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return 0;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        return 0;
    }

    @Override
    protected int GetResIdArrayTipoListagem() {
        return 0;
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }
}
