package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Log of one Realm compaction: when, the file size in KB before it, whether it compacted, and the
 * error if it failed.
 */
@Getter @Setter
public class MonitoramentoRealm extends IdObject {
    private static final long serialVersionUID = 1L;

    private Date dataHora;
    private double tamanho;
    private String erro;
    private boolean compactou;
}
