/*
 * Opens Realm files first created at an older schema version and then reopens them at
 * MyRealmMigration.versaoAtual, so that the migration lambda runs. One test goes through the full
 * MyRealmMigration and then checks the new PoliticaFrete schema, the sync request for the whole
 * table and lookups after an import. The other test runs only the level-1 price policy step. Each
 * test changes the default Realm configuration, and tearDown restores it.
 */
package br.com.fennofen.demander.dominio.realm.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaPoliticaPrecoNivel1;
import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.infraestrutura.realm.ImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.sinc.ConstrucaoHashMapTabelasImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Realm file of 5.17 (schema 10000041) opened by this version: the migration creates the freight
 * policy table with its minimum freight, asks the next sync for all of it, and the policies it
 * brings are found by the order.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRealmMigrationTest {

    @After
    public void tearDown() {
        // Each test leaves the default configuration pointing at an old-named file, so it is set
        // back for the tests that follow.
        RealmUtils.iniciarRealmDefault();
    }

    @Test
    public void arquivoDa517GanhaAPoliticaDeFreteEPedeElaInteira() {
        // Opening and closing once creates the file on disk at version 10000041 and leaves it
        // there for the upgrade below.
        RealmConfiguration antiga = new RealmConfiguration.Builder().name("Demander-5.17").schemaVersion(10000041L).build();
        Realm.setDefaultConfiguration(antiga);
        Realm.getDefaultInstance().close();

        // as RealmUtils configures this version's Realm
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("Demander-5.17")
                .schemaVersion(MyRealmMigration.versaoAtual)
                .migration((realm, versaoAntiga, versaoNova) -> new MyRealmMigration().setRealm(realm).setOldVersion(versaoAntiga).executar())
                .build());
        // The first open at versaoAtual runs the migration with versaoAntiga 10000041.
        try (Realm realm = RealmUtils.getRealm()) {
            assertTrue(realm.getSchema().get("PoliticaFrete").hasField("valorMinimoFrete"));
            assertTrue(realm.getSchema().get("PoliticaFrete").hasPrimaryKey());
        }
        List<NameValuePair> parametros = new ArrayList<>();
        SincronizacaoTodosRegistros.addTabelasNosParamsSincronizacao(parametros);
        // The first parameter's value is a comma-separated list of table names that the next sync
        // asks for in full.
        assertTrue(Arrays.asList(parametros.get(0).getValue().split(",")).contains("PoliticaFrete"));

        Map<String, ImportacaoRealm> mapa = new HashMap<>();
        new ConstrucaoHashMapTabelasImportacaoRealm().setIdent(mapa).executar();
        // Imports one pipe-separated line through the importer keyed "90". The lookups below find
        // a policy for "1" and none for "2".
        SqliteTestes.importar(mapa.get("90"), false, "1|P1|T1|1|||100|0|0|1|25");
        assertTrue(PoliticaFrete.obterPoliticaFrete("01", null, "1").temValorMinimoFrete());
        assertNull(PoliticaFrete.obterPoliticaFrete("01", null, "2"));
    }

    @Test
    public void arquivoAnteriorAPoliticaDePrecoGanhaATabelaComSeusIndices() {
        // a file older than the level-1 price policy (10000010) has no such table
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("Demander-4.18").schemaVersion(10000009L).build());
        Realm.getDefaultInstance().close();

        // Only MigrationTabelaPoliticaPrecoNivel1 runs here, with versaoAntiga 10000009, which is
        // below 10000010, so the step must create the table.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("Demander-4.18")
                .schemaVersion(MyRealmMigration.versaoAtual)
                .migration((realm, versaoAntiga, versaoNova) -> new MigrationTabelaPoliticaPrecoNivel1().execute(realm.getSchema(), versaoAntiga))
                .build());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.getSchema().get("PoliticaPrecoNivel1").hasField("tipoPolitica"));
            assertTrue(realm.getSchema().get("PoliticaPrecoNivel1").hasPrimaryKey());
        }
    }
}
