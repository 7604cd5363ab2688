package br.com.fennofen.demander.negocio.politica_horarios_utlizacao;

import java.util.List;

/**
 * One day of the policy's weekly schedule (horariosDeSincronizacao): its name as in the JSON
 * ("domingo" ... "sabado"), its option and, for a Definido day, the allowed intervals.
 */
public class DiaDaSemana {

    private String diaDaSemana;
    private Status status;
    private List<Horario> horarios;

    /** The day's "opcao": Liberado allows all day, Bloqueado blocks all day, Definido allows only the intervals. */
    public enum Status {
        Liberado, Bloqueado, Definido;

        /** The option as sent by the server, case ignored. Anything else counts as Liberado. */
        public static Status obter(String opcao) {
            for (Status status : values()) {
                if (status.name().equalsIgnoreCase(opcao.trim())) {
                    return status;
                }
            }
            return Liberado;
        }
    }

    public String getDiaDaSemana() {
        return diaDaSemana;
    }

    public void setDiaDaSemana(String diaDaSemana) {
        this.diaDaSemana = diaDaSemana;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<Horario> getHorarios() {
        return horarios;
    }

    public void setHorarios(List<Horario> horarios) {
        this.horarios = horarios;
    }
}
