/*
 * Lets the user pick a product group from a flat list or from a tree of levels. Each level change
 * calls inflarCabecalho, so getTituloTela shows the breadcrumb, and then Pesquisar. PesquisaTask
 * reads the search text on the UI thread, lists the groups for the current mode and level, and
 * recomputes codigosComFilhos. Both the row tap and the adapter read codigosComFilhos to tell
 * which groups open another level. voltouUmNivel carries a back press to the next search result so
 * the list scrolls back, and strCodigoGruposPermitidos narrows every query.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.GrupoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.global.TipoNavegacao;
import br.com.fennofen.demander.negocio.produto.CamposPesquisaProduto;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a product group: returns RESULT_OK with its "codigo", "descricao" and the group itself
 * ("objGrupoProduto"). The groups show as one list or, as Preferences.tipoNavegacaoGrupoProduto
 * says, as a tree (TipoNavegacao.arvore): the groups without a parent first; a group that has
 * groups under it opens them, the header shows the path, and back goes up to the row it was opened
 * from. "Selecionar" in the options picks the group that is open. Opened by
 * abrirComGruposDaPesquisa, it lists only the groups that have products for that search.
 */
public class actGrupoProdutoPes extends actPesquisaPadrao<GrupoProduto> {

    /**
     * The level stack lives on TipoNavegacao.arvore rather than on this screen, which is why
     * onCreate and the mode switch reset it.
     */
    private TipoNavegacao navegacao;
    /**
     * Replaced by each search; in list mode it is emptied, so every tap returns the group.
     */
    private List<String> codigosComFilhos = new ArrayList<>();
    /**
     * Set by onBackPressed and cleared by the next onPostExecute.
     */
    private boolean voltouUmNivel;
    /**
     * Empty unless the extra is sent; passed unchanged to every listing query.
     */
    private String strCodigoGruposPermitidos = "";

