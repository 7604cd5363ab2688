/*
 * Simulates a device that has a 5.24 database and the quick order screen's sort settings saved in
 * Realm. After the version is set back, the DBHelper singleton is closed and reopened so that
 * onUpgrade runs. The test then checks the new version, that existing rows remain, that the
 * dropped table is back, the sync parameter for a full update, a pending-validation preference,
 * and which screen settings were removed.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.framework.base.MyBaseApplication;

import io.realm.Realm;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database on a device coming from an older version: onUpgrade runs the steps above the
 * old version only, keeps the data, asks the next sync for the whole of the changed tables and
 * drops the quick order screen's stale sort settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Stored as descricaoTela on the settings saved below, which is how the upgrade finds the
     * quick order screen's settings.
     */
    private static final String PEDIDO_RAPIDO = "br.com.fennofen.demander.aplicacao.activities.actPedidoRapido";

    @After
    public void tearDown() {
        SqliteTestes.fecharBanco();
    }

    @Test
    public void bancoDaVersao50240000ChegaAoEsquemaAtualSemPerderDados() {
        SqliteTestes.abrirBancoNovo();
        SQLiteDatabase banco = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        banco.execSQL("INSERT INTO Marca (codigo, descricao, ativo) VALUES ('10', 'NIKE', 1)");
        // what 5.24 had: no PoliticaCamposPedido yet
        banco.execSQL("DROP TABLE PoliticaCamposPedido");
        // Writing the old version into the file makes the next open treat it as 50240000 and run
        // onUpgrade up to 50340002.
        banco.setVersion(50240000);
        // Two settings on the same screen: the upgrade has to remove the sort setting and keep the
        // photo setting.
        salvarConfiguracaoTela("CONFIG_ORDENACAO_ITENS_PEDIDO_CAMPO");
        salvarConfiguracaoTela("CONFIG_EXIBIR_FOTO");
        // Closing and clearing the package-visible singleton makes getInstance build a new helper,
        // and opening it runs onUpgrade.
        DBHelper.instance.close();
        DBHelper.instance = null;

        banco = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();

        assertEquals(50340002, banco.getVersion());
        assertEquals("NIKE", MarcaDAO.getInstance().FindOneByCodigo("10").getDescricao());
        try (Cursor tabela = banco.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"PoliticaCamposPedido"})) {
            assertEquals(1, tabela.getCount());
        }
        List<NameValuePair> parametros = new ArrayList<>();
        SincronizacaoTodosRegistros.addTabelasNosParamsSincronizacao(parametros);
        // PoliticaCamposPedido is the only table requested in full.
        assertEquals("TABELAS_FULL_UPDATE=PoliticaCamposPedido", parametros.get(0).getName() + "=" + parametros.get(0).getValue());
        // The upgrade also sets this preference; the default false passed here would make the
        // assertion fail if it were not set.
        assertTrue(Preferences.getPreferenceAsBoolean(Preferences.Config.validarVendedorSelecionadoPendente, false));
        try (Realm realm = RealmUtils.getRealm()) {
            assertEquals(0, realm.where(ConfiguracaoTela.class).equalTo("descricaoConfiguracao", "CONFIG_ORDENACAO_ITENS_PEDIDO_CAMPO").count());
            assertEquals(1, realm.where(ConfiguracaoTela.class).equalTo("descricaoConfiguracao", "CONFIG_EXIBIR_FOTO").count());
        }
    }

    private static void salvarConfiguracaoTela(String configuracao) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                // The setting's name is also used as the primary key, so each name can be saved
                // only once per Realm.
                ConfiguracaoTela config = r.createObject(ConfiguracaoTela.class, configuracao);
                config.setDescricaoTela(PEDIDO_RAPIDO);
                config.setDescricaoConfiguracao(configuracao);
            });
        }
    }
}
