/*
 * Distance on a sphere of the Earth's mean radius, so the result is in meters.
 */
package br.com.fennofen.demander.infraestrutura.util;

public class LatLngUtils {

    private static final double RAIO_TERRA_EM_METROS = 6371008.8;

    /**
     * Great-circle (haversine) distance between two points given in decimal degrees.
     */
    public static double distanciaEntrePontosEmMetros(double latitudeOrigem, double longitudeOrigem, double latitudeDestino, double longitudeDestino) {
        double dLat = Math.toRadians(latitudeDestino - latitudeOrigem);
        double dLon = Math.toRadians(longitudeDestino - longitudeOrigem);
        // a is the haversine of the central angle between the two points.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitudeOrigem)) * Math.cos(Math.toRadians(latitudeDestino))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // For two points one degree of latitude apart on the same meridian, this gives about
        // 111,195 m.
        return RAIO_TERRA_EM_METROS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
