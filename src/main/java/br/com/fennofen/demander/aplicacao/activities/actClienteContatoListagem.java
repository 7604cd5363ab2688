/*
 * Lists a client's contacts from Realm and either returns the tapped contact to the caller or
 * opens it for editing. onCreate reads the client's uniqueIdCliente and codCliente from the
 * launching intent before Pesquisar runs, because filtrarRegistros needs uniqueIdCliente for the
 * query and the contact form receives both values. filtrarRegistros attaches retornoDadosRealm to
 * a fresh RealmResults; when Realm delivers results, the listener fills the count label and
 * replaces the list adapter. The inner adapter turns each contact into a row with a code-and-name
 * line, one extra detail line and a sync status icon.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.realm.model.ClienteContato;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class actClienteContatoListagem extends actPesquisaPadrao<ClienteContato> implements View.OnClickListener {

    /**
     * Opened in onCreate and closed in onDestroy; every query built in filtrarRegistros runs
     * against this instance.
     */
    private Realm realm;
    /**
     * Kept in a field so filtrarRegistros can detach retornoDadosRealm from the previous query
     * before replacing it with a new one.
     */
    private RealmResults<ClienteContato> resultados;
    private String uniqueIdCliente;
    private int codCliente;

    private ListView listaPesquisa = null;
    /**
     * Position of the last tapped row, reapplied with setSelection whenever the listener rebuilds
     * the list, so the scroll stays near that item.
     */
    private int posicao = 0;

    /**
     * Receives the query results, stores them in the inherited lista and contador, and builds a
     * new adapter on every delivery rather than updating the old one.
     */
    private final RealmChangeListener<RealmResults<ClienteContato>> retornoDadosRealm = new RealmChangeListener<RealmResults<ClienteContato>>() {
        @Override
        public void onChange(RealmResults<ClienteContato> result) {
            try {
                lista = result;
                contador = lista.size();
                OnPesquisaPostExecute();

                // An empty result shows a fixed message instead of a count; otherwise the count
                // fills the format string, so three contacts give Total_de_registros_X formatted
                // with 3.
                if (lista.isEmpty()) {
                    ViewUtils.preencherTextView(tvTotalRegistros, getString(R.string.Nenhum_registro_encontrado));
                } else {
                    ViewUtils.preencherTextView(tvTotalRegistros, String.format(getString(R.string.Total_de_registros_X), contador));
                }

                setListAdapter(new ClienteContatoAdapter(actClienteContatoListagem.this, lista));
                // mantem posicao do scroll da lista
                if (listaPesquisa != null)
                    listaPesquisa.setSelection(posicao);
                realm.removeAllChangeListeners();
            } catch (Exception ex) {
                ExibeExceptionAlert(ex);
            }
        }
    };

    /**
     * Order matters: getRealm and mapearCampos run before Pesquisar because filtrarRegistros
     * queries realm with the text of edtDescricao, and obterInformacaoDoCliente also runs first so
     * the query has the client id.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ActivityUtils.setContentView(this, R.layout.pesquisa);
        inflarCabecalho();
        realm = RealmUtils.getRealm();
        mapearCampos();
        exibirBotaoNovo();
        obterInformacaoDoCliente();
        Pesquisar();
        vinculaClickListener();
        vincularEventoRolagem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Realm stays null if onCreate failed before getRealm, so close only an opened instance.
        if (realm != null) {
            realm.close();
        }
    }

    protected void mapearCampos() {

        try {
            super.MapearCampos();
            // esconder menu contexto...
            btnMenuContexto.setVisibility(View.GONE);
            edtDescricao.setHint(getString(R.string.contato_ou_codigo));
            edtDescricao.VinculaAcaoSelecionarTudo(true);
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    private void vinculaClickListener() {

        listaPesquisa = getListView();
        // Tapping a row records its position, then branches on the modoPesquisa extra: true
        // returns the contact to the caller, while false or an absent extra opens the edit form.
        listaPesquisa.setOnItemClickListener((adapterView, view, posicao, l) -> {

            actClienteContatoListagem.this.posicao = posicao;

            try {
                // se for modo de pesquisa define o resultado ...
                boolean mododePesquisa = getIntent().getBooleanExtra("modoPesquisa", false);
                if (mododePesquisa)
                    retornaRegistro(posicao);
                else
                    editarRegistro(posicao);
            } catch (Exception ex) {
                ExibeExceptionAlert(ex);
            }
        });
    }

    public void retornaRegistro(int position) {

        try {

            // Reads the contact from the current adapter, so the position matches the rows as
            // displayed; a null item leaves the screen open with no result set.
            ClienteContato registroSelecionado = (ClienteContato) (getListView().getAdapter()).getItem(position);
            if (registroSelecionado != null) {
                // The result carries the intent this screen was started with, plus the id of the
                // selected contact.
                getIntent().putExtra("idClienteContato", registroSelecionado.getIdClienteContato());
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }

        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    public void editarRegistro(int position) {

        ClienteContato registroSelecionado = (ClienteContato) (getListView().getAdapter()).getItem(position);
        if (registroSelecionado != null) {

            // Edit mode is signalled by modoEdicao plus the contact id; both client values are
            // passed too so the form knows the owning client. Request code 47 keeps this launch
            // apart from the new-contact one.
            Intent it = new Intent(getApplicationContext(), actClienteContatoCad.class);
            it.putExtra("modoEdicao", true);
            it.putExtra("uniqueIdCliente", uniqueIdCliente);
            it.putExtra("codCliente", codCliente);
            it.putExtra("idClienteContato", registroSelecionado.getIdClienteContato());
            startActivityForResult(it, 47);
        }
    }

    private void exibirBotaoNovo() {
        btnNovo.setVisibility(View.VISIBLE); // exibir botao novo
    }

    @Override
    public void onClick(View v) {

        try {
            super.onClick(v);
            if (v.getId() == R.id.btnNovo) {
                exibeTelaCadastro();
            }
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    private void exibeTelaCadastro() {

        // Starts the same form without modoEdicao or a contact id, under request code 37.
        Intent it = new Intent(actClienteContatoListagem.this, actClienteContatoCad.class);
        it.putExtra("uniqueIdCliente", uniqueIdCliente);
        it.putExtra("codCliente", codCliente);
        startActivityForResult(it, 37);
    }

    private void obterInformacaoDoCliente() {
        uniqueIdCliente = getIntent().getStringExtra("uniqueIdCliente");
        // A missing codCliente becomes 0, while a missing uniqueIdCliente stays null and is passed
        // on as such to the query and the form.
        codCliente = getIntent().getIntExtra("codCliente", 0);
    }

    @Override
    protected String getTituloTela() {
        return RString.obter(R.string.listagem_contatos);
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return 7;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        return R.array.tipo_lista_endereco_entrega;
    }

    @Override
    protected int GetResIdArrayTipoListagem() {
        return R.array.tipo_lista_endereco_entrega;
    }

    @Override
    protected void Pesquisar() {
        try {
            filtrarRegistros();
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }

    public void filtrarRegistros() {

        // Pairs with OnPesquisaPostExecute in the listener; if building the query throws, only the
        // alert is shown and the post step is not reached.
        OnPesquisaPreExecute();

        try {
            // The filter text comes from edtDescricao through the validator, matching the hint
            // that asks for a contact or a code.
            String textoParaBusca = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
            if (resultados != null) {
                resultados.removeChangeListener(retornoDadosRealm);
            }
            resultados = ClienteContato
                    .listarAtivosDoIdClienteComFiltro(realm, uniqueIdCliente, textoParaBusca);
            resultados.addChangeListener(retornoDadosRealm);

        } catch (Exception ex) {
            Messages.ExibeExceptionAlert(this, ex);
        }
    }

    class ClienteContatoAdapter extends MyBaseAdapter<ClienteContato> {

        ClienteContatoAdapter(Context context, List<ClienteContato> list) {
            super(context, handler, list);
        }

        @Override
        protected void montarViewRegistro() {

            try {
                if (Util.isNotEmpty(obj.getContato())) {
                    // A contact without a code still gets a prefix, so code empty and contact
                    // Suporte give the row text 0 - Suporte; a contact with no name leaves
                    // tvContato untouched.
                    String key = Util.isEmpty(obj.getCodigo()) ? "0" : obj.getCodigo();
                    String contato = key + " - " + obj.getContato();
                    preencherTextView(view, R.id.tvContato, contato);
                }

                // Only one detail is shown, the first non-empty of e-mail, tipo, cargo,
                // departamento and telefones, labelled with its name; when all are empty the line
                // is hidden.
                if (Util.isNotEmpty(obj.getEmail())) {
                    preencherTextView(view, R.id.tvAdicional, String.format("%s: %s", RString.obter(R.string.Email), obj.getEmail()));
                } else if (Util.isNotEmpty(obj.getTipo())) {
                    preencherTextView(view, R.id.tvAdicional, String.format("%s: %s", RString.obter(R.string.tipo), obj.getTipo()));
                } else if (Util.isNotEmpty(obj.getCargo())) {
                    preencherTextView(view, R.id.tvAdicional, String.format("%s: %s", RString.obter(R.string.cargo), obj.getCargo()));
                } else if (Util.isNotEmpty(obj.getDepartamento())) {
                    preencherTextView(view, R.id.tvAdicional, String.format("%s: %s", RString.obter(R.string.departamento), obj.getDepartamento()));
                } else if (Util.isNotEmpty(obj.getTelefones())) {
                    preencherTextView(view, R.id.tvAdicional, String.format("%s: %s", RString.obter(R.string.Telefone), obj.getTelefones()));
                } else {
                    ocultarView(view, R.id.tvAdicional);
                }

                // The status icon is skipped while the list is scrolling, so rows built during a
                // fling keep whatever icon their view already had.
                if (!actClienteContatoListagem.this.isScrolling()) {
                    CarregarImagemStatus();
                }

            } catch (Exception ex) {
                exibirRunableException(ex);
            }
        }

        private void CarregarImagemStatus() {

            ImageView imgStatus = view.findViewById(R.id.imgStatus);
            if (imgStatus != null) {
                // Pending sync takes precedence over inactive, so an inactive contact that still
                // needs syncing shows pode_exportar.
                if (obj.isPrecisaSincronizar()) {
                    // precisa ser sincronizado
                    imgStatus.setImageResource(R.drawable.pode_exportar);
                } else if (!obj.isAtivo()) {
                    // está inativo
                    imgStatus.setImageResource(R.drawable.inativo);
                } else {
                    // ativo e sincronizado: oculta a imagem mantendo o espaço
                    imgStatus.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        protected int setViewResource() {
            // Each row is inflated from row_cliente_contato, which must contain tvContato,
            // tvAdicional and imgStatus; a missing imgStatus is tolerated by the null check above.
            return R.layout.row_cliente_contato;
        }
    }

}
