/*
 * Builds the seller's statistics once, synchronously, in onCreate. montarGraficos adds a line
 * chart whose data GraficoLinha fetches through the lambda given to it. It then walks two cursors
 * from PedidoDAO and turns each row into a row_padrao view through adicionarLinha. The screen
 * keeps no state beyond its views.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyActivity;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaValorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.graficos.GraficoLinha;
import br.com.fennofen.framework.util.Data;

/**
 * The seller's charts: the month's goal against what was billed, per working day (GraficoLinha),
 * then the orders per day and the five customers who bought most (PedidoDAO).
 */
public class actGraficos extends MyActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.graficos);
            inflarCabecalho();
            MapearCampos();
            findViewById(R.id.btnFechar).setOnClickListener(this);
            montarGraficos();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void montarGraficos() {
        GraficoLinha metaFaturado = new GraficoLinha();
        // The lambda filters by the seller from Util.obterVendedorParaFiltros and by today's date,
        // so the chart covers the current month.
        metaFaturado.setContext(this).setTitulo(getString(R.string.grafico_meta_faturado))
                .setCriteriaDadosChartCustom(() -> MetaValorDAO.getInstance().listarMetaDiariaEFaturadoDoMes(Util.obterVendedorParaFiltros(), Data.Hoje()));
        ((LinearLayout) findViewById(R.id.llGraficoMetaFaturado)).addView(metaFaturado.obterChart(),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout pedidosPorDia = findViewById(R.id.llPedidosPorDia);
        Cursor dias = PedidoDAO.getInstance().listarQtdePedidosSeteDias();
        // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks a column, and
        // onCreate's catch shows it as an alert.
        while (dias.moveToNext())
            adicionarLinha(pedidosPorDia, dias.getString(dias.getColumnIndexOrThrow("data")),
                    dias.getString(dias.getColumnIndexOrThrow("quantidade")));
        dias.close();

        LinearLayout maioresClientes = findViewById(R.id.llMaioresClientes);
        Cursor clientes = PedidoDAO.getInstance().listarTopCincoMaiorCliente();
        // The code column shows codCliente; the description joins the name, " - " and the total in
        // the company's currency format.
        while (clientes.moveToNext())
            adicionarLinha(maioresClientes, clientes.getString(clientes.getColumnIndexOrThrow("codCliente")),
                    clientes.getString(clientes.getColumnIndexOrThrow("nomeFantasia")) + " - "
                            + Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(clientes.getDouble(clientes.getColumnIndexOrThrow("valorTotal"))));
        clientes.close();
    }

    private void adicionarLinha(LinearLayout linhas, String codigo, String descricao) {
        // Inflating against the parent without attaching gives the row the LinearLayout's layout
        // params; addView then attaches it.
        View linha = LayoutInflater.from(this).inflate(R.layout.row_padrao, linhas, false);
        MyBaseAdapter.preencherTextView(linha, R.id.tvCodigo, codigo);
        MyBaseAdapter.preencherTextView(linha, R.id.tvDescricao, descricao);
        linhas.addView(linha);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener.
        if (v.getId() == R.id.btnFechar)
            finish();
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.inicio_graficos);
    }

    /**
     * Empty: the charts are not rebuilt after a synchronization.
     */
    @Override
    protected void AtualizarTelaAposSincronizacao() {
    }
}
