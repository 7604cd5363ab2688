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

    public TipoChartCustom<T> setContext(Context context) {
        this.context = context;
        return this;
    }

    public TipoChartCustom<T> setTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public TipoChartCustom<T> setCriteriaDadosChartCustom(CriteriaDadosChartCustom criteriaDadosChartCustom) {
        this.criteriaDadosChartCustom = criteriaDadosChartCustom;
        return this;
    }

    /**
     * Loads the data and builds the chart's view (with no data, the chart shows its empty text).
     */
    public View obterChart() {
        carregarDados();
        construirChart();
        return chartView;
    }

    public abstract void carregarDados();

    protected abstract void construirChart();

    public abstract String obterTitulo();
}
