/*
 * Lists a client's active delivery addresses, filtered by typed text, seller and branch. The user
 * can pick one for an order, open it for editing, delete it, or create a new one. filtrarRegistros
 * builds a FiltroEnderecoEntrega and attaches a change listener to the Realm results. The listener
 * puts those live results into lista, rebuilds the adapter and scrolls back to the last tapped
 * row. The "modoPesquisa" extra decides whether a tap returns the address or opens
 * actEnderecoEntregaCad. The form is launched with request code 37 to create and 47 to edit, and a
 * successful return runs a new search. Deletion only inactivates the record, and is refused for
 * synchronized addresses or ones tied to an order still awaiting export.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.FiltroEnderecoEntrega;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ValorConfiguracaoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.Messages;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class actEnderecoEntregaLista extends actPesquisaPadrao<EnderecoEntrega> implements View.OnClickListener {

    /**
     * Opened in onCreate and closed in onDestroy; the observed results and the delete transaction
     * both depend on it staying open.
     */
    private Realm realm;

    /**
     * Assigned only in vinculaClickListener, which runs after the first Pesquisar, so the listener
     * checks it for null.
     */
    private ListView listaPesquisa = null;
    /**
     * Last tapped row; it is restored after every refresh so the list does not jump to the top
     * after returning from the edit screen.
     */
    private int posicao = 0;
    /**
     * Taken from the "uniqueIdCliente" extra; it scopes the search and is passed on to the form,
     * and stays null when the extra is absent.
     */
    private String uniqueIdCliente = null;
    private RealmResults<EnderecoEntrega> resultadosRealm = null;

    private RealmChangeListener<RealmResults<EnderecoEntrega>> retornoDadosRealm = new RealmChangeListener<RealmResults<EnderecoEntrega>>() {
        @Override
        public void onChange(RealmResults<EnderecoEntrega> results) {

            // lista holds the live Realm results rather than copies, so its rows are valid only
            // while the Realm is open.
            lista = results;
            contador = lista.size();

            OnPesquisaPostExecute();
            setListAdapter(new EnderecoEntregaAdapter(actEnderecoEntregaLista.this, lista));

            if (listaPesquisa != null) {
                // Example: tap row 12, edit and save; the refreshed list is shown again and
                // scrolled to row 12.
                listaPesquisa.setSelection(posicao);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            realm = RealmUtils.getRealm();
            mapearCampos();
            // The client id must be read before Pesquisar, because the filter built there uses it.
            preencherIdCliente();
            Pesquisar();
            vinculaClickListener();
            exibeComponentesLista();
            vincularEventoRolagem();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Calls the base MapearCampos, then hides only the context button; btnNovo stays visible so
     * onClick can open the form.
     */
    protected void mapearCampos() {
        try {
            super.MapearCampos();
            btnMenuContexto.setVisibility(View.GONE);
            edtDescricao.setHint(getString(R.string.DescricaoRuaRefrencia));
            edtDescricao.VinculaAcaoSelecionarTudo(true);
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void preencherIdCliente() {
        uniqueIdCliente = getIntent().getStringExtra("uniqueIdCliente");
    }

    @Override
    public void onClick(View view) {
        try {
            // The base class handles its own buttons first; only btnNovo is handled here.
            super.onClick(view);
            if (view.getId() == R.id.btnNovo) {
                exibeTelaCadastro();
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void vinculaClickListener() {
        //getting listview itens
        listaPesquisa = getListView();
        listaPesquisa.setOnItemClickListener((adapterView, view, pos, l) -> {
            // Stored before branching so the scroll position survives either path.
            posicao = pos;
            try {
                // Without the "modoPesquisa" extra the default is false, so a tap opens the
                // address for editing.
                if (getIntent().getBooleanExtra("modoPesquisa", false)) {
                    retornaRegistro(pos);
                } else {
                    editarRegistro(pos);
                }
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(getString(R.string.Selecione_uma_acao));
        // Ids 57 and 47 are the values matched in onContextItemSelected; order 4 puts the view
        // entry above delete.
        menu.add(0, 57, 5, getString(R.string.Excluir));
        menu.add(0, 47, 4, getString(R.string.Visualizar_cadastro));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case 47:
                    editarRegistro(info.position);
                    return true;

                case 57:
                    excluirRegistro(info.position);
                    return true;
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }

        // Reached for unhandled ids or after an exception, returning false so the menu event is
        // not treated as consumed.
        return false;
    }

    public void retornaRegistro(int posicao) {
        try {
            ListAdapter adapter = getListView().getAdapter();

            EnderecoEntrega item = (EnderecoEntrega) adapter.getItem(posicao);
            if (item != null) {

                // Only when the logged-in seller requires validated coordinates is an address
                // without a valid latitude and longitude refused; the screen then stays open with
                // a toast.
                if (Util.getVendedorLogado().validarCoordenadasDoEnderecoNoPedido()) {
                    if (!Util.isLatLngValida(item.getLatitude(), item.getLongitude())) {
                        MyToast.longoComFundoPreto(getString(R.string.endereco_nao_utilizado_pedido_sem_lat_lng), Gravity.BOTTOM);
                        return;
                    }
                }

                // Reuses the launching intent, so the caller gets its own extras back plus
                // "idEnderecoEntrega".
                Intent intent = getIntent();
                intent.putExtra("idEnderecoEntrega", item.getUniqueId());
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * Has no try/catch of its own; both callers, the row tap and the context menu, wrap it.
     * Request code 47 leads to the saved toast in onActivityResult.
     */
    public void editarRegistro(int posicao) {
        ListAdapter adapter = getListView().getAdapter();
        EnderecoEntrega item = (EnderecoEntrega) adapter.getItem(posicao);
        if (item != null) {
            Intent intent = new Intent(getApplicationContext(), actEnderecoEntregaCad.class);
            intent.putExtra("modoEdicao", true);
            intent.putExtra("uniqueId", item.getUniqueId());
            intent.putExtra("uniqueIdCliente", uniqueIdCliente);
            startActivityForResult(intent, 47);
        }
    }

    public void excluirRegistro(final int posicao) {

        // Only the Sim button acts; Nao has a null listener and just closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.excluir_registro));
        alert.setMessage(getString(R.string.DesejaExcluirRegistro));
        alert.setPositiveButton(R.string.Sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // The item is looked up by position when Sim is pressed, not when the menu was
                    // opened.
                    final EnderecoEntrega obj = (EnderecoEntrega) getListView().getItemAtPosition(posicao);
                    if (isEnderecoSincronizado(obj)) {
                        // Throwing here skips the transaction and shows the message through the
                        // catch below.
                        throw new ETryedExceptionSemSentry(getString(R.string.nao_e_possivel_excluir_endereco_entrega_ja_sincronizado));
                    }

                    if (isEnderecoUsadoNoPedido(obj)) {
                        throw new ETryedExceptionSemSentry(getString(R.string.nao_e_possivel_excluir_o_endereco_de_entrega_pois_ele_esta_sendo_usado_num_pedido));
                    }

                    // The object is changed inside executeTransaction because Realm objects can
                    // only be modified within a write transaction; the record is inactivated, not
                    // removed.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            obj.inativar();
                        }
                    });

                    ExibeMensagemToast(getString(R.string.endereco_excluido_com_sucesso));
                    // Re-runs the search, which re-attaches the listener to fresh results.
                    Pesquisar();
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
            }
        });
        alert.setNegativeButton(R.string.Nao, null);
        alert.show();
    }

    private boolean isEnderecoSincronizado(EnderecoEntrega endereco) {
        // An address counts as synchronized once its idEnderecoEntrega is non-zero.
        return endereco.getIdEnderecoEntrega() != 0;
    }

    private boolean isEnderecoUsadoNoPedido(EnderecoEntrega obj) {
        // Only the one order found by the address uniqueId is checked. Deletion is blocked only if
        // that order still needs export; no order, or an exported one, allows it.
        Pedido pedido = PedidoDAO.getInstance().FindOneByUniqueIDEndereco(obj.getUniqueId());
        if (pedido != null) {
            return pedido.getPrecisaExportar();
        }

        return false;
    }

    private void exibeTelaCadastro() {
        Intent intent = new Intent(this, actEnderecoEntregaCad.class);
        intent.putExtra("uniqueIdCliente", uniqueIdCliente);
        // True only when opened from the order form and the client has no listed addresses yet.
        intent.putExtra("exibirDialogUtilizarEnderecoCliente", exibirDialogPreencherComEnderecoCliente());
        startActivityForResult(intent, 37);
    }

    /**
     * Example: opened from the order form with an empty or null list gives true; opened anywhere
     * else gives false whatever the list holds.
     */
    private boolean exibirDialogPreencherComEnderecoCliente() {
        if (!getIntent().getBooleanExtra("actPedidoCad", false)) {
            return false;
        }

        if (lista == null) {
            return true;
        }

        return lista.isEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // On success, code 37 shows its toast, then falls through to the code-47 check and
            // then super. Code 47 on success returns before super. Any other code or result goes
            // straight to super.
            if (requestCode == 37) {
                if (resultCode == RESULT_OK) {
                    ExibeMensagemToast(getString(R.string.EnderecoEntregaCadastrado));
                    Pesquisar();
                }
            }

            if (requestCode == 47) {
                if (resultCode == RESULT_OK) {
                    ExibeMensagemToast(getString(R.string.EnderecoEntregaSalvo));
                    Pesquisar();
                    return;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void Pesquisar() {
        try {
            filtrarRegistros();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    public void filtrarRegistros() {
        OnPesquisaPreExecute();
        try {
            String filtroDigitado = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
            // Combines typed text, client id, the selected seller's code and the branch of the
            // order being edited.
            FiltroEnderecoEntrega filtro = new FiltroEnderecoEntrega()
                    .setFiltroDigitado(filtroDigitado)
                    .setUniqueIdCliente(uniqueIdCliente)
                    .setCodVendedor(Util.getVendedorSelecionado().getCodigo())
                    .setCodFilial(PedidoEmEdicao.getInstance().getCodFilialUnidade());
            // Detaching first ensures only the newest result set drives the list.
            if (resultadosRealm != null) {
                resultadosRealm.removeChangeListener(retornoDadosRealm);
            }
            resultadosRealm = EnderecoEntrega.listarAtivosDoIdClienteComFiltroParaListagem(realm, filtro);
            resultadosRealm.addChangeListener(retornoDadosRealm);
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(this, e);
            // After a failed search lista is left as an empty list rather than null.
            if (lista == null) {
                lista = new ArrayList<>();
            }
        }
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.EnderecoEntregaLista);
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return ValorConfiguracaoDAO.CONFIG_LISTA_ENDERECO_ENTREGA;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        // The same array resource is returned for both array hooks.
        return R.array.tipo_lista_endereco_entrega;
    }

    @Override
    protected int GetResIdArrayTipoListagem() {
        return R.array.tipo_lista_endereco_entrega;
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }

    class EnderecoEntregaAdapter extends MyBaseAdapter<EnderecoEntrega> {

        EnderecoEntregaAdapter(Context context, List<EnderecoEntrega> lista) {
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_endereco_entrega;
        }

        @Override
        protected void montarViewRegistro() {
            try {
                if (Util.isEmpty(obj.getDescricao())) {
                    // Falls back to the street when the address has no description.
                    preencherTextView(view, R.id.tvDescricao, obj.getRua());
                } else {
                    preencherTextView(view, R.id.tvDescricao, obj.getDescricao());
                }

                preencherTextView(view, R.id.tvEndereco, obj.obterEnderecoParaExibicao());

                // The status icon is set only while the list is not scrolling.
                if (!actEnderecoEntregaLista.this.isScrolling()) {
                    CarregarImagemStatus();
                }

            } catch (RejectedExecutionException e) {
                // A RejectedExecutionException only has its stack trace printed, while any other
                // error goes to exibirRunableException.
                e.printStackTrace();
            } catch (Exception e) {
                exibirRunableException(e);
            }
        }

        private void CarregarImagemStatus() {
            ImageView imgView = view.findViewById(R.id.imgStatus);

            if (imgView != null) {
                // Precedence: needs sync shows pode_exportar even for an inactive address;
                // otherwise inactive shows inativo; otherwise the icon is made invisible.
                if (obj.isPrecisaSincronizar()) {
                    imgView.setImageResource(R.drawable.pode_exportar);
                } else if (!obj.isAtivo()) {
                    imgView.setImageResource(R.drawable.inativo);
                } else {
                    imgView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
