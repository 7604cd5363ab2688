package br.com.fennofen.demander.infraestrutura.sinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;
import br.com.fennofen.demander.dominio.realm.model.Segmento;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.infraestrutura.realm.ImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Realm blocks of the sync file: the key picks the model through
 * ConstrucaoHashMapTabelasImportacaoRealm, the model parses the line, a partial sync replaces rows
 * by the model's key column and "D" blocks delete them; then the order screen's freight policy query.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportacaoRealmTest {

    private final Map<String, ImportacaoRealm> mapa = new HashMap<>();

    @Before
    public void setUp() {
        SqliteTestes.abrirBancoNovo();
        new ConstrucaoHashMapTabelasImportacaoRealm().setIdent(mapa).executar();
    }

    @After
    public void tearDown() {
        SqliteTestes.fecharBanco();
    }

    @Test
    public void politicaDeFreteMaisEspecificaAtivaEscolhidaSubstituidaEExcluida() {
        // id|codigo|codTransportadora|codTipoFrete|codFilial|codRegiao|valorMinimoPedido|bloqueia|exigeRedespacho|ativo|valorMinimoFrete
        SqliteTestes.importar(mapa.get("90"), false,
                "1|P1|T1|1|||100|0|0|1|0",
                "2|P2|T1|1|01||200|0|0|1|15",
                "3|P3|T1|1|01|R1|300|1|0|0|20",
                "4|P4|T1|2|||50|0|0|1|0");

        assertEquals("P2", PoliticaFrete.obterPoliticaFrete("01", null, "1").getCodigo());
        assertTrue(PoliticaFrete.obterPoliticaFrete("01", null, "1").temValorMinimoFrete());
        // the inactive policy of region R1 does not count
        assertEquals("P2", PoliticaFrete.obterPoliticaFrete("01", "R1", "1").getCodigo());
        assertEquals("P1", PoliticaFrete.obterPoliticaFrete("02", "R9", "1").getCodigo());
        assertNull(PoliticaFrete.obterPoliticaFrete("01", null, null));

        SqliteTestes.importar(mapa.get("90"), true, "2|P2|T1|1|01||250|0|0|1|0");
        PoliticaFrete substituida = PoliticaFrete.obterPoliticaFrete("01", null, "1");
        assertEquals(250, substituida.getValorMinimoPedido(), 0.001);
        assertFalse(substituida.temValorMinimoFrete());
        assertEquals(4, contar(PoliticaFrete.class));

        SqliteTestes.excluir(mapa.get("90"), "1", "2");
        assertNull(PoliticaFrete.obterPoliticaFrete("02", null, "1"));
        assertEquals(2, contar(PoliticaFrete.class));
    }

    @Test
    public void tiposDeFreteSegmentosEEventosVemDoArquivo() {
        SqliteTestes.importar(mapa.get("74"), false, "1|1|CIF|1|2.5|1", "2|2|FOB|0|0|1");
        SqliteTestes.importar(mapa.get("65"), false, "1|S1|Varejo||0|1", "2|S2|Atacado|S1|1|1");
        SqliteTestes.importar(mapa.get("45"), false,
                "9|3|EV-1|CLI-1||1|2|2024-01-02 10:00:00|||Ana|Visita||0|0|7|7|||[]|NULL");

        assertEquals(2, contar(TipoFrete.class));
        assertEquals("Atacado", Segmento.obterPeloCodigo("S2").getDescricao());
        try (Realm realm = RealmUtils.getRealm()) {
            Evento evento = realm.where(Evento.class).equalTo("uniqueId", "EV-1").findFirst();
            assertEquals("CLI-1", evento.getUniqueIdCliente());
            assertEquals("Visita", evento.getDescricao());
            assertFalse(evento.isPrecisaExportar());
        }
    }

    private static long contar(Class<? extends io.realm.RealmObject> classe) {
        try (Realm realm = RealmUtils.getRealm()) {
            return realm.where(classe).count();
        }
    }
}
