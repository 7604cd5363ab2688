/*
 * Turns a date-filter choice into a start and end date for searches. A filter code, or the
 * localized label of a filter option, selects a case that computes both dates from the current
 * moment with a Calendar. The custom case copies the dates from two date boxes instead, and a
 * third constructor takes the dates directly. The getters then widen the range to whole days: the
 * start moves to midnight and the end to 23:59:59, and the adjusted values are written back into
 * the fields.
 */
package br.com.fennofen.demander.negocio.data;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.util.Data;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class IntervaloDatas {

    /**
     * Per-instance map from localized option label to filter code. It is filled only by the
     * label-based constructor.
     */
    private HashMap<String, Integer> INTERVALO_DATAS = new HashMap<>();
    public static final int FILTRO_HOJE = 0;
    public static final int FILTRO_UTLIMOS_7_DIAS = 1;
    public static final int FILTRO_ESTE_MES = 2;
    public static final int FILTRO_ESTE_ANO = 3;
    public static final int FILTRO_MES_PASSADO = 4;
    public static final int FILTRO_SEM_FILTRO = 5;
    public static final int FILTRO_PERSONALIZADO = 6;
    public static final int FILTRO_ONTEM = 7;
    public static final int FILTRO_ANO_PASSADO = 10;
    public static final int FILTRO_ULTIMOS_30_DIAS = 11;

    public final static int FILTRO_PROXIMOS_7_DIAS = 12;
    public final static int FILTRO_PROXIMOS_30_DIAS = 13;

    private Date dataInicio = null;
    private Date dataFim = null;
    /**
     * Application context, used only to resolve the label strings.
     */
    private Context context = MyApplication.getContext();

    /**
     * Construtor que define data inicio e fim a partir do código do filtro
     */
    public IntervaloDatas(int intervalo, MyDateBox et, MyDateBox ate) {
        // A code that matches no case leaves both dates null, and the getters then return null.
        Setintervalos(intervalo, et, ate);
    }

    public IntervaloDatas(Object intervalo, MyDateBox et, MyDateBox ate) {
        INTERVALO_DATAS.put(context.getString(R.string.Hoje), FILTRO_HOJE);
        INTERVALO_DATAS.put(context.getString(R.string.Este_mes), FILTRO_ESTE_MES);
        INTERVALO_DATAS.put(context.getString(R.string.Este_ano), FILTRO_ESTE_ANO);
        INTERVALO_DATAS.put(context.getString(R.string.Ano_passado), FILTRO_ANO_PASSADO);
        INTERVALO_DATAS.put(context.getString(R.string.Ultimos_7_dias), FILTRO_UTLIMOS_7_DIAS);
        INTERVALO_DATAS.put(context.getString(R.string.Ultimos_30_dias), FILTRO_ULTIMOS_30_DIAS);
        INTERVALO_DATAS.put(context.getString(R.string.Proximos_7_dias), FILTRO_PROXIMOS_7_DIAS);
        INTERVALO_DATAS.put(context.getString(R.string.Proximos_30_dias), FILTRO_PROXIMOS_30_DIAS);
        INTERVALO_DATAS.put(context.getString(R.string.Sem_filtro_por_data), FILTRO_SEM_FILTRO);
        INTERVALO_DATAS.put(context.getString(R.string.Personalizado_informar_datas_manualmente), FILTRO_PERSONALIZADO);
        INTERVALO_DATAS.put(context.getString(R.string.Ontem), FILTRO_ONTEM);
        // The label is looked up through toString, so any object whose text equals one of the
        // resource strings exactly selects that filter.
        Setintervalos(INTERVALO_DATAS.get(intervalo.toString()), et, ate);
    }

    public IntervaloDatas(Date dataInicio, Date dataFim) {
        this.dataInicio = dataInicio;
        this.dataFim = dataFim;
    }

    /**
     * The date boxes are read only for FILTRO_PERSONALIZADO. Every other case works from the
     * current time, which keeps its time of day until a getter normalizes it.
     */
    private void Setintervalos(int inteval, MyDateBox et, MyDateBox ate) {
        Calendar calendar = Calendar.getInstance();
        switch (inteval) {
            case FILTRO_HOJE:
                dataFim = calendar.getTime();
                dataInicio = calendar.getTime();
                break;
            case FILTRO_UTLIMOS_7_DIAS:
                dataFim = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                dataInicio = calendar.getTime();
                break;
            case FILTRO_ESTE_MES:
                // Moving to the next month, then to day 1, then back one day lands on the last day
                // of the current month. In a leap year, on the 15th of February this gives the
                // 29th, and setting day 1 afterwards gives the 1st.
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                dataFim = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                dataInicio = calendar.getTime();
                break;
            case FILTRO_ESTE_ANO:
                // Month index 11 is December, so the end is 31 December. Setting day 1 and month 0
                // then gives 1 January of the same year.
                calendar.set(calendar.get(Calendar.YEAR), 11, 31);
                dataFim = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                dataInicio = calendar.getTime();
                break;
            case FILTRO_MES_PASSADO:
                // Day 1 of the current month minus one day is the last day of the previous month.
                // From the 20th of March this gives the 28th or 29th of February, and the start
                // becomes the 1st of February.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                dataFim = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                dataInicio = calendar.getTime();
                break;
            case FILTRO_SEM_FILTRO:
                // The far bounds of 1950 and 2120, on today's day and month, act as an unbounded
                // range.
                calendar.set(Calendar.YEAR, 1950);
                dataInicio = calendar.getTime();
                calendar.set(Calendar.YEAR, 2120);
                dataFim = calendar.getTime();
                break;
            case FILTRO_ANO_PASSADO:
                int anoAtual = calendar.get(Calendar.YEAR);
                // Month 0 is January. The start is 1 January of last year, and the end is the day
                // before 1 January of this year, i.e. 31 December.
                calendar.set(anoAtual - 1, 0, 1);
                dataInicio = calendar.getTime();
                calendar.set(anoAtual, 0, 1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                dataFim = calendar.getTime();
                break;
            case FILTRO_PERSONALIZADO:
                dataInicio = et.getData();
                dataFim = ate.getData();
                break;
            case FILTRO_ONTEM:
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                dataFim = calendar.getTime();
                dataInicio = calendar.getTime();
                break;

            case FILTRO_ULTIMOS_30_DIAS:
                dataFim = calendar.getTime();
                // A day-of-month below 1 relies on the lenient Calendar rolling back into earlier
                // months. On the 10th, 10 − 30 = −20 resolves to 30 days earlier. getDate is the
                // deprecated Date accessor for the day of the month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getTime().getDate() - 30);
                dataInicio = calendar.getTime();
                break;

            case FILTRO_PROXIMOS_7_DIAS:
                dataInicio = calendar.getTime();
                // Overflow past the month end rolls forward the same way. On the 28th of a 30-day
                // month, 35 becomes the 5th of the next month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getTime().getDate() + 7);
                dataFim = calendar.getTime();
                break;
            case FILTRO_PROXIMOS_30_DIAS:
                dataInicio = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getTime().getDate() + 30);
                dataFim = calendar.getTime();
                break;
        }
    }

    public Date getDataInicio() {
        // Setting AM_PM to AM and HOUR to 0 gives midnight. The normalized value overwrites the
        // field, so later reads of dataInicio see it.
        Calendar calendar = Calendar.getInstance();
        if (dataInicio == null) {
            return dataInicio;
        }
        calendar.setTime(dataInicio);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dataInicio = calendar.getTime();
        return dataInicio;
    }

    public String getDataInicioStr() {
        return Data.DateToStr(this.dataInicio);
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        // HOUR 23 with AM lies outside the 0–11 range of HOUR, and the lenient Calendar resolves
        // it to 23:00 of the same day. Milliseconds keep whatever the stored date carried.
        Calendar calendar = Calendar.getInstance();
        if (dataFim == null) {
            return dataFim;
        }
        calendar.setTime(dataFim);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.HOUR, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        dataFim = calendar.getTime();
        return dataFim;
    }

    public String getDataFimStr() {
        return Data.DateToStr(this.dataFim);
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }
}
