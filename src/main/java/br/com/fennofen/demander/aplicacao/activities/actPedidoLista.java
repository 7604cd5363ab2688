package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.RetornoListagemPedidos;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.aplicacao.holder.RawPedidoDetalhadoViewHolder;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.MyContextMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.pedido.AtualizarCoresRowPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.UcAbrirPedidoCad;
import br.com.fennofen.demander.negocio.pedido.duplicar.DuplicarPedido;
import br.com.fennofen.demander.negocio.pedido.menu_contexto.ExibicaoListaImpressaoPedido;
import br.com.fennofen.demander.negocio.sql_listagem.VisualizacaoSqlListagem;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Listagem dos pedidos do vendedor selecionado (os 100 mais recentes que casam com o filtro, por
 * número do pedido ou cliente). Tocar num pedido abre o cadastro para edição ou visualização;
 * o menu de contexto duplica, mostra a impressão ou exclui. É a base de actPedidoPrincipalList.
 */
public class actPedidoLista extends actPesquisaPadrao<Pedido> {

    /**
     * Quando ligado por quem abre a listagem, a tela já abre o cadastro de um pedido novo.
     */
    public static boolean NOVO = false;

    private static final int REQUEST_CADASTRO_PEDIDO = 64982;

    private static final int MENU_DUPLICAR = 40;
    private static final int MENU_VISUALIZAR_IMPRESSAO = 41;
    private static final int MENU_EXCLUIR = 47;

    private PesquisaTask threadPesquisa;
    private TextView tvTotaisPedidos;
    private double totalPedidos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
            VinculaClickListener();
            Pesquisar();

            if (NOVO) {
                NOVO = false;
                abrirPedido(null);
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        LinearLayout linearTopo = findViewById(R.id.llGradeMatriz);
        tvTotaisPedidos = new TextView(this);
        linearTopo.addView(tvTotaisPedidos);
    }

