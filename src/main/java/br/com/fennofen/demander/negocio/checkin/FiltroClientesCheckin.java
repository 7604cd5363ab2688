package br.com.fennofen.demander.negocio.checkin;

import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;

import lombok.Getter;
import lombok.Setter;

/**
 * The check-in screen's current search: seller, typed text, city and the device position, shared by
 * the client list and the map.
 */
@Getter
@Setter
public class FiltroClientesCheckin {

    private Vendedor vendedor;
    private String descFiltro = "";
    private String codCidade = "";
    private double latitude;
    private double longitude;
}
