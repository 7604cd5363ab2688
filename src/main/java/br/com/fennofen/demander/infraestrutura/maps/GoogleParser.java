/*
 * Fetches a Directions answer from the URL, after passing it through EnderecoServidor.aplicar, and
 * builds a Route from the first route alone. parse drives the work: baixar reads the whole body,
 * then parse checks the status, copies the route's texts, and walks every leg and every step in
 * order, adding one Segment and that step's decoded points. Every failure, network or JSON, lands
 * in the same catch.
 */
package br.com.fennofen.demander.infraestrutura.maps;

import androidx.core.text.HtmlCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a Directions API answer (JSON) and turns its first route into a Route.
 */
public class GoogleParser {
    /**
     * Kept as given; EnderecoServidor.aplicar is applied on each download, not here.
     */
    private final String url;

    public GoogleParser(String url) {
        this.url = url;
    }

    /**
     * Returns null when the request fails, the status is not OK or there is no route. The route's
     * line is the concatenation of every step's polyline, in order; its length is the sum of the
     * legs' distances.
     */
    public Route parse() {
        try {
            JSONObject resposta = new JSONObject(baixar());
            // optString gives empty text when status is missing, so an answer without a status
            // also returns null.
            if (!"OK".equals(resposta.optString("status"))) {
                return null;
            }
            JSONArray rotas = resposta.optJSONArray("routes");
            if (rotas == null || rotas.length() == 0) {
                return null;
            }

            JSONObject rotaJson = rotas.getJSONObject(0);
            Route rota = new Route();
            rota.setName(rotaJson.optString("summary", null));
            rota.setCopyright(rotaJson.optString("copyrights", null));
            JSONArray avisos = rotaJson.optJSONArray("warnings");
            if (avisos != null && avisos.length() > 0) {
                rota.setWarning(avisos.getString(0));
            }

            int comprimento = 0;
            // Unlike summary and warnings, legs, steps, distances and locations are read with get
            // methods, which throw when absent, and the catch then returns null.
            JSONArray trechos = rotaJson.getJSONArray("legs");
            for (int i = 0; i < trechos.length(); i++) {
                JSONObject trecho = trechos.getJSONObject(i);
                // Leg distances are in metres; legs of 1200 and 800 give a length of 2000.
                comprimento += trecho.getJSONObject("distance").getInt("value");

                JSONArray passos = trecho.getJSONArray("steps");
                for (int j = 0; j < passos.length(); j++) {
                    JSONObject passo = passos.getJSONObject(j);
                    JSONObject inicio = passo.getJSONObject("start_location");
                    // A missing instruction becomes empty text; HTML tags are dropped, so <b>Turn
                    // left</b> becomes Turn left.
                    String instrucao = HtmlCompat.fromHtml(passo.optString("html_instructions", ""), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
                    rota.addSegment(new Segment(new LatLng(inicio.getDouble("lat"), inicio.getDouble("lng")),
                            instrucao, passo.getJSONObject("distance").getInt("value")));
                    rota.addPoints(PolyUtil.decode(passo.getJSONObject("polyline").getString("points")));
                }
            }
            rota.setLength(comprimento);
            return rota;
        } catch (Exception e) {
            return null;
        }
    }

    private String baixar() throws IOException {
        try (InputStream in = new URL(br.com.fennofen.framework.conexao.EnderecoServidor.aplicar(url)).openStream()) {
            ByteArrayOutputStream corpo = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) > 0) {
                corpo.write(buffer, 0, lidos);
            }
            // Bytes are gathered first and decoded once, so a UTF-8 character split across two
            // reads still decodes whole.
            return corpo.toString(StandardCharsets.UTF_8.name());
        }
    }
}
