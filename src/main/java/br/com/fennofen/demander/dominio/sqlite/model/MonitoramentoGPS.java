/*
 * A Lombok bean for one captured GPS position of a seller: capture time, coordinates kept as text,
 * accuracy in a double, provider, a status number and an export flag.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A position of the seller captured by the GPS monitoring.
 */
@Getter @Setter
public class MonitoramentoGPS extends IdObject {
    private static final long serialVersionUID = 1L;

    private String uniqueIDMonitoramentoGPS;
    private String codVendedor;
    private int idStatusMonitoramento;
    private Date dataHoraCaptura;
    private String latitude;
    private String longitude;
    private double precisao;
    private boolean precisaExportar;
    private String provider;
}
