package br.com.fennofen.demander.infraestrutura.util.graficos;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Base of the app's charts: a subclass loads its data (T) from the criteria, builds the chart
 * view from it and names it.
 */
public abstract class TipoChartCustom<T> {

    /**
     * Supplies the records a chart plots.
     */
    public interface CriteriaDadosChartCustom {
        List<Object> obterDados();
    }

    protected Context context;
    protected String titulo;
    protected CriteriaDadosChartCustom criteriaDadosChartCustom;
    protected T dados;
    protected String[] labelEixoX;
    protected View chartView;

    public abstract void carregarDados();

    protected abstract void construirChart();

    public abstract String obterTitulo();
}
