/*
 * Lists orders backed up in local text files and lets the user tick which ones to export as JSON.
 * Pesquisar clears the selection and starts PesquisaTask, which reads the files from the last
 * diasParaFiltrar days on a background thread. On the UI thread it then binds the result through
 * BackupPedidosAdapter or shows the not-found views. The action menu switches the window between 7
 * and 30 days and searches again. Each row's checkbox adds or removes its JSONObject in
 * listaParaExportar, and the export button passes that list to ExportacaoJsonPedidoTask.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.aplicacao.holder.BackupPedidosHolder;
import br.com.fennofen.demander.aplicacao.tasks.ExportacaoJsonPedidoTask;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.suporte.LeitorArquivosTxtPedidos;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class actBackupPedidos extends actPesquisaPadrao<String> {

    private final int OPT_MN_FILTRO_POR_DATA = 1;

    /**
     * Day window given to the file reader; it starts at 7 and aoSelecionarFiltroPorData only ever
     * sets 7 or 30.
     */
    private int diasParaFiltrar = 7;

    /**
     * Orders ticked for export, the same JSONObject instances bound to the rows, matched with
     * contains and remove; emptied on every search.
     */
    private List<JSONObject> listaParaExportar = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while setting the layout, the header or the first search is shown in an
        // alert instead of ending the screen.
        try {
            super.onCreate(savedInstanceState);
            // The layout has to be set before MapearCampos and the not-found views are looked up.
            ActivityUtils.setContentView(this, R.layout.act_listagem_pedidos_txt_local);

            inflarCabecalho();
            MapearCampos();
            // The first search runs at creation with the 7-day window.
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        List<ItemActionMenu> itens = new ArrayList<>();

        // The label names the window a tap switches to: at 7 days it offers 30, and at any other
        // value it offers 7.
        if (diasParaFiltrar == 7) {
            itens.add(new ItemActionMenu(RString.obter(R.string.ultimos_30_dias),
                    this::aoSelecionarFiltroPorData));
        } else {
            itens.add(new ItemActionMenu(RString.obter(R.string.ultimos_7_dias),
                    this::aoSelecionarFiltroPorData));
        }

        return itens;
    }

    private void aoSelecionarFiltroPorData() {
        // Toggles the window, so 7 becomes 30 and anything else becomes 7, then searches again,
        // which also clears the current selection.
        if (diasParaFiltrar == 7) {
            diasParaFiltrar = 30;
        } else {
            diasParaFiltrar = 7;
        }

        Pesquisar();
    }


    @Override
    public void inflarCabecalho() {
        Util.InflarCabecalho(this, getTituloTela());
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        // The base screen's new button is reused as the export button, with its own text and icon.
        btnNovo.setVisibility(View.VISIBLE);
        btnNovo.setText(RString.obter(this, R.string.exportar));
        btnNovo.setImageLeft(R.drawable.exportar);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnNovo:
                // Exports whatever is ticked at the moment of the click; if nothing is ticked, an
                // empty list is passed.
                exportarListaDeJson();
                break;
            case R.id.btnFechar:
                onBackPressed();
                break;
        }
    }

    private void exportarListaDeJson() {
        new ExportacaoJsonPedidoTask()
                .setContext(this)
                .setListaJsonPedidos(listaParaExportar)
                .execute();
    }

    /**
     * This screen has no list-type choices, so these three overrides return 0.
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

    @Override
    protected void Pesquisar() {
        // The selection is cleared before reloading so that orders from the previous result can't
        // be exported after the list is replaced.
        listaParaExportar.clear();
        new PesquisaTask().execute();
    }

    @Override
    protected String getTituloTela() {
        return RString.obter(this, R.string.backup_dos_pedidos);
    }

    public class PesquisaTask extends AsyncTask<Void, Void, List<JSONObject>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog can't be cancelled, so the screen stays blocked until onPostExecute
            // closes it.
            progressDialog = new ProgressDialog(actBackupPedidos.this);
            progressDialog.setTitle(RString.obter(actBackupPedidos.this, R.string.backup_dos_pedidos));
            progressDialog.setMessage(RString.obter(actBackupPedidos.this, R.string.fazendo_a_leitura_dos_arquivos));
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected List<JSONObject> doInBackground(Void... params) {
            // Any read error is captured and null is returned, which onPostExecute handles the
            // same way as an empty result.
            try {
                return new LeitorArquivosTxtPedidos()
                        .setDiasAtras(diasParaFiltrar)
                        .executar();
            } catch (Exception e) {
                MyException.capturarException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<JSONObject> lista) {
            super.onPostExecute(lista);

            // The dialog is closed first, so it goes away on both the empty path and the filled
            // path.
            Util.fecharProgressDialog(actBackupPedidos.this, progressDialog);

            // With no rows, the list is emptied and the not-found text and image are shown.
            TextView tvNenhumRegistroEnontrado = (TextView) findViewById(R.id.tvNenhumRegistroEnontrado);
            ImageView imgNaoEncontrado = (ImageView) findViewById(R.id.imgNaoEncontrado);
            if ((lista == null) || lista.isEmpty()) {
                actBackupPedidos.this.setListAdapter(new BackupPedidosAdapter(actBackupPedidos.this, new ArrayList<JSONObject>()));
                tvNenhumRegistroEnontrado.setVisibility(View.VISIBLE);

                imgNaoEncontrado.setVisibility(View.VISIBLE);
                return;
            }
            else {
                // There are results, so the not-found views are hidden and the rows are bound.
                tvNenhumRegistroEnontrado.setVisibility(View.GONE);
                imgNaoEncontrado.setVisibility(View.GONE);
                actBackupPedidos.this.setListAdapter(new BackupPedidosAdapter(actBackupPedidos.this, lista));
            }
        }
    }

    private String obterLinhaValorTotal(String valorTotal) {
        // Each helper fills a localized template with its values; for example, valor_total_x
        // receives the already formatted total.
        return String.format(RString.obter(this, R.string.valor_total_x), valorTotal);
    }

    private String obterLinhaDataEmissao(String dataEmissao) {
        return String.format(RString.obter(this, R.string.data_emissao), dataEmissao);
    }

    private String obterLinhaDadosPedido(String nuemroPedido, String cliente) {
        // The second value is whatever the caller passes as the client; montarViewRegistro passes
        // the CPF/CNPJ.
        return String.format(RString.obter(this, R.string.pedido_n_x_cliente_x), nuemroPedido, cliente);
    }

    /**
     * Binds each order JSON to a row showing order number and client, total, issue date and an
     * export checkbox.
     */
    public class BackupPedidosAdapter extends MyBaseAdapter<JSONObject> {

        /**
         * Set in getView and read by montarViewRegistro, so montarViewRegistro relies on getView
         * having just assigned it for the same row.
         */
        private BackupPedidosHolder holder;

        public BackupPedidosAdapter(Context context, List<JSONObject> objects) {
            super(context, handler, objects);
        }

        @Override
        public View getView(int posicao, View view, ViewGroup parent) {
            // view, posicao and obj are base-adapter fields that montarViewRegistro reads for the
            // current row.
            this.view = view;
            try {
                this.posicao = posicao;
                this.obj = lista.get(posicao);
                holder = null;
                // A new row is inflated and its views looked up only when no recycled view is
                // given; otherwise the holder is taken back from the view's tag.
                if (this.view == null) {

                    this.view = LayoutInflater.from(this.context).inflate(this.viewResource, parent, false);

                    holder = new BackupPedidosHolder();
                    holder.dadosCliente = (TextView) this.view.findViewById(R.id.dadosCliente);
                    holder.dadosPedido = (TextView) this.view.findViewById(R.id.dadosPedido);
                    holder.dadosPedido2 = (TextView) this.view.findViewById(R.id.dadosPedido2);
                    holder.cbEnviar = (CheckBox) this.view.findViewById(R.id.cbEnviar);

                    this.view.setTag(holder);
                } else {
                    holder = (BackupPedidosHolder) this.view.getTag();
                }

                this.mudarCorLinha(posicao, this.view);
                this.montarViewRegistro();
            } catch (Exception e) {
                MyException.capturarException(e);
            }

            return this.view;
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_pedidos_txt_local;
        }

        @Override
        protected void montarViewRegistro() {
            try {
                // Expects a "Pedido" object with string fields codigo, cpfCNPJCliente,
                // valorTotalPedido and dataEmissao; a missing key or a non-numeric total throws,
                // and the error is captured, so that row is not filled.
                JSONObject pedidoProtocol = ((JSONObject) obj).getJSONObject("Pedido");

                String numeroPedido = pedidoProtocol.getString("codigo");
                String cpfCNPJ = pedidoProtocol.getString("cpfCNPJCliente");
                // The total is parsed from text before formatting as currency; for example,
                // "150.5" becomes 150.5.
                String valorTotal = Formatacao.FormatarMoeda(Double.valueOf(pedidoProtocol.getString("valorTotalPedido")));
                String dataEmissao = pedidoProtocol.getString("dataEmissao");

                ViewUtils.preencherTextView(holder.dadosCliente,
                        obterLinhaDadosPedido(numeroPedido, cpfCNPJ));

                ViewUtils.preencherTextView(holder.dadosPedido,
                        obterLinhaValorTotal(valorTotal));

                ViewUtils.preencherTextView(holder.dadosPedido2,
                        obterLinhaDataEmissao(dataEmissao));

                // The listener is detached before the box is set, so restoring the state of a
                // recycled row does not add or remove an order; the tag lets the listener act on
                // this row's current order.
                holder.cbEnviar.setOnCheckedChangeListener(null);
                holder.cbEnviar.setTag(obj);
                holder.cbEnviar.setChecked(listaParaExportar.contains(obj));
                holder.cbEnviar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        adicionarOuRemoverObjDaExportacao((CheckBox) buttonView);
                    }
                });

            } catch (Exception e) {
                MyException.capturarException(e);
            }
        }
    }

    /**
     * Takes the order from the checkbox tag, adds it when ticked and removes it when unticked, so
     * it only tracks user clicks.
     */
    private void adicionarOuRemoverObjDaExportacao(CheckBox cb) {
        JSONObject pedido = (JSONObject) cb.getTag();
        if (cb.isChecked()) {
            listaParaExportar.add(pedido);
        } else {
            listaParaExportar.remove(pedido);
        }
    }
}
