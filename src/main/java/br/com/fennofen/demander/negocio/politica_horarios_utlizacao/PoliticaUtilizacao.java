package br.com.fennofen.demander.negocio.politica_horarios_utlizacao;

import java.util.ArrayList;
import java.util.List;

/**
 * The seller's usage policy, parsed by ValidacaoPoliticaUtilizacao from vendedor.politicaUtilizacao:
 * the server-wide block, its message, the operations it covers and the weekly schedule.
 */
public class PoliticaUtilizacao {

    private Boolean bloqueadoWs = false;
    private String mensagemBloqueio;
    private List<BloqueioOperacao> operacoesBloqueadas = new ArrayList<>();
    private List<DiaDaSemana> diasBloqueio = new ArrayList<>();

    /** The schedule entry of the day with this name ("domingo" ... "sabado"), or null when absent. */
    public DiaDaSemana obterDiaDaSemanaPorDescricao(String descricao) {
        for (DiaDaSemana dia : diasBloqueio) {
            if (dia.getDiaDaSemana().equalsIgnoreCase(descricao)) {
                return dia;
            }
        }
        return null;
    }

    public Boolean getBloqueadoWs() {
        return bloqueadoWs;
    }

    public void setBloqueadoWs(Boolean bloqueadoWs) {
        this.bloqueadoWs = bloqueadoWs;
    }

    public String getMensagemBloqueio() {
        return mensagemBloqueio;
    }

    public void setMensagemBloqueio(String mensagemBloqueio) {
        this.mensagemBloqueio = mensagemBloqueio;
    }

    public List<BloqueioOperacao> getOperacoesBloqueadas() {
        return operacoesBloqueadas;
    }

    public void setOperacoesBloqueadas(List<BloqueioOperacao> operacoesBloqueadas) {
        this.operacoesBloqueadas = operacoesBloqueadas;
    }

    public List<DiaDaSemana> getDiasBloqueio() {
        return diasBloqueio;
    }

    public void setDiasBloqueio(List<DiaDaSemana> diasBloqueio) {
        this.diasBloqueio = diasBloqueio;
    }
}
