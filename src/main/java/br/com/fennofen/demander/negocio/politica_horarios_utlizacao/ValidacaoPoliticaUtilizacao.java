/*
 * Enforces a usage policy read from the logged-in seller's JSON, which can block given operations
 * either outright or by weekday and time window. executar parses the policy through obter. Only
 * when the requested operation is in the policy's blocked list does it run the server-flag check
 * and then the weekday check. Both checks report a block by throwing
 * EBloqueadoPoliticaDeUtilizacao, which carries the policy's message and the operation. The
 * weekday comes from Calendar's 1-based DAY_OF_WEEK, which keys both the day-name map and the
 * display-text switch.
 */
package br.com.fennofen.demander.negocio.politica_horarios_utlizacao;

import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidacaoPoliticaUtilizacao {

    public void executar(BloqueioOperacao operacao) throws Exception {
        PoliticaUtilizacao pp = obter();
        // With no policy JSON for the seller, nothing is blocked.
        if (pp == null) {
            return;
        }
        if (pp.getOperacoesBloqueadas().contains(operacao)) {
            // The server flag is checked first, so a server block is reported even on a day whose
            // hours would allow the operation.
            verificarBlqoueioNoServidor(pp, operacao);
            verificarHorarioBloqueado(pp, operacao);
        }
    }

    private void verificarBlqoueioNoServidor(PoliticaUtilizacao pp, BloqueioOperacao operacao) throws Exception {
        if (pp.getBloqueadoWs()) {
            throw new EBloqueadoPoliticaDeUtilizacao(
                    "Horário bloqueado no servidor.\n",
                    pp.getMensagemBloqueio(),
                    operacao);
        }
    }

    public void verificarHorarioBloqueado(PoliticaUtilizacao pp, BloqueioOperacao operacao) throws Exception {
        // Calendar numbers Sunday as 1 through Saturday as 7, matching the keys of
        // obterMapDiasDaSemana; for example, a Wednesday gives 4 and the key "quarta".
        Integer index = indexDiaDaSemana();
        String diaDaSemana = obterMapDiasDaSemana().get(index);

        DiaDaSemana dd = pp.obterDiaDaSemanaPorDescricao(diaDaSemana);
        // A weekday missing from the parsed policy imposes no restriction.
        if (dd == null) {
            return;
        }

        String diaTexto = obterTextoDiaDaSemana(index);

        // Only the Bloqueado and Definido statuses restrict anything; any other status lets the
        // operation through.
        if (dd.getStatus() == DiaDaSemana.Status.Bloqueado) {
            throw new EBloqueadoPoliticaDeUtilizacao(
                    String.format("%s está bloqueado.\n", diaTexto),
                    pp.getMensagemBloqueio(),
                    operacao
            );
        } else if (dd.getStatus() == DiaDaSemana.Status.Definido) {
            String horaFormatada = Data.TimeToStr(Data.Agora()) + ":00";
            // The ":00" suffix supplies the seconds that Time.valueOf needs in its hh:mm:ss form;
            // the interval bounds below get the same suffix, so all three are compared with
            // seconds at zero.
            Time horaAtual = Time.valueOf(Data.TimeToStr(Data.Agora()) + ":00");

            String msg = "";

            // The header only switches between plural and singular wording; each interval that
            // fails to match is appended below it, so a thrown message lists every allowed range.
            if (dd.getHorarios().size() > 1) {
                msg = String.format("Seu horário %s não está " +
                                "dentro de nenhum dos intervalos liberados " +
                                "para o dia de hoje %s:\n"
                                + "\n", horaFormatada, diaTexto
                        );
            } else {
                msg = String.format("Seu horário %s não está " +
                                "dentro do intervalos liberado " +
                                "para o dia de hoje %s:\n"
                                + "\n", horaFormatada, diaTexto
                        );
            }

            for (Horario h : dd.getHorarios()) {
                String horaInicio = h.getHoraInicio() + ":00";
                String horaFim = h.getHoraFim() + ":00";

                Time inicio = Time.valueOf(horaInicio);
                Time fim = Time.valueOf(horaFim);

                // Both comparisons are strict, so a time equal to a bound counts as outside: with
                // an interval from 08:00 to 12:00, 12:00:00 is not before 12:00:00 and does not
                // match. The first matching interval returns and allows the operation.
                if (horaAtual.before(fim) && horaAtual.after(inicio)) {
                    return;
                }

                msg += String.format("%s às %s\n", inicio, fim);
            }
            // Reached when no interval matched, including a Definido day with no intervals at all,
            // which therefore blocks the whole day.
            throw new EBloqueadoPoliticaDeUtilizacao(msg, pp.getMensagemBloqueio(), operacao);
        }
    }

    public int indexDiaDaSemana() {
        Calendar calendar = Calendar.getInstance();
        // The date comes from Data.Hoje while the time check uses Data.Agora, so the weekday and
        // the clock come from separate calls.
        calendar.setTime(Data.Hoje());
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private PoliticaUtilizacao obter() throws Exception {

        String json = Util.getVendedorLogado().getJsonPoliticaUtilizacao();

        // A null or empty string disables the policy. Any other string must be JSON holding every
        // key read below, since the org.json get methods throw JSONException when a key is
        // missing.
        if (json == null || json.isEmpty()) {
            return null;
        }

        PoliticaUtilizacao pp = new PoliticaUtilizacao();
        List<BloqueioOperacao> operacoes = new ArrayList<>();
        List<DiaDaSemana> diasSemana = new ArrayList<>();

        JSONObject jsonObj = new JSONObject(json);

        pp.setBloqueadoWs(jsonObj.getBoolean("bloqueado"));
        String mensagemBloqueio = jsonObj.getString("mensagemBloqueio");
        // An empty message or the literal text "null" falls back to the default text.
        mensagemBloqueio = mensagemBloqueio.isEmpty()
                || mensagemBloqueio.equals("null")
                ? "Bloqueado pela política de utilização da empresa"
                : mensagemBloqueio;
        pp.setMensagemBloqueio(mensagemBloqueio);

        JSONArray jsonOperacoes = jsonObj.getJSONArray("operacoesBloqueadas");
        for (int i = 0; i < jsonOperacoes.length(); i++) {
            operacoes.add(BloqueioOperacao.obter(jsonOperacoes.getString(i)));
        }
        pp.setOperacoesBloqueadas(operacoes);

        JSONObject jsonConfiguracao = jsonObj.getJSONObject("jsonConfiguracao");
        JSONObject horariosDeSincronizacao = jsonConfiguracao.getJSONObject("horariosDeSincronizacao");

        // All seven day keys must be present under horariosDeSincronizacao; a missing day makes
        // getJSONObject throw, and that exception propagates out of executar.
        for (Map.Entry<Integer, String> dia : obterMapDiasDaSemana().entrySet()) {
            JSONObject diaObj = horariosDeSincronizacao.getJSONObject(dia.getValue());
            DiaDaSemana d = new DiaDaSemana();
            List<Horario> horarios = new ArrayList<>();

            d.setDiaDaSemana(dia.getValue());
            d.setStatus(DiaDaSemana.Status.obter(diaObj.getString("opcao")));

            // Intervals are read only for Definido days; every other day gets an empty list, so
            // horarios is never null after parsing.
            if (d.getStatus() == DiaDaSemana.Status.Definido) {
                JSONArray horariosArray = diaObj.getJSONArray("horarios");
                for (int i = 0; i < horariosArray.length(); i++) {
                    Horario h = new Horario();
                    h.setHoraInicio(horariosArray.getJSONObject(i).getString("horaInicio"));
                    h.setHoraFim(horariosArray.getJSONObject(i).getString("horaFim"));
                    horarios.add(h);
                }
                d.setHorarios(horarios);
            } else {
                d.setHorarios(new ArrayList<>());
            }

            diasSemana.add(d);
        }
        pp.setDiasBloqueio(diasSemana);

        return pp;
    }

    //index 1 pq set é 1-based, pois o domomingo é um 1
    private HashMap<Integer, String> obterMapDiasDaSemana() {
        // The same day-name strings are the JSON keys in obter and the lookup keys passed to
        // obterDiaDaSemanaPorDescricao, so they must match both.
        HashMap<Integer, String> dias = new HashMap<>();
        dias.put(1, "domingo");
        dias.put(2, "segunda");
        dias.put(3, "terca");
        dias.put(4, "quarta");
        dias.put(5, "quinta");
        dias.put(6, "sexta");
        dias.put(7, "sabado");
        return dias;
    }

    private String obterTextoDiaDaSemana(Integer index) {
        // Maps the same 1-based Calendar index to display text; any index outside 1 to 7 yields an
        // empty string.
        switch (index) {
            case Calendar.MONDAY:
                return "Segunda-feira";
            case Calendar.TUESDAY:
                return "Terça-feira";
            case Calendar.WEDNESDAY:
                return "Quarta-feira";
            case Calendar.THURSDAY:
                return "Quinta-feira";
            case Calendar.FRIDAY:
                return "Sexta-feira";
            case Calendar.SATURDAY:
                return "Sábado";
            case Calendar.SUNDAY:
                return "Domingo";
            default:
                return "";
        }
    }

}
