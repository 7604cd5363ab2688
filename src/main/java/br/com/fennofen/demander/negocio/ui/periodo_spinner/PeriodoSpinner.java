/*
 * Spinner of date-period choices that turns the selected PeriodoData into a concrete start and end
 * date. Callers set the list, the custom-date layout and boxes, the start position, a callback and
 * an optional preference key through chained setters, then call inicializar. inicializar builds
 * the adapter, picks the first item and installs a listener that shows the custom-date fields only
 * for Personalizado, then runs the callback. obterSelecionado works out the range from the current
 * date with a Calendar, writes it into the selected PeriodoData and saves its description when a
 * preference key is set.
 */
package br.com.fennofen.demander.negocio.ui.periodo_spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.ui.MySpinner;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.util.Data;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PeriodoSpinner extends MySpinner {
    /**
     * These descriptions are compared with equals against PeriodoData descriptions and used as
     * switch cases, getLabelResource keys and stored preference values. A saved value with old
     * text would no longer match and would fall back to position 0.
     */
    public static final String HOJE = "Hoje";
    public static final String AMANHA = "AmanhÃ£";
    public static final String ONTEM = "Ontem";
    public static final String ULTIMOS_7_DIAS = "\u00c3\u009altimos 7 dias";
    public static final String PROXIMOS_7_DIAS = "PrÃ³ximos 7 dias";
    public static final String PROXIMOS_30_DIAS = "PrÃ³ximos 30 dias";
    public static final String ULTIMOS_30_DIAS = "\u00c3\u009altimos 30 dias";
    public static final String ESTE_MES = "Este mÃªs";
    public static final String MES_PASSADO = "MÃªs passado";
    public static final String ESTE_ANO = "Este ano";
    public static final String ANO_PASSADO =  "Ano passado";
    public static final String PERSONALIZADO =  "Personalizado";
    public static final String SEM_FILTRO_POR_DATA =  "Sem filtro por data";

    private Context context;
    /**
     * Shown only while Personalizado is selected; it must be set before the first selection event,
     * because the listener uses it without a null check.
     */
    private LinearLayout llCamposDataPesonalizada;
    private List<PeriodoData> lista;
    private MyDateBox edtDataInicial;
    private MyDateBox edtDataFinal;
    /**
     * Used only when no preference key is set, and only when it is below the list size; otherwise
     * position 0 is selected.
     */
    private int posicaoinicial = 0;
    private Runnable aoSelecionar;
    private Preferences.Config preferenceFiltroLembrado;

    public PeriodoSpinner(Context context) {
        super(context);
        this.context = context;
    }

    public PeriodoSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PeriodoSpinner setContext(Context context) {
        this.context = context;
        return this;
    }

    public PeriodoSpinner setLlCamposDataPesonalizada(LinearLayout llCamposDataPesonalizada) {
        this.llCamposDataPesonalizada = llCamposDataPesonalizada;
        return this;
    }

    public PeriodoSpinner setPreferenceFiltroLembrado(Preferences.Config preferenceFiltroLembrado) {
        this.preferenceFiltroLembrado = preferenceFiltroLembrado;
        return this;
    }

    public PeriodoSpinner setListaPeriodos(List<PeriodoData> lista) {
        this.lista = lista;
        return this;
    }

    public PeriodoSpinner setEdtDataBoxes(MyDateBox edtDataInicial, MyDateBox edtDataFinal) {
        this.edtDataInicial = edtDataInicial;
        this.edtDataFinal = edtDataFinal;
        return this;
    }

    public PeriodoSpinner setPosicaoinicial(int posicaoinicial) {
        this.posicaoinicial = posicaoinicial;
        return this;
    }

    public PeriodoSpinner setExecutarAoSelecionar(Runnable executarAoSelecionar) {
        this.aoSelecionar = executarAoSelecionar;
        return this;
    }

    public void inicializar() {

        PeriodoSpinnerAdapter adapter = new PeriodoSpinnerAdapter(this.context, android.R.layout.simple_spinner_item, lista);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(adapter);

        if (preferenceFiltroLembrado != null)
        {
            setarPeriodoPorDescricao(Preferences.getPreference(preferenceFiltroLembrado, ""));
        } else if (posicaoinicial < lista.size()) {
            this.setSelection(posicaoinicial);
        } else {
            this.setSelection(0);
        }

        this.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                if (((PeriodoData) getSelectedItem()).getDescricao().equals(PERSONALIZADO)) {
                    llCamposDataPesonalizada.setVisibility(View.VISIBLE);
                } else{
                    llCamposDataPesonalizada.setVisibility(View.GONE);
                }

                // Optional callback, run on each selection after the layout's visibility is
                // updated.
                if (aoSelecionar != null){
                    aoSelecionar.run();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }




    public PeriodoData obterSelecionado()
    {
        PeriodoData periodoData = (PeriodoData) this.getSelectedItem();

        // Both ends start as Data.Hoje(). A case that sets only one end keeps the other at that
        // value: PROXIMOS_7_DIAS runs from Data.Hoje() to seven days later. A description that no
        // case matches gets Data.Hoje() for both ends.
        Date dataInicial = Data.Hoje();
        Date dataFinal = Data.Hoje();
        Calendar cal = Calendar.getInstance();

        switch (periodoData.getDescricao()) {
            case HOJE:
                // HOJE, AMANHA and ONTEM keep the Calendar's current time of day on both ends;
                // PeriodoData's string methods add the day bounds later.
                dataInicial = cal.getTime();
                dataFinal = cal.getTime();
                break;
            case AMANHA:
                cal.add(Calendar.DAY_OF_MONTH, 1);
                dataInicial = cal.getTime();
                dataFinal = cal.getTime();
                break;
            case ONTEM:
                cal.add(Calendar.DAY_OF_MONTH, -1);
                dataInicial = cal.getTime();
                dataFinal = cal.getTime();
                break;
            case ULTIMOS_7_DIAS:
                // The end is now and the start is seven days earlier, so on the 15th the range
                // runs from the 8th to the 15th.
                dataFinal = cal.getTime();
                cal.add(Calendar.DAY_OF_MONTH, -7);
                dataInicial = cal.getTime();
                break;
            case PROXIMOS_7_DIAS:
                cal.setTime(Data.Hoje());
                cal.add(Calendar.DAY_OF_MONTH, +7);
                dataFinal = cal.getTime();
                break;
            case ULTIMOS_30_DIAS:
                cal.setTime(Data.Hoje());
                cal.add(Calendar.DAY_OF_MONTH, -30);
                dataInicial = cal.getTime();
                break;
            case PROXIMOS_30_DIAS:
                cal.setTime(Data.Hoje());
                cal.add(Calendar.DAY_OF_MONTH, +30);
                dataFinal = cal.getTime();
                break;
            case ESTE_MES:
                // Moves to next month, then to its first day, then back one day to reach the last
                // day of the current month. From the 31st of January, adding a month clamps into
                // February, day 1 gives the 1st of February, and minus one day gives the 31st of
                // January. Setting day 1 afterwards gives the first of the current month.
                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.DAY_OF_MONTH,-1);
                dataFinal = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH,1);
                dataInicial = cal.getTime();
                break;
            case MES_PASSADO:
                // Day 1 of this month minus one day is the last day of the previous month; setting
                // day 1 then gives that month's first day. In a March of a leap year this gives
                // the 1st to the 29th of February.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.DAY_OF_MONTH,-1);
                dataFinal = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH,1);
                dataInicial = cal.getTime();
                break;
            case ESTE_ANO:
                // Jumps to the 31st of December of the current year; setting day 1 and then month
                // 0 moves from the 1st of December to the 1st of January.
                cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31);
                dataFinal = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, 0);
                dataInicial = cal.getTime();
                break;
            case ANO_PASSADO:
                int anoAtual = cal.get(Calendar.YEAR);
                // The start is the 1st of January of the previous year; the end is the 1st of
                // January of this year minus one day, which is the 31st of December of the
                // previous year.
                cal.set(anoAtual - 1, 0, 1);
                dataInicial = cal.getTime();
                cal.set(anoAtual , 0, 1);
                cal.add(Calendar.DAY_OF_MONTH,-1);
                dataFinal = cal.getTime();
                break;
            case SEM_FILTRO_POR_DATA:
                // Keeps today's month and day but moves the year far into the past and then far
                // into the future, so the range covers every date between those years.
                cal.set(Calendar.YEAR, 1950);
                dataInicial = cal.getTime();
                cal.set(Calendar.YEAR, 2120);
                dataFinal = cal.getTime();
                break;
            case PERSONALIZADO:
                // Reads the two custom date boxes, which must have been set through
                // setEdtDataBoxes.
                dataInicial = edtDataInicial.getData();
                dataFinal = edtDataFinal.getData();
                break;
        }

        // The selected list entry itself is changed, so its dates stay until the next call works
        // them out again.
        periodoData.setDataInicial(dataInicial);
        periodoData.setDataFinal(dataFinal);

        // Reading the selection is what saves it, so a choice is remembered only once
        // obterSelecionado runs.
        if (preferenceFiltroLembrado != null) {
            Preferences.SavePreference(preferenceFiltroLembrado,periodoData.getDescricao());
        }

        return periodoData;
    }

    public void setarPeriodoPorDescricao(String descricao) {
        // Position 0 is selected when no description matches; with duplicate descriptions the last
        // match wins.
        int posicaoARetonar = 0;
        for (int i = 0; i < lista.size(); i++) {
            PeriodoData periodoData = (PeriodoData) lista.get(i);
            if (descricao.equals(periodoData.getDescricao())) {
                posicaoARetonar=i;
            }
        }
        setSelection(posicaoARetonar);
    }


    /**
     * Maps each constant to its string resource; -1 marks an unknown description, which
     * PeriodoData.getLabel then shows as raw text.
     */
    public static int getLabelResource(String descricao) {
        if (HOJE.equals(descricao)) return R.string.periodo_hoje;
        if (AMANHA.equals(descricao)) return R.string.periodo_amanha;
        if (ONTEM.equals(descricao)) return R.string.periodo_ontem;
        if (PROXIMOS_7_DIAS.equals(descricao)) return R.string.periodo_proximos_7_dias;
        if (ULTIMOS_7_DIAS.equals(descricao)) return R.string.periodo_ultimos_7_dias;
        if (PROXIMOS_30_DIAS.equals(descricao)) return R.string.periodo_proximos_30_dias;
        if (ULTIMOS_30_DIAS.equals(descricao)) return R.string.periodo_ultimos_30_dias;
        if (ESTE_MES.equals(descricao)) return R.string.periodo_este_mes;
        if (MES_PASSADO.equals(descricao)) return R.string.periodo_mes_passado;
        if (ESTE_ANO.equals(descricao)) return R.string.periodo_este_ano;
        if (ANO_PASSADO.equals(descricao)) return R.string.periodo_ano_passado;
        if (SEM_FILTRO_POR_DATA.equals(descricao)) return R.string.periodo_sem_filtro_por_data;
        if (PERSONALIZADO.equals(descricao)) return R.string.periodo_personalizado;

        return -1;
    }


}
