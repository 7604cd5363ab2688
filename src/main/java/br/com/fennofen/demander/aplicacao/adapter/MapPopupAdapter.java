package br.com.fennofen.demander.aplicacao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import br.com.fennofen.demander.R;

/**
 * Info window contents of the client markers: the title in bold and the snippet on several lines
 * (the default window shows one line only).
 */
public class MapPopupAdapter implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater inflater;

    public MapPopupAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the default frame; only the contents are replaced.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View popup = inflater.inflate(R.layout.map_popup, null);

        ((TextView) popup.findViewById(R.id.tvTituloPopup)).setText(marker.getTitle());
        ((TextView) popup.findViewById(R.id.tvSnippetPopup)).setText(marker.getSnippet());

        return popup;
    }
}
