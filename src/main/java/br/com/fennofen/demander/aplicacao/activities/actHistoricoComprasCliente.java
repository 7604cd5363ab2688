/*
 * Shows the sales history for one client, with an expandable detail per product. cliente comes
 * from the objCliente extra or from the client picker. Each change of client or period, and each
 * search from the base screen, starts PesquisaTask. PesquisaTask queries
 * ItemRelatorioHistoricoVendasDAO for the rows and for their total with the same filters, then
 * rebuilds the adapter. A row tap toggles the product's code in produtosAbertos and rebuilds the
 * rows; HistoricoAdapter then starts a CarregaHistoricoComprasTask for each open product, and its
 * listener fills that row's table.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.aplicacao.tasks.CarregaHistoricoComprasTask;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemRelatorioHistoricoVendasDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ItemRelatorioHistoricoVendas;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.CenarioHistoricoCompra;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.ConstrutorTabelaUltimaVendas;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A client's purchase history: the products bought (extra "objCliente"), each with quantity,
 * average price, total and discount or markup over the table price, largest totals first, and the
 * sum. The optional "descricaoProduto" extra starts the product filter; the period narrows it.
 * Tapping a product shows its last purchases (CarregaHistoricoComprasTask). With
 * "bloqueiaBotaoCliente" the client can't be changed.
 */
public class actHistoricoComprasCliente extends actPesquisaPadrao<ItemRelatorioHistoricoVendas> {

    /**
     * Request code for the client picker, matched in onActivityResult.
     */
    private static final int REQUEST_CLIENTE = 1;
    /**
     * Purchases shown when a product is opened.
     */
    private static final int LINHAS_HISTORICO_POR_PRODUTO = 5;

    /**
     * Null when the extra is absent; searches then return the current list without querying.
     */
    private Cliente cliente;
    /**
     * Written by each search together with lista and shown in onPostExecute.
     */
    private double valorTotal;
    /**
     * Codes of the expanded products, kept in a Set so that a second tap closes what the first
     * opened. Kept across searches for the same client and cleared when the client changes.
     */
    private final Set<String> produtosAbertos = new HashSet<>();

