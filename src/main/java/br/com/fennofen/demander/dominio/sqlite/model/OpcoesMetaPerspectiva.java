/*
 * Models a perspective goal option with start and end dates, and orders lists of options so that
 * those of the current period come first. aplicaBuscaMesAtual splits the list into two groups:
 * entries whose end date falls in the current month (on the first day of a month, also the
 * previous month), and all others. It passes the first group through avaliaTendenciasNoMes, which
 * moves entries whose day range covers today to the front, then appends the others.
 * getDescricaoExibicaoSpinner builds a display label from the dates, and getMetaPerspectiva loads
 * the linked goal lazily by codPerspectiva.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaPerspectivaDAO;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OpcoesMetaPerspectiva extends IdObject {

    private static final long        serialVersionUID          = 1L;

    public int idPerspectiva;
    public String descricao;
    public String codPerspectiva;
    public Date dataInicio;
    public Date dataFim;
    public MetaPerspectiva metaPerspectiva = MetaPerspectivaDAO.getInstance().FindOneByCodigo(codPerspectiva);
    public List<OpcoesMetaPerspectiva> listaMetaPerspectiva;
    public boolean loadedMetaPerspectiva = false;

    public OpcoesMetaPerspectiva(){
        super();
        loadedMetaPerspectiva = true;
    }

    /**
     * Nothing is dropped: the result holds every input entry, only reordered, and each group keeps
     * its input order. An empty input returns null, not an empty list.
     */
    public static List<OpcoesMetaPerspectiva> aplicaBuscaMesAtual(List<OpcoesMetaPerspectiva> opcoesMetaPerspectivas) {
        if (opcoesMetaPerspectivas.isEmpty()) {
            return null;
        }

        List<OpcoesMetaPerspectiva> opcoesMetaPerspectivasNoMesSelecionado = new ArrayList<>();
        List<OpcoesMetaPerspectiva> opcoesMetaPerspectivasFiltradas = new ArrayList<>();
        boolean primeiroDiaDoMes = false;
        boolean virouAno = false;

        // On the first day of January (month 0) the previous month is December of last year, which
        // virouAno handles because getMonth() - 1 would give -1.
        if (Data.isPrimeiroDiaDoMes(Data.Hoje())) {
            primeiroDiaDoMes = true;
            if (Data.Hoje().getMonth() == 0) {
                virouAno = true;
            }
        }

        for (OpcoesMetaPerspectiva opcoesMetaPerspectivaAtual : opcoesMetaPerspectivas) {
            // Each entry lands in exactly one group; on the first day of a month, both last
            // month's and this month's entries join the current-period group.
            if (virouAno && opcoesMetaPerspectivaAtual.getDataFim().getYear() == Data.Hoje().getYear() - 1
                    && opcoesMetaPerspectivaAtual.getDataFim().getMonth() == 11) {
                opcoesMetaPerspectivasNoMesSelecionado.add(opcoesMetaPerspectivaAtual);

            } else if (primeiroDiaDoMes
                    && opcoesMetaPerspectivaAtual.getDataFim().getYear() == Data.Hoje().getYear()
                    && opcoesMetaPerspectivaAtual.getDataFim().getMonth() == Data.Hoje().getMonth() - 1) {
                opcoesMetaPerspectivasNoMesSelecionado.add(opcoesMetaPerspectivaAtual);

            } else if (opcoesMetaPerspectivaAtual.getDataFim().getYear() == Data.Hoje().getYear()
                    && opcoesMetaPerspectivaAtual.getDataFim().getMonth() == Data.Hoje().getMonth()) {
                opcoesMetaPerspectivasNoMesSelecionado.add(opcoesMetaPerspectivaAtual);

            } else {
                opcoesMetaPerspectivasFiltradas.add(opcoesMetaPerspectivaAtual);
            }
        }

        opcoesMetaPerspectivasNoMesSelecionado = avaliaTendenciasNoMes(opcoesMetaPerspectivasNoMesSelecionado);

        for (OpcoesMetaPerspectiva opcoesMetaPerspectivaFiltrada : opcoesMetaPerspectivasFiltradas) {
            opcoesMetaPerspectivasNoMesSelecionado.add(opcoesMetaPerspectivaFiltrada);
        }

        return opcoesMetaPerspectivasNoMesSelecionado;
    }

    /**
     * Compares only day-of-month numbers, not month or year, so it relies on the caller having
     * kept only entries of the chosen period. For example, with today on day 15, an entry from day
     * 10 to day 20 goes first (15 is neither below 9 nor above 21), while one from day 17 to day
     * 25 goes last (15 is below 16).
     */
    public static List<OpcoesMetaPerspectiva> avaliaTendenciasNoMes(
            List<OpcoesMetaPerspectiva> opcoesMetaPerspectivas) {

        if (opcoesMetaPerspectivas.size() == 0) {
            return opcoesMetaPerspectivas;
        }

        List<OpcoesMetaPerspectiva> opcoesMetaPerspectivasQueDeveriaConstar = new ArrayList<>();
        List<OpcoesMetaPerspectiva> opcoesMetaPerspectivasQueNaoDeveriaConstar = new ArrayList<>();

        Calendar calendarSistema = Calendar.getInstance();
        calendarSistema.setTime(Data.Hoje());

        Calendar calendarDataInicioMeta = Calendar.getInstance();
        Calendar calendarDataFimMeta = Calendar.getInstance();


        for (OpcoesMetaPerspectiva opcoesMetaPerspectivaAtual : opcoesMetaPerspectivas) {
            calendarDataInicioMeta.setTime(opcoesMetaPerspectivaAtual.getDataInicio());
            calendarDataFimMeta.setTime(opcoesMetaPerspectivaAtual.getDataFim());

            // compara o dia do mes com margem de um dia em cada extremo
            if(calendarSistema.get(Calendar.DAY_OF_MONTH) < (calendarDataInicioMeta.get(Calendar.DAY_OF_MONTH) - 1)){
                opcoesMetaPerspectivasQueNaoDeveriaConstar.add(opcoesMetaPerspectivaAtual);
            }else if(calendarSistema.get(Calendar.DAY_OF_MONTH) > (calendarDataFimMeta.get(Calendar.DAY_OF_MONTH)+1)){
                opcoesMetaPerspectivasQueNaoDeveriaConstar.add(opcoesMetaPerspectivaAtual);
            }else{
                opcoesMetaPerspectivasQueDeveriaConstar.add(opcoesMetaPerspectivaAtual);
            }
        }

        // Entries outside their range follow the matches, so the result is the same size as the
        // input; an empty input comes back as the same list instance.
        for (OpcoesMetaPerspectiva opcoesMetaPerspectivaAtual : opcoesMetaPerspectivasQueNaoDeveriaConstar) {
            opcoesMetaPerspectivasQueDeveriaConstar.add(opcoesMetaPerspectivaAtual);
        }

        return opcoesMetaPerspectivasQueDeveriaConstar;
    }

    public List<OpcoesMetaPerspectiva> getListaMetaPerspectiva() {
        return listaMetaPerspectiva;
    }

    /**
     * Looks up the goal on the first call and caches it; a null result is not cached, so the
     * lookup repeats on later calls.
     */
    public MetaPerspectiva getMetaPerspectiva() {
        if (metaPerspectiva == null) {
            metaPerspectiva = MetaPerspectivaDAO.getInstance().FindOneByCodigo(codPerspectiva);
        }
        return metaPerspectiva;
    }

    public int getIdPerspectiva() {
        return idPerspectiva;
    }

    public void setIdPerspectiva(int idPerspectiva) {
        this.idPerspectiva = idPerspectiva;
    }

    private String getDescricao() {
        return descricao;
    }

    /**
     * A range within one month and year shows the month name and year; a full year shows the
     * upper-cased ano resource, a dash and the start year; anything else shows both dates joined
     * by the ate resource.
     */
    public String getDescricaoExibicaoSpinner() {
        String data;
        if (Data.saoDatasInicioEFimDoMesmoMesEAno(getDataInicio(), getDataFim())) {
            data = obterNomeMes(getDataInicio());
        } else if (Data.isAnoCompleto(getDataInicio(), getDataFim())) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(getDataInicio());
            data = String.format("%s - %s", RString.obterToUpper(R.string.ano), calendar.get(Calendar.YEAR));
        } else {
            data = Data.DateToStr(getDataInicio()) +
                    String.format(" %s ",RString.obter(R.string.ate)) +
                    Data.DateToStr(getDataFim());
        }

        return String.format("%s", data);
    }

    /**
     * Date.getMonth is 0-based, so a March date indexes 2, MARÇO, followed by a slash and the year
     * formatted with yyyy.
     */
    private String obterNomeMes(Date data) {
        String[] strMeses = {"JANEIRO","FEVEREIRO","MARÇO","ABRIL","MAIO","JUNHO","JULHO","AGOSTO","SETEMBRO","OUTUBRO","NOVEMBRO","DEZEMBRO"};
        int nMes = data.getMonth();
        String nomeMes = strMeses[nMes] + "/" + Data.FormatDate("yyyy", data);
        return nomeMes;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public String getCodPerspectiva() {
        return codPerspectiva;
    }

    public void setCodPerspectiva(String codPerspectiva) {
        this.codPerspectiva = codPerspectiva;
    }
}