    protected void VinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    abrirPedido((Pedido) parent.getItemAtPosition(position));
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNovo) {
            abrirPedido(null);
            return;
        }
        super.onClick(v);
    }

    /**
     * Sem pedido abre o cadastro de um novo.
     */
    private void abrirPedido(Pedido pedido) {
        new UcAbrirPedidoCad()
                .setActivity(this)
                .setPedido(pedido)
                .setRequestCode(REQUEST_CADASTRO_PEDIDO)
                .executar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CADASTRO_PEDIDO) {
            Pesquisar();
        }
    }

    //region Menu de contexto

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MyContextMenu.addContextMenuTitle(menu, getString(R.string.selecione_uma_acao));
        menu.add(0, MENU_DUPLICAR, 1, R.string.pedido_lista_duplicar);
        menu.add(0, MENU_VISUALIZAR_IMPRESSAO, 2, R.string.pedido_lista_visualizar_impressao);
        menu.add(0, MENU_EXCLUIR, 3, R.string.menu_contexto_excluir);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Pedido pedido = (Pedido) getListView().getAdapter().getItem(info.position);

            switch (item.getItemId()) {
                case MENU_DUPLICAR:
                    duplicarPedido(pedido);
                    return true;
                case MENU_VISUALIZAR_IMPRESSAO:
                    new ExibicaoListaImpressaoPedido().setContext(this).setPedido(pedido).executar();
                    return true;
                case MENU_EXCLUIR:
                    excluirPedido(pedido);
                    return true;
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * DuplicarPedido monta a cópia em PedidoEmEdicao (com os itens), que o cadastro abre como novo.
     */
    private void duplicarPedido(Pedido pedido) throws Exception {
        PedidoEmEdicao.criarNovaInstancia();
        Pedido pedidoNovo = new DuplicarPedido()
                .setContext(this)
                .setPedidoOriginal(pedido)
                .executar();

        new UcAbrirPedidoCad()
                .setActivity(this)
                .setPedido(pedido)
                .setPedidoDuplicado(pedidoNovo)
                .setRequestCode(REQUEST_CADASTRO_PEDIDO)
                .executar();
    }

    /**
     * Só pedidos que ainda não foram para o servidor podem ser excluídos.
     */
    private void excluirPedido(Pedido pedido) throws Exception {
        if (!pedido.getPrecisaExportar()) {
            throw new ETryedExceptionSemSentry(String.format(getString(R.string.nao_e_possivel_fazer_x_para_pedidos_ja_sincronizados),
                    getString(R.string.menu_contexto_excluir)));
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.excluir_registro)
                .setMessage(R.string.DesejaExcluirRegistro)
                .setPositiveButton(R.string.Sim, (dialog, which) -> {
                    try {
                        PedidoDAO.getInstance().excluir(pedido.getSQLLiteId());
                        Pesquisar();
                    } catch (Exception e) {
                        ExibeExceptionAlert(e);
                    }
                })
                .setNegativeButton(R.string.Nao, null)
                .show();
    }

    //endregion

    //region Pesquisa

    @Override
    protected void Pesquisar() {
        try {
            if (threadPesquisa != null) {
                threadPesquisa.cancel(true);
            }
            threadPesquisa = new PesquisaTask();
            threadPesquisa.execute();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<Void, Void, List<Pedido>> {

        private String busca;

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
            busca = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
        }

        @Override
        protected List<Pedido> doInBackground(Void... params) {
            try {
                RetornoListagemPedidos<Pedido> retorno = PedidoDAO.getInstance().listarPedidos(
                        Util.getVendedorSelecionado(), busca, null, null, null, null, false, null, true);
                preencherRetornoSql(retorno);
                totalPedidos = retorno.getTotalPedidos();
            } catch (Exception e) {
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<Pedido> result) {
            OnPesquisaPostExecute();
            if (lista != null) {
                setListAdapter(new PedidoAdapter(actPedidoLista.this, lista));
                tvTotaisPedidos.setText(String.format("%s: %s", RString.obter(R.string.Total), Formatacao.FormatarMoeda(totalPedidos)));
            }
        }
    }

    //endregion

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        List<ItemActionMenu> itens = new ArrayList<>();
        itens.add(new ItemActionMenu(RString.obter(R.string.filtros_aplicados), () -> criarVisualizacaoSql().onClickVerFiltrosAplicados()));
        itens.add(new ItemActionMenu(RString.obter(R.string.pedido_lista_ver_sql), () -> criarVisualizacaoSql().onClickVerSqlDaTela()));
        return itens;
    }

    private VisualizacaoSqlListagem criarVisualizacaoSql() {
        return new VisualizacaoSqlListagem()
                .setActivity(this)
                .setTituloDaTela(getTituloTela())
                .setSqlListagem(sqlListagem)
                .setFiltrosAplicados(filtrosAplicados);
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
    protected String getTituloTela() {
        return getString(R.string.pedidos);
    }

    class PedidoAdapter extends MyBaseAdapter<Pedido> {

        private final ClienteFennofen clienteFennofen;
        private RawPedidoDetalhadoViewHolder holder;

        PedidoAdapter(Context context, List<Pedido> lista) {
            super(context, handler, lista);
            clienteFennofen = Util.getClienteFennofen();
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_pedido_detalhado;
        }

        @Override
        public View getView(int posicao, View view, ViewGroup parent) {
            this.view = view;
            try {
                this.posicao = posicao;
                obj = lista.get(posicao);
                if (this.view == null) {
                    this.view = LayoutInflater.from(context).inflate(R.layout.row_pedido_detalhado, parent, false);
                    holder = new RawPedidoDetalhadoViewHolder();
                    holder.carregarHolder(this.view);
                    this.view.setTag(holder);
                } else {
                    holder = (RawPedidoDetalhadoViewHolder) this.view.getTag();
                }
                mudarCorLinha(posicao, this.view);
                montarViewRegistro();
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
            return this.view;
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(holder.tvDescNumPedido,
                    obj.getDescricaoTipoPedido() + " - " + String.format("%s %s", RString.obter(R.string.n), obj.getNumPedido()));
            holder.setarIdentificadorPedidoERP(obj);
            if (obj.getCliente() != null) {
                preencherTextView(holder.tvRazaoSocial, obj.getCliente().getCodigoERazaoSocial());
                preencherTextView(holder.tvNomeFantasia, obj.getCliente().getNomeFantasia());
                preencherTextView(holder.tvDescCPFCNPJ, obj.getCliente().getCpfCnpj());
            }
            preencherTextView(holder.tvDescDataEmissao, Data.DateToStr(obj.getDataEmissao()));
            preencherTextView(holder.tvDescDataEntrega, Data.DateToStr(obj.getPrevisaoEntrega()));
            preencherTextView(holder.tvDescOrdemCompra, obj.getNumOrdemCompra());
            preencherTextView(holder.tvDescCondicaoPagamento, obj.getDescCondPagamento());
            preencherTextView(holder.tvDescValorTotal, Formatacao.FormatarMoeda(obj.getValorProdutosComDescAcres()));

            if (clienteFennofen.isControlaFretePedido()) {
                preencherTextView(holder.tvDescValorFrete, String.format("%s: ", RString.obter(R.string.Frete)), Formatacao.FormatarMoeda(obj.getValorFrete()));
            }
            preencherTextView(holder.tvDescValorTotalPedidos, String.format("%s: ", RString.obter(R.string.Total)), Formatacao.FormatarMoeda(obj.getValorTotalPedido()));

            AtualizarCoresRowPedido.atualizarCorStatusPedido(holder, obj.getCodStatus(), clienteFennofen.getControlaStatusPedido());
            holder.imgPedidoCancelado.setVisibility(obj.isCancelado() ? View.VISIBLE : View.GONE);
            if (obj.getPrecisaExportar() || obj.getPrecisaReenviar()) {
                holder.imgStatus.setVisibility(View.VISIBLE);
                holder.imgStatus.setImageResource(R.drawable.pode_exportar);
            } else {
                holder.imgStatus.setVisibility(View.GONE);
            }
            holder.imgOutroVendedor.setVisibility(obj.isPedidoEmitidoPorOutroVendedor() ? View.VISIBLE : View.GONE);
            AtualizarCoresRowPedido.aplicarCorTipoPedido(holder, obj, context);
        }
    }
}
