/*
 * Decides at startup whether to show the NPS survey dialog. It shows it only after at least one
 * synchronization, only when an AvaliacaoNPS record exists, and only if the record was last shown
 * more than three hours ago. Any exception is captured and reported instead of reaching the
 * caller.
 */
package br.com.fennofen.demander.negocio.avaliacao_nps;

import android.content.Context;

import br.com.fennofen.demander.dominio.realm.model.AvaliacaoNPS;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.framework.util.Data;

public class AvaliacaoNPSController
{
    private Context context;

    public AvaliacaoNPSController setContext(Context context)
    {
        this.context=context;
        return this;
    }

    public void inicializar()
    {
        try
        {
            boolean jaSincronizou=Preferences.getPreferenceAsBoolean(Preferences.Config.JaSincronizou);
            if(!jaSincronizou)
                return;

            AvaliacaoNPS avaliacaoNPS = AvaliacaoNPS.obterAvaliacao();
            if(avaliacaoNPS==null)
                return;

            boolean ahMuitoTempoQueNaoExibe=true;
            // A null difference leaves the flag true, so the dialog is shown. Because the
            // comparison is strict, a difference exactly equal to the three-hour constant does not
            // qualify.
            Integer diferencaDeTempoEmMinutos=DataUtils.diferencaEmMinutos(avaliacaoNPS.getDataUltimaExibicao(), Data.Agora());
            if(diferencaDeTempoEmMinutos!=null)
                ahMuitoTempoQueNaoExibe=diferencaDeTempoEmMinutos>DataUtils.TRES_HORAS_EM_MINUTOS;

            if(!ahMuitoTempoQueNaoExibe)
                return;

            new AvaliacaoNPSDialog().setContext(context)
                    .setAvaliacaoNPS(avaliacaoNPS)
                    .executar();
        }
        catch(Exception e)
        {
            MyException.capturarException(e);
        }
    }
}
