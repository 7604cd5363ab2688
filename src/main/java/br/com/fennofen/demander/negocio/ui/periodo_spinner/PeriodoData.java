/*
 * Holds one period choice: a description that PeriodoSpinner compares against its constants, plus
 * start and end dates that PeriodoSpinner.obterSelecionado fills in. The dates are available raw,
 * as SQLite strings bounded to whole days, and inside a localized display text.
 */
package br.com.fennofen.demander.negocio.ui.periodo_spinner;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.framework.util.Data;

import java.util.Date;

public class PeriodoData {

    private String descricao;
    private Date dataInicial;
    private Date dataFinal;

    public PeriodoData(String descricao){
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    /**
     * Pads the start date to the first second of its day, and obterDataFinalFimDoDia pads the end
     * date to the last second, so a range from today to today covers the whole day.
     */
    public String obterDataInicialInicioDoDia() {
        return Data.DateToSqlLite(dataInicial) + " 00:00:00";
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public String obterDataFinalFimDoDia() {
        return Data.DateToSqlLite(dataFinal) + " 23:59:59";
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    /**
     * Uses the string resource mapped to the description, or the description itself when
     * getLabelResource returns -1.
     */
    public String  getLabel(Context context){
        int label = PeriodoSpinner.getLabelResource(descricao);
        if (label != -1){
            return context.getString(label);
        }

        return this.descricao;
    }

    public String getDescricaoExibicaoPeriodo(Context context){

        String texto = getLabel(context);

        // Personalizado shows both dates inside periodo_de_ate, so its dates must already be set.
        // Hoje and Ontem wrap their label in periodo_de, and every other description shows only
        // the label.
        if (getDescricao().equals(PeriodoSpinner.PERSONALIZADO)) {
            return String.format(context.getString(R.string.periodo_de_ate)
                    , Data.DateToStr(this.getDataInicial())
                    , Data.DateToStr(this.getDataFinal()));

        } else if (getDescricao().equals(PeriodoSpinner.SEM_FILTRO_POR_DATA)) {
            // sem filtro: exibe apenas o rótulo

        }else if (getDescricao().equals(PeriodoSpinner.HOJE)) {
            texto = String.format(context.getString(R.string.periodo_de), texto);

        }
        else if (getDescricao().equals(PeriodoSpinner.ONTEM)) {
            texto = String.format(context.getString(R.string.periodo_de), texto);

        }



        return texto;

    }
}
