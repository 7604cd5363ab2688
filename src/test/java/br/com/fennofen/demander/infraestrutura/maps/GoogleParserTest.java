/*
 * Checks that GoogleParser, given the string of a file URI, turns a Directions-style JSON response
 * into a Route, and that it yields null when there is no route, when the body is not JSON and when
 * the file is absent. Each response is written to a fresh file in the TemporaryFolder rule, so the
 * parser always reads through an ordinary file: URI and never needs a network.
 */
package br.com.fennofen.demander.infraestrutura.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleParserTest {

    /**
     * The rule creates the folder before each test and deletes it afterwards, so no file made by
     * url outlives a single test.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    // Two legs; the polylines are the Directions documentation's example
    // (38.5,-120.2 / 40.7,-120.95 / 43.252,-126.453) split over the steps.
    private static final String RESPOSTA = "{\"status\":\"OK\",\"routes\":[{\"summary\":\"BR-116\","
            + "\"copyrights\":\"Map data\",\"warnings\":[\"Rota com pedágio\"],\"legs\":["
            + "{\"distance\":{\"value\":1200},\"steps\":["
            + "{\"start_location\":{\"lat\":38.5,\"lng\":-120.2},\"html_instructions\":\"Siga <b>norte</b>\","
            + "\"distance\":{\"value\":1200},\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}]},"
            + "{\"distance\":{\"value\":800},\"steps\":["
            + "{\"start_location\":{\"lat\":40.7,\"lng\":-120.95},\"html_instructions\":\"Vire\","
            + "\"distance\":{\"value\":800},\"polyline\":{\"points\":\"_flwFn`faV_mqNvxq`@\"}}]}]}]}";

    @Test
    public void primeiraRotaDaRespostaViraRoute() throws Exception {
        Route rota = new GoogleParser(url(RESPOSTA)).parse();

        assertEquals("BR-116", rota.getName());
        assertEquals("Map data", rota.getCopyright());
        assertEquals("Rota com pedágio", rota.getWarning());
        // The route length is the sum of the leg distances, 1200 + 800 = 2000, not the distance of
        // one leg or step.
        assertEquals(2000, rota.getLength());
        assertEquals(2, rota.getSegments().size());

        List<LatLng> pontos = rota.getPoints();
        // The step polylines are joined in leg order, so index 0 is the first leg's start and
        // index 3 is the second leg's end; four points in all means none is lost or repeated where
        // the legs meet.
        assertEquals(4, pontos.size());
        assertEquals(38.5, pontos.get(0).latitude, 1e-5);
        assertEquals(-120.2, pontos.get(0).longitude, 1e-5);
        assertEquals(43.252, pontos.get(3).latitude, 1e-5);
        assertEquals(-126.453, pontos.get(3).longitude, 1e-5);
    }

    @Test
    public void semRotaOuComFalhaRetornaNulo() throws Exception {
        assertNull(new GoogleParser(url("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}")).parse());
        assertNull(new GoogleParser(url("<html>erro</html>")).parse());
        // A URI of a file that was never created covers the read failure, as opposed to the parse
        // failures of the two lines above.
        assertNull(new GoogleParser(new File(pasta.getRoot(), "inexistente.json").toURI().toString()).parse());
    }

    /**
     * Writes the content as UTF-8 so the accented warning text survives, and returns the file: URI
     * string that the GoogleParser constructor takes in these tests.
     */
    private String url(String conteudo) throws Exception {
        File arquivo = pasta.newFile();
        Files.write(arquivo.toPath(), conteudo.getBytes(StandardCharsets.UTF_8));
        return arquivo.toURI().toString();
    }
}
