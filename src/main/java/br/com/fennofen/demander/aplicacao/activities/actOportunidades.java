/*
 * Lists sales opportunities and reruns the search whenever the text, city or neighbourhood filter
 * changes. The city and neighbourhood buttons open picker screens through startActivityForResult.
 * onActivityResult stores the picked values in codCidade and bairro, updates the button labels and
 * calls Pesquisar. The neighbourhood picker is given the city code, so its button stays disabled
 * until a city is picked and is disabled again when the filter is cleared. PesquisaTask sends the
 * typed text, a fixed ordering and both location values to OportunidadeDAO in the background, then
 * shows the inherited lista through OportunidadeAdapter.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.OportunidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Oportunidade;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.util.Data;

import java.util.List;

/**
 * Sales opportunities: the selected seller's clients whose buying pattern says they are due to buy
 * again, longest without buying first, with their last purchase and averages. They can be narrowed
 * by name or code, by a city that has opportunities and by its neighbourhood. The title comes in
 * the "tituloTela" extra.
 */
public class actOportunidades extends actPesquisaPadrao<Oportunidade> {

    /**
     * Request codes tell onActivityResult which picker answered, so the two must stay distinct.
     */
    private static final int REQUEST_CIDADE = 1;
    private static final int REQUEST_BAIRRO = 2;

    private MyButton btnDescCidade;
    private MyButton btnDescBairro;
    /**
     * Both start empty and limparLocal resets them to empty. Each search passes them to the DAO as
     * they stand.
     */
    private String codCidade = "";
    private String bairro = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.oportunidades);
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
        btnDescCidade = findViewById(R.id.btnDescCidade);
        btnDescBairro = findViewById(R.id.btnDescBairro);
        btnDescCidade.setOnClickListener(this);
        btnDescBairro.setOnClickListener(this);
        // Disabled at start because the neighbourhood picker is opened with codCidade, which is
        // still empty here; onActivityResult enables it after a city is picked.
        btnDescBairro.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDescCidade) {
            Intent intent = new Intent(getApplicationContext(), actListagemCidades.class);
            // Asks the city list to offer only cities that have opportunities.
            intent.putExtra("listarCidadesComOportunidades", true);
            startActivityForResult(intent, REQUEST_CIDADE);
        } else if (v.getId() == R.id.btnDescBairro) {
            Intent intent = new Intent(getApplicationContext(), actListagemBairros.class);
            // The chosen city's code travels in the CIDADE extra.
            intent.putExtra("CIDADE", codCidade);
            startActivityForResult(intent, REQUEST_BAIRRO);
        } else if (v.getId() == R.id.btnLimparFiltro) {
            // Clearing also drops the city and neighbourhood.
            limparLocal();
            // limparLocal runs before super.onClick, so whatever the base class does next already
            // sees the empty city and neighbourhood.
            super.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    private void limparLocal() {
        codCidade = "";
        bairro = "";
        btnDescCidade.setText(R.string.Cidade);
        btnDescBairro.setText(R.string.bairro_oportunidade);
        btnDescBairro.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the filters and labels unchanged and starts no search.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CIDADE) {
            // The city is kept by its code, while the button shows its description.
            codCidade = data.getStringExtra("codigo");
            btnDescCidade.setText(data.getStringExtra("descricao"));
            // A neighbourhood belongs to one city.
            bairro = "";
            btnDescBairro.setText(R.string.bairro_oportunidade);
            btnDescBairro.setEnabled(true);
            Pesquisar();
        } else if (requestCode == REQUEST_BAIRRO) {
            // Unlike the city, the neighbourhood is kept and filtered by its description, which
            // also becomes the button label.
            bairro = data.getStringExtra("descricao");
            btnDescBairro.setText(bairro);
            Pesquisar();
        }
    }

    @Override
    protected void Pesquisar() {
        try {
            // Each filter change starts a fresh task. The task has no parameters: the filter
            // values are read from the fields and from codCidade and bairro.
            new PesquisaTask().execute();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<Void, Void, List<Oportunidade>> {
        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<Oportunidade> doInBackground(Void... params) {
            try {
                // Ordered by days since the last purchase, descending. For example, a client 40
                // days without buying is listed before one at 10 days.
                lista = OportunidadeDAO.getInstance().obterOportunidades(
                        ValidadorDeCampoPesquisa.validarConteudo(edtDescricao),
                        "OP.intervaloUltimaCompra DESC",
                        codCidade, bairro);
            } catch (Exception e) {
                ExibirRunableException(e);
            }
            // On failure the error is reported, and the previous lista is returned and shown
            // again.
            return lista;
        }

        @Override
        protected void onPostExecute(List<Oportunidade> result) {
            OnPesquisaPostExecute();
            setListAdapter(new OportunidadeAdapter(actOportunidades.this, lista));
        }
    }

    class OportunidadeAdapter extends MyBaseAdapter<Oportunidade> {

        OportunidadeAdapter(Context context, List<Oportunidade> lista) {
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_oportunidade;
        }

        @Override
        protected void montarViewRegistro() {
            Cliente cliente = obj.getCliente();
            // An opportunity without a client leaves the name and code views unfilled, but its
            // purchase lines are still written.
            if (cliente != null) {
                preencherTextView(view, R.id.tvNomeFantasia, cliente.getNomeFantasia());
                preencherTextView(view, R.id.tvCodigoRazao, cliente.getCodigoERazaoSocial());
            }
            // The last-purchase line gets the date, the days since it, and the last order value
            // formatted with the company's decimal places.
            preencherTextView(view, R.id.tvUltimaCompra, getString(R.string.ultima_compra_x_ha_x_dias_valor_x,
                    Data.DateToStr(obj.getDataUltimaCompra()),
                    obj.getIntervaloUltimaCompra(),
                    Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(obj.getValorUltimoPedido())));
            // The average interval goes through the quantity formatter and the average value
            // through the company's currency formatter.
            preencherTextView(view, R.id.tvMediasCompra, getString(R.string.compra_em_media_a_cada_x_dias_valor_medio_x,
                    Formatacao.formatarQuantidade(obj.getIntervaloMedio()),
                    Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(obj.getValorMedio())));
        }
    }

    @Override
    protected String getTituloTela() {
        String titulo = getIntent().getStringExtra("tituloTela");
        // A missing or empty tituloTela extra falls back to the default opportunities title.
        return Util.isEmpty(titulo) ? getString(R.string.oportunidades_de_venda) : titulo;
    }

    @Override
    protected int GetIDConfigTipoLista() {
        // The screen offers no list-type choice: the three list-type hooks return 0 and the action
        // menu is null.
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