    /**
     * The picker over the groups that have products for this search (a copy: ListarTodosCodGruposProduto
     * clears its group and order), with their parents and grandparents so that the tree still reaches them.
     */
    public static void abrirComGruposDaPesquisa(Activity activity, CamposPesquisaProduto copiaDaPesquisa, int requestCode) {
        List<String> codigos = ProdutoDAO.getInstance().ListarTodosCodGruposProduto(copiaDaPesquisa);
        codigos = GrupoProdutoDAO.getInstance().obterCodigosDestesFilhosComSeusPaisEAvos(codigos);
        Intent intent = new Intent(activity, actGrupoProdutoPes.class);
        // ListUtils turns the code list into one String, the form that GrupoProdutoDAO's listing
        // methods receive.
        intent.putExtra("strCodigoGruposPermitidos", ListUtils.listaStringEmStringSql(codigos));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            // The saved mode is read as an int; without a saved value, TipoNavegacao.padrao()
            // applies.
            navegacao = TipoNavegacao.fromInt(Preferences.getPreferenceAsInt(Preferences.Config.tipoNavegacaoGrupoProduto, TipoNavegacao.padrao()));
            // Clears any levels left from an earlier opening of this screen.
            TipoNavegacao.arvore.zerarNavegacoe();
            if (getIntent().hasExtra("strCodigoGruposPermitidos"))
                strCodigoGruposPermitidos = getIntent().getStringExtra("strCodigoGruposPermitidos");

            inflarCabecalho();
            MapearCampos();
            btnNovo.setVisibility(View.GONE);

            Pesquisar();

            getListView().setOnItemClickListener((parent, view, position, id) -> {
                GrupoProduto grupo = (GrupoProduto) parent.getItemAtPosition(position);
                // A group opens a level only in tree mode and only if it has children; a leaf, or
                // any group in list mode, is returned.
                if (navegacao.isNavegacaoArvore() && codigosComFilhos.contains(grupo.getCodigo())) {
                    // The row position is stored so that back can scroll to it.
                    navegacao.adicionarNavegacao(grupo.getCodigo(), grupo.getDescricao(), position);
                    inflarCabecalho();
                    Pesquisar();
                } else {
                    retornar(grupo);
                }
            });
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void retornar(GrupoProduto grupo) {
        // A null group, as when the lookup in MontarItensActionMenu finds none, leaves the screen
        // open.
        if (grupo == null) return;
        // The launching Intent is reused, so strCodigoGruposPermitidos also goes back to the
        // caller.
        Intent dados = getIntent();
        dados.putExtra("codigo", grupo.getCodigo());
        dados.putExtra("descricao", grupo.getDescricao());
        dados.putExtra("objGrupoProduto", grupo);
        setResult(Activity.RESULT_OK, dados);
        finish();
    }

    @Override
    public void onBackPressed() {
        // At the top level, back closes the screen; inside a level, it pops one level and reloads.
        if (!navegacao.estaDentroDeUmNivel()) {
            super.onBackPressed();
            return;
        }
        navegacao.removerUltimaNavegacao();
        voltouUmNivel = true;
        inflarCabecalho();
        Pesquisar();
    }

    @Override
    protected void Pesquisar() {
        try {
            new PesquisaTask().execute();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<Void, Void, RetornoListagem<GrupoProduto>> {
        /**
         * Initialized when the task is created on the UI thread, so the search field is read there
         * and not in doInBackground.
         */
        private final String filtro = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected RetornoListagem<GrupoProduto> doInBackground(Void... params) {
            GrupoProdutoDAO dao = GrupoProdutoDAO.getInstance();
            if (!navegacao.isNavegacaoArvore()) {
                codigosComFilhos = new ArrayList<>();
                return dao.listar(filtro, strCodigoGruposPermitidos, "descricao");
            }

            // Inside a level, only the children of the open group are listed; otherwise only
            // groups without a parent are listed. Both keep the search text and the allowed codes.
            RetornoListagem<GrupoProduto> retorno = navegacao.estaDentroDeUmNivel()
                    ? dao.listarSomenteGruposFilhosDoPai(filtro, strCodigoGruposPermitidos, navegacao.getCodigoPaiDoNivel())
                    : dao.listarSomenteGruposPai(filtro, strCodigoGruposPermitidos);
            List<String> codigos = new ArrayList<>();
            for (GrupoProduto grupo : retorno.getLista())
                codigos.add(grupo.getCodigo());
            // Asks which of the codes just listed have children, so the arrow and the tap
            // behaviour match the current page.
            codigosComFilhos = dao.listarCodGruposPaiDosFilhosDosPais("", strCodigoGruposPermitidos, ListUtils.listaStringEmStringSql(codigos));
            return retorno;
        }

        @Override
        protected void onPostExecute(RetornoListagem<GrupoProduto> retorno) {
            // preencherRetornoSql runs here on the UI thread, before the adapter is built over
            // lista.
            preencherRetornoSql(retorno);
            OnPesquisaPostExecute();
            setListAdapter(new GrupoProdutoAdapter(actGrupoProdutoPes.this, lista));
            // Scrolls only after a back press, to the row the closed level was opened from; the
            // flag is cleared either way.
            if (voltouUmNivel)
                getListView().setSelection(navegacao.getPosicaoNaListagem());
            voltouUmNivel = false;
        }
    }

    class GrupoProdutoAdapter extends MyBaseAdapter<GrupoProduto> {

        GrupoProdutoAdapter(Context context, List<GrupoProduto> lista) {
            super(context, handler, lista);
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(view, R.id.tvCodigo, obj.getCodigo());
            // A group that opens others is marked as such in the tree.
            preencherTextView(view, R.id.tvDescricao, codigosComFilhos.contains(obj.getCodigo()) ? obj.getDescricao() + " >" : obj.getDescricao());
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }
    }

    @Override
    protected String getTituloTela() {
        // navegacao is null until onCreate reads the preference, hence the check.
        if (navegacao != null && navegacao.estaDentroDeUmNivel())
            return navegacao.obterBreadumParaCabecalho();
        return getString(R.string.grupo_de_produto);
    }

    /**
     * Switches between the list and the tree, kept for the next time; inside the tree, picks the
     * group that is open.
     */
    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        List<ItemActionMenu> itens = new ArrayList<>();
        // Inside a level, offers to return the open group itself, found again by its code.
        if (navegacao.estaDentroDeUmNivel())
            itens.add(new ItemActionMenu(getString(R.string.selecionar) + " " + navegacao.obterBreadumParaCabecalho(),
                    () -> retornar(GrupoProdutoDAO.getInstance().FindOneByCodigo(navegacao.getCodigoPaiDoNivel()))));
        // The option names the mode it switches to: in tree mode, outra is listagem and the label
        // is navegacao_em_lista.
        TipoNavegacao outra = navegacao.isNavegacaoArvore() ? TipoNavegacao.listagem : TipoNavegacao.arvore;
        itens.add(new ItemActionMenu(getString(outra.isNavegacaoArvore() ? R.string.navegacao_em_arvore : R.string.navegacao_em_lista), () -> {
            // Saved first so the next opening starts in this mode; the level stack is then reset
            // and the first level reloaded.
            Preferences.SavePreference(Preferences.Config.tipoNavegacaoGrupoProduto, outra.toInt());
            navegacao = outra;
            TipoNavegacao.arvore.zerarNavegacoe();
            inflarCabecalho();
            Pesquisar();
        }));
        return itens;
    }

    /**
     * These three return 0: the screen declares no list-type configuration.
     */
    @Override
    protected int GetResIdArrayTipoListagem() {
        return 0;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        return 0;
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return 0;
    }
}
