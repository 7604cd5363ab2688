/*
 * Builds a one-month MPAndroidChart line chart of cumulative daily target (red) against cumulative
 * billed value (blue), with one X point per weekday. carregarDados reads MetaValoParaGrafico
 * records from criteriaDadosChartCustom, walks the calendar from the first day of the first
 * record's month and fills dados and labelEixoX. construirChart then builds the LineChart from
 * those fields, so carregarDados has to run first. The formatter turns an X index back into its
 * day label.
 */
package br.com.fennofen.demander.infraestrutura.util.graficos;

import android.graphics.Color;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.util.Data;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GraficoLinha extends TipoChartCustom<LineData> {

    /**
     * Looks up the X value in labelEixoX by index; an index outside the array, or an array not yet
     * filled, gives an empty label.
     */
    IAxisValueFormatter formatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            try {
                return labelEixoX[(int) value];
            } catch (Exception e) {
                return "";
            }
        }
    };

    @Override
    public void carregarDados() {
        List<Object> listaDeDados = criteriaDadosChartCustom.obterDados();

        // Returns with dados untouched when there is nothing to plot.
        if (listaDeDados == null || listaDeDados.isEmpty()) {
            return;
        }

        dados = new LineData();
        List<Entry> listaMeta = new ArrayList<>();
        List<Entry> listaFaturado = new ArrayList<>();
        // x walks the records, dia counts weekday points against qtdDiasUteis, and indice is both
        // the X position and the label slot; dia and indice rise together, so indice stays inside
        // labelEixoX.
        int x = 0;
        int qtdDiasUteis;
        int dia = 1;
        int indice= 0;
        float valorFaturado = 0f;
        float valorAcumulado = 0f;

        String metaDiaria;
        // The month comes from the first record's date; for example, a record dated the 17th
        // starts the walk on the 1st of that month.
        Date dataMetaDiaria = Data.StrSqlLiteToDate(((MetaValoParaGrafico) listaDeDados.get(x)).data);
        String totalFaturado;

        Calendar calendarioAtual = Calendar.getInstance();
        calendarioAtual.setTime(dataMetaDiaria);
        calendarioAtual.set(Calendar.DAY_OF_MONTH, 1);
        Date dataAtual = calendarioAtual.getTime();

        qtdDiasUteis = DataUtils.diasUteisDoMesAtual(dataAtual, Data.getUltimoDiaMes(dataAtual));
        labelEixoX = new String[qtdDiasUteis];

        // Each pass advances dataAtual by one calendar day, and the loop ends once qtdDiasUteis
        // weekday points exist.
        while (dia <= qtdDiasUteis) {

            Calendar calendarioDiaAtual = Calendar.getInstance();
            calendarioDiaAtual.setTime(dataAtual);

            MetaValoParaGrafico meta = (MetaValoParaGrafico) listaDeDados.get(x);

            dataMetaDiaria = Data.StrSqlLiteToDate(meta.data);

            metaDiaria = meta.metaDiaria.toString();
            totalFaturado = meta.valorFaturado.toString();

            // A day with its own record adds its billed value even on a weekend, but a weekend
            // adds no point and no target; x then moves to the next record, or stays on the last
            // one once it is reached.
            if (isMesmoDia(dataAtual, dataMetaDiaria)) {

                valorFaturado += Float.parseFloat(totalFaturado);
                if (!isFinalDeSemana(calendarioDiaAtual)) {

                    valorAcumulado += Float.parseFloat(metaDiaria);
                    listaMeta.add(new Entry(indice, valorAcumulado));
                    listaFaturado.add(new Entry(indice, valorFaturado));
                    labelEixoX[indice] = obterNumeralDoDia(dataAtual);
                    dia += 1;
                    indice += 1;
                }

                if (x + 1 != listaDeDados.size()) {
                    x += 1;
                }

                dataAtual = Data.somarDias(dataAtual, 1);
                continue;
            }

            if (isFinalDeSemana(calendarioDiaAtual)) {
                dataAtual = Data.somarDias(dataAtual, 1);
                continue;
            }

            // On a weekday with no matching record, the target of the pending record x (or of the
            // last record, once all are used) is still accumulated; for example, targets of 100 on
            // days 1 and 2 give 100 and 200, and then 300 on day 3.
            valorAcumulado += Float.parseFloat(metaDiaria);
            listaMeta.add(new Entry(indice, valorAcumulado));
            // The billed line is carried forward flat only while today is after the pending
            // record's date and dataAtual is not after today, so it stops at today and is not
            // drawn for future days.
            if (isDataAmaiorQueB(Data.Agora(), dataMetaDiaria) && !isDataAmaiorQueB(dataAtual, Data.Agora()))
                listaFaturado.add(new Entry(indice, valorFaturado));
            labelEixoX[indice] = obterNumeralDoDia(dataAtual);
            dataAtual = Data.somarDias(dataAtual, 1);
            dia += 1;
            indice += 1;
        }

        LineDataSet metaLinha = new LineDataSet(listaMeta, RString.obter(R.string.meta));
        metaLinha.setAxisDependency(YAxis.AxisDependency.LEFT);
        metaLinha.setCircleColor(Color.RED);
        metaLinha.setColor(Color.RED);

        LineDataSet faturadoLinha = new LineDataSet(listaFaturado, RString.obter(R.string.faturado));
        faturadoLinha.setAxisDependency(YAxis.AxisDependency.LEFT);
        faturadoLinha.setCircleColor(Color.BLUE);
        faturadoLinha.setColor(Color.BLUE);

        List<ILineDataSet> dataLista = new ArrayList<>();
        dataLista.add(metaLinha);
        dataLista.add(faturadoLinha);
        dados = new LineData(dataLista);

    }

    private String obterNumeralDoDia(Date dataAtual) {
        // The label is the first two characters of the string that Data.DateTimeToStr gives for
        // this date.
        return Data.DateTimeToStr(dataAtual).substring(0, 2);
    }

    private boolean isFinalDeSemana(Calendar calendarioDiaAtual) {
        return calendarioDiaAtual.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || calendarioDiaAtual.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    private boolean isDataAmenorQueB(Date data1, Date data2) {
        return Data.removerTime(data1).before(Data.removerTime(data2));
    }

    private boolean isDataAmaiorQueB(Date data1, Date data2) {
        return Data.removerTime(data1).after(Data.removerTime(data2));
    }

    /**
     * The dates count as the same day when, with time removed, neither one is after or before the
     * other.
     */
    private boolean isMesmoDia(Date dataSecundaria, Date dataPrimaria) {
        return !(isDataAmaiorQueB(dataSecundaria, dataPrimaria)) && !(isDataAmenorQueB(dataSecundaria, dataPrimaria));
    }

    @Override
    protected void construirChart() {
        LineChart chart = new LineChart(this.context);
        chart.setMinimumHeight(500);
        chart.setData(dados);
        chart.getDescription().setText("");

        XAxis eixoX = chart.getXAxis();
        eixoX.setGranularity(1f); // minimum axis-step (interval) is 1
        eixoX.setDrawGridLines(false);
        eixoX.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Because the granularity is 1, the formatter receives whole indices and each label
        // appears once.
        eixoX.setValueFormatter(formatter);
        eixoX.setTextSize(8);

        eixoX.setLabelRotationAngle(45);

        YAxis right = chart.getAxisRight();
        right.setTextSize(8);
        // Only the left axis shows values, which matches both datasets being bound to the LEFT
        // axis.
        right.setDrawLabels(false);

        chart.invalidate();
        chart.setNoDataText(RString.obter(R.string.nenhum_grafico_disponivel));
        this.chartView = chart;
    }

    @Override
    public String obterTitulo() {
        return this.titulo;
    }

}
