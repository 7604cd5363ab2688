/*
 * Plain holder of the check-in screen's search state, changed through setters and read by the
 * client list and the map.
 */
package br.com.fennofen.demander.negocio.checkin;

import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;

/**
 * The check-in screen's current search: seller, typed text, city and the device position, shared by
 * the client list and the map.
 */
public class FiltroClientesCheckin {

    /**
     * Null until set.
     */
    private Vendedor vendedor;
    /**
     * Starts as empty text rather than null, so readers can use it before any search is typed.
     */
    private String descFiltro = "";
    /**
     * Also starts as empty text until a city is chosen.
     */
    private String codCidade = "";
    /**
     * Both coordinates are 0.0 until a device position is set.
     */
    private double latitude;
    private double longitude;

    public Vendedor getVendedor() {
        return vendedor;
    }

    public void setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
    }

    public String getDescFiltro() {
        return descFiltro;
    }

    public void setDescFiltro(String descFiltro) {
        this.descFiltro = descFiltro;
    }

    public String getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(String codCidade) {
        this.codCidade = codCidade;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