    private MyButton btnCodCliente;
    private MyButton btnDescCliente;
    private MyDateBox edtDataInicial;
    private MyDateBox edtDataFinal;
    private TextView tvValorTotalHistorico;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.historico_compras_cliente);
            cliente = (Cliente) getIntent().getSerializableExtra("objCliente");

            // Set before the search field is watched, so the first search already uses it.
            String descricaoProduto = getIntent().getStringExtra("descricaoProduto");
            if (descricaoProduto != null)
                ((TextView) findViewById(R.id.edtDescricao)).setText(descricaoProduto);

            inflarCabecalho();
            MapearCampos();
            // Fills the buttons before the first search; with no client, they keep the layout's
            // text.
            preencherCliente();
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        btnCodCliente = findViewById(R.id.btnCodCliente);
        btnDescCliente = findViewById(R.id.btnDescCliente);
        edtDataInicial = findViewById(R.id.edtDataInicial);
        edtDataFinal = findViewById(R.id.edtDataFinal);
        tvValorTotalHistorico = findViewById(R.id.tvValorTotalHistorico);

        // Defaults to false, so the client can be changed unless the caller asks otherwise.
        boolean bloqueiaBotaoCliente = getIntent().getBooleanExtra("bloqueiaBotaoCliente", false);
        btnCodCliente.setEnabled(!bloqueiaBotaoCliente);
        btnDescCliente.setEnabled(!bloqueiaBotaoCliente);
        btnCodCliente.setOnClickListener(this);
        btnDescCliente.setOnClickListener(this);

        // Each text change in either date box starts a new search.
        edtDataInicial.addTextChangedListener(pesquisarAoMudarPeriodo);
        edtDataFinal.addTextChangedListener(pesquisarAoMudarPeriodo);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String codProduto = ((ItemRelatorioHistoricoVendas) adapterView.getItemAtPosition(position)).getCodProduto();
                // Set.remove returns false for a closed product, which is then added, so the first
                // tap opens and the second closes. The rows are then rebuilt without a new search,
                // and montarViewRegistro loads the table for each open product.
                if (!produtosAbertos.remove(codProduto))
                    produtosAbertos.add(codProduto);
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * A field initializer, so the watcher already exists when onCreate calls MapearCampos and adds
     * it.
     */
    private final TextWatcher pesquisarAoMudarPeriodo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires for every change to either date, however the text was changed.
            Pesquisar();
        }
    };

    private void preencherCliente() {
        if (cliente == null)
            return;
        btnCodCliente.setText(cliente.getCodigo());
        btnDescCliente.setText(cliente.getDescricaoParaExibirNosBotoes());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCodCliente || v.getId() == R.id.btnDescCliente) {
            Intent intent = new Intent(getApplicationContext(), actClienteListagem.class);
            // Started in search mode; the chosen client comes back in onActivityResult.
            intent.putExtra("modoPesquisa", true);
            startActivityForResult(intent, REQUEST_CLIENTE);
        } else {
            // Other views keep the base screen's handling.
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CLIENTE && resultCode == RESULT_OK) {
            // The picker returns uniqueIdCliente, which is looked up again in the database.
            cliente = ClienteDAO.getInstance().FindOneByUniqueId(data.getStringExtra("uniqueIdCliente"));
            // The open codes belonged to the previous client's rows, so they are dropped before
            // the new search.
            produtosAbertos.clear();
            preencherCliente();
            Pesquisar();
        }
    }

    @Override
    protected void Pesquisar() {
        try {
            new PesquisaTask().execute();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<Void, Void, List<ItemRelatorioHistoricoVendas>> {
        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<ItemRelatorioHistoricoVendas> doInBackground(Void... params) {
            try {
                // Without a client there is no history to show.
                if (cliente == null)
                    return lista;

                String descricaoProduto = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
                ItemRelatorioHistoricoVendasDAO dao = ItemRelatorioHistoricoVendasDAO.getInstance();
                // Rows come largest total first; the sum uses the same client, dates and product
                // text, so it matches the listed rows.
                lista = dao.Listar(cliente, null, edtDataInicial.getData(), edtDataFinal.getData(), 0, descricaoProduto, "valorTotal DESC");
                valorTotal = dao.SomarValorTotal(cliente, null, edtDataInicial.getData(), edtDataFinal.getData(), 0, descricaoProduto, null);
            } catch (Exception e) {
                // On failure, lista and valorTotal keep their previous values, and onPostExecute
                // shows those.
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<ItemRelatorioHistoricoVendas> result) {
            OnPesquisaPostExecute();
            // The total comes from the field, not from the task's result.
            ViewUtils.preencherTextView(tvValorTotalHistorico, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorTotal));
            setListAdapter(new HistoricoAdapter(actHistoricoComprasCliente.this, lista));
        }
    }

    class HistoricoAdapter extends MyBaseAdapter<ItemRelatorioHistoricoVendas> {

        HistoricoAdapter(Context context, List<ItemRelatorioHistoricoVendas> lista) {
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_historico_compras_cliente;
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(view, R.id.tvDescricao, obj.getCodProduto() + " - " + obj.getDescricaoProduto());
            preencherTextView(view, R.id.tvQtdeTotalHistorico, getString(R.string.historico_qtde_x, Formatacao.formatarQuantidade(obj.getQtdeTotal())));
            preencherTextView(view, R.id.tvPrecoMedioHistorico, getString(R.string.historico_preco_medio_x, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(obj.getPrecoVendaMedio())));
            preencherTextView(view, R.id.tvValorTotal, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(obj.getValorTotal()));

            // Sold below the table price is a discount (green), above it a markup (red).
            TextView tvPercent = view.findViewById(R.id.tvPercent);
            // At exactly 0, the view is left as the layout has it.
            if (obj.getPercJurosDesconto() != 0) {
                tvPercent.setTextColor(getResources().getColor(obj.getPercJurosDesconto() < 0 ? R.color.verde : R.color.vermelho));
                ViewUtils.preencherTextView(tvPercent, Formatacao.formatarPercentualSemZeros(obj.getPercJurosDesconto()));
            }

            // Runs each time the row is built, so every rebuild of an open row starts a new
            // lookup.
            if (produtosAbertos.contains(obj.getCodProduto()))
                carregarUltimasCompras(obj.getCodProduto(), view.findViewById(R.id.tlHistoricoCompras));
        }
    }

    private void carregarUltimasCompras(String codProduto, final TableLayout tabela) {
        // A product code that is not found leaves the row without its table.
        Produto produto = ProdutoDAO.getInstance().FindOneByCodigo(codProduto);
        if (produto == null)
            return;

        // Asks for LINHAS_HISTORICO_POR_PRODUTO rows of this product's purchases by the current
        // client; the listener then works on the row's table captured here.
        new CarregaHistoricoComprasTask()
                .setCliente(cliente)
                .setProduto(produto)
                .setLinhasDeHistoricoCompras(LINHAS_HISTORICO_POR_PRODUTO)
                .setOnCarregarHistoricoComprasListener(new CarregaHistoricoComprasTask.OnCarregarHistoricoComprasListener() {
                    @Override
                    public void onHistoricoEncontrado(List<CenarioHistoricoCompra> cenarios) {
                        // Clearing first keeps a reload from appending a second copy of the rows;
                        // the table is then made visible.
                        tabela.removeAllViews();
                        ViewUtils.exibirView(tabela);
                        new ConstrutorTabelaUltimaVendas()
                                .setContext(actHistoricoComprasCliente.this)
                                .setTableLayout(tabela)
                                .setCenarios(cenarios)
                                .setExibirContagemEstoque(!ConfiguracoesAdicionais.getInstance().isOcultarBotaoEstoqueCliente())
                                .executar();
                    }

                    @Override
                    public void onHistoricoNaoEncontrado() {
                        // With no purchases, the table is left untouched and a toast says so.
                        ExibeMensagemToast(getString(R.string.nenhuma_compra_do_produto));
                    }
                })
                .execute();
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.historico_compras_cliente);
    }

    /**
     * These three return 0 and MontarItensActionMenu returns null: the screen declares no
     * list-type configuration and no action menu items.
     */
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
