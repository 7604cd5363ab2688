/*
 * Builds a Directions API request URL for driving between two coordinates, optionally through
 * waypoints, and returns the Route produced by GoogleParser for it. Both public entry points pass
 * through one private builder and differ only in the API key resource and whether waypoints are
 * allowed.
 */
package br.com.fennofen.demander.infraestrutura.maps;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GoogleDirectionsService {

    /**
     * Passes no waypoints, so the request covers only origin and destination and uses the
     * how-to-get-there key.
     */
    public static Route calcularComoChegar(LatLng from, LatLng to) {
        return calcularRoteirosDosPontos(from, to, null, RString.obter(R.string.google_maps_key_directions_como_chegar));
    }

    public static Route calcularRoteiros(LatLng from, LatLng to, List<LatLng> waypoints) {
        return calcularRoteirosDosPontos(from, to, waypoints, RString.obter(R.string.google_maps_key_directions_roteiro));
    }

    private static Route calcularRoteirosDosPontos(LatLng from, LatLng to, List<LatLng> waypoints, String apiKey) {
        // Coordinates are appended as raw double text, with latitude and longitude separated by a
        // comma.
        StringBuffer sbFinalUrl = new StringBuffer("https://maps.googleapis.com/maps/api/directions/json?origin=");
        sbFinalUrl
                .append(from.latitude)
                .append(',')
                .append(from.longitude)
                .append("&destination=")
                .append(to.latitude)
                .append(',')
                .append(to.longitude);

        // The waypoints parameter is added only for a non-null, non-empty list. optimize:false
        // makes the service keep the waypoints in the order given.
        if (waypoints != null && !waypoints.isEmpty()) {
            sbFinalUrl.append("&waypoints=optimize:false");
            for (LatLng waypoint : waypoints) {
                sbFinalUrl
                        .append("%7C") // separador "|" codificado entre os pontos
                        .append(waypoint.latitude)
                        .append(',')
                        .append(waypoint.longitude);
            }
        }
        // The key is appended last, and the finished URL is handed to GoogleParser, whose parse
        // result is returned unchanged.
        sbFinalUrl.append("&sensor=true&mode=driving&key=").append(apiKey);
        return new GoogleParser(sbFinalUrl.toString()).parse();
    }
}
