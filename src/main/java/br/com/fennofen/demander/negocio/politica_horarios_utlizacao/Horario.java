package br.com.fennofen.demander.negocio.politica_horarios_utlizacao;

import lombok.Getter;
import lombok.Setter;

/**
 * An allowed interval of a Definido day, as "HH:mm" texts (horaInicio, horaFim of the policy JSON).
 */
@Getter
@Setter
public class Horario {

    private String horaInicio;
    private String horaFim;
}
