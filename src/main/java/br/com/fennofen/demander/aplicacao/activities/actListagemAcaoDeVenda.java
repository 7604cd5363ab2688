package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDetalhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TipoAcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVendaDetalhamento;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.TipoAcaoVenda;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sales actions registered after orders and visits without sale, newest first: of the client
 * in the optional "cliente" extra, or of every client. Each row shows when, for whom, after what
 * (order or visit) and which actions were done.
 */
public class actListagemAcaoDeVenda extends actPesquisaPadrao<AcaoVenda> {

    private Cliente cliente;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            cliente = (Cliente) getIntent().getSerializableExtra("cliente");
            inflarCabecalho();
            MapearCampos();
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        btnNovo.setVisibility(View.GONE);
        btnMenuContexto.setVisibility(View.GONE);
        // The list has no text filter: it is the client's (or everyone's) history.
        linearFiltro.setVisibility(View.GONE);
    }

    @Override
    protected void Pesquisar() {
        try {
            new PesquisaTask().execute();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<Void, Void, List<AcaoVenda>> {
        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<AcaoVenda> doInBackground(Void... params) {
            try {
                if (cliente != null) {
                    lista = AcaoVendaDAO.getInstance().ListarByColunaValor("uniqueIdCliente", cliente.getUniqueId(), "dataHora DESC");
                } else {
                    lista = AcaoVendaDAO.getInstance().ListarTodos();
                    Collections.sort(lista, (a, b) -> b.getDataHora().compareTo(a.getDataHora()));
                }
            } catch (Exception e) {
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<AcaoVenda> result) {
            OnPesquisaPostExecute();
            setListAdapter(new AcaoVendaAdapter(actListagemAcaoDeVenda.this, lista));
        }
    }

    class AcaoVendaAdapter extends MyBaseAdapter<AcaoVenda> {

        AcaoVendaAdapter(Context context, List<AcaoVenda> lista) {
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_acao_de_venda;
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(view, R.id.tvDataHora, Data.DateTimeToStr(obj.getDataHora()));
            preencherTextView(view, R.id.tvOrigemAcaoVenda, obterOrigem(obj));

            Cliente clienteDaAcao = cliente != null ? cliente : ClienteDAO.getInstance().FindOneByUniqueId(obj.getUniqueIdCliente());
            preencherTextView(view, R.id.tvClienteAcaoVenda, clienteDaAcao != null ? clienteDaAcao.getCodigoERazaoSocial() : obj.getCpfCnpjCliente());

            preencherTextView(view, R.id.tvTiposAcaoVenda, obterDescricaoAcoes(obj));
        }
    }

    /**
     * An action saved after an order names the order; otherwise it followed a visit without sale.
     */
    private String obterOrigem(AcaoVenda acao) {
        if (Util.isEmpty(acao.getUniqueIDPedido()))
            return getString(R.string.visita_sem_venda);

        Pedido pedido = PedidoDAO.getInstance().FindOneByUniqueID(acao.getUniqueIDPedido());
        return getString(R.string.acao_venda_pedido_x, pedido != null ? String.valueOf(pedido.getNumPedido()) : "");
    }

    private String obterDescricaoAcoes(AcaoVenda acao) {
        if (acao.isNenhumaAcaoRealizada())
            return getString(R.string.nenhuma_acao_realizada);

        List<String> descricoes = new ArrayList<>();
        for (AcaoVendaDetalhamento detalhamento : AcaoVendaDetalhamentoDAO.getInstance().ListarByAcaoVenda(acao.getUniqueID())) {
            TipoAcaoVenda tipo = TipoAcaoVendaDAO.getInstance().FindOneByCodigo(detalhamento.getCodTipoAcaoVenda());
            descricoes.add(tipo != null ? tipo.getDescricao() : detalhamento.getCodTipoAcaoVenda());
        }
        return String.join(", ", descricoes);
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.acoes_de_venda);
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
