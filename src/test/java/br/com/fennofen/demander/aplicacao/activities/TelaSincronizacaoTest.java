/*
 * Robolectric tests of the sync screen, actSincronizacao, run after a login and a full sync
 * against a fresh ServidorDemander, so every test starts from synced data. The screen's menu items
 * are found by their string text. Work the screen does in the background is awaited with
 * AppComServidor.aguardar, which polls a condition. Tests that need a new sync either tap
 * btnSincronizar on a screen built by abrir and wait until btnFechar is enabled, or run one
 * directly with the "sincronizar" extra.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.LogSincronizacao;
import br.com.fennofen.demander.dominio.realm.migrations.MyRealmMigration;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.conexao.EnderecoServidor;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.lingala.zip4j.ZipFile;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorDemander;

/**
 * What the sync screen offers besides the sync itself: the database backup to share (its Realm copy readable), the index
 * rebuild, the talk with support on WhatsApp, the product and event photos fetched and sent by the
 * workers the sync starts, the sync without the server, and the way out of a seller the
 * company turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class TelaSincronizacaoTest {
    /**
     * A new server for each test, filled by the sync in entrarESincronizar and read back by the
     * upload tests.
     */
    private ServidorDemander servidor;

    /**
     * Every test starts with one full sync already done, so the device holds the server's events,
     * titles, products and customers.
     */
    @Before
    public void entrarESincronizar() throws Exception {
        servidor = AppComServidor.iniciar();
        SincronizacaoDeTeste.entrar();
        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /**
     * The backup menu item builds a password-protected zip holding the SQLite and Realm files and
     * shares it through a chooser wrapping an email intent. The Realm entry is then opened as its
     * own Realm to check it.
     */
    @Test
    public void backupDosBancosCompactadoECompartilhadoPorEmail() throws Exception {
        actSincronizacao tela = abrir().get();
        tela.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(RString.obter(R.string.gerar_backup_para_compartilhar)));

        // A one-element array lets the polling lambda store the intent it finds.
        Intent[] compartilhamento = new Intent[1];
        AppComServidor.aguardar("the backup is shared", () -> (compartilhamento[0] = shadowOf(tela).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, compartilhamento[0].getAction());
        Intent email = compartilhamento[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("suporte@exemplo.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri anexo = email.getParcelableExtra(Intent.EXTRA_STREAM);
        File zip = DirectoryUtils.getArquivoBackupCompactado();
        // The attached URI ends with the backup zip's name, so the file shared is the zip built by
        // DirectoryUtils.
        assertTrue(anexo.toString().endsWith(zip.getName()));
        ZipFile arquivo = new ZipFile(zip);
        assertTrue("protected by the app's password", arquivo.isEncrypted());
        assertEquals("the SQLite and the Realm copies", 2, arquivo.getFileHeaders().size());

        // the Realm copy, opened as a Realm file of its own, gives back the events and titles the sync brought
        arquivo.setPassword("ZIP_PASSWORD_PLACEHOLDER".toCharArray());
        // Only the Realm entry is extracted, under the name copia.realm, into the app's files
        // folder, where a RealmConfiguration by name looks for it.
        arquivo.extractFile(DirectoryUtils.getArquivoBackup(DirectoryUtils.BACKUP_REALM).getName(),
                RuntimeEnvironment.getApplication().getFilesDir().getPath(), "copia.realm");
        // The copy is opened with the app's current schema version, so it must match the schema
        // that wrote it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("copia.realm").schemaVersion(MyRealmMigration.versaoAtual).build());
        try (Realm copia = Realm.getDefaultInstance()) {
            assertEquals(2, copia.where(Evento.class).equalTo("codVendedor", 1).count());
            assertEquals("NF 5501", copia.where(TituloFinanceiro.class).equalTo("codigo", "1001").findFirst().getNumeroDocumento());
        } finally {
            // The app's default Realm is restored in finally, so later code uses the real database
            // even when an assertion fails.
            RealmUtils.iniciarRealmDefault();
        }
    }

    @Test
    public void melhorarDesempenhoRecriaOsIndicesDoBanco() throws Exception {
        SQLiteDatabase banco = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Drops one index so that the rebuild has something to create again.
        banco.execSQL("DROP INDEX INDEX_Cliente_nomeFantasia");
        actSincronizacao tela = abrir().get();
        tela.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(RString.obter(R.string.melhorar_desempenho_do_sistema)));

        // The rebuild ends with a toast, so the test waits for that text before it queries the
        // schema.
        AppComServidor.aguardar("the indexes are made again", () -> RString.obter(R.string.indices_recriados).equals(ShadowToast.getTextOfLatestToast()));
        // One row in sqlite_master with that name means the index exists again.
        try (Cursor indice = banco.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND name = ?", new String[] {"INDEX_Cliente_nomeFantasia"})) {
            assertEquals(1, indice.getCount());
        }
    }

    @Test
    public void falarComOSuporteNoWhatsappDaEmpresa() throws Exception {
        // Installs a package named com.whatsapp, so the screen finds the app on the device and
        // targets it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        actSincronizacao tela = abrir().get();

        View suporte = tela.findViewById(R.id.btnFalarComSuporte);
        // The button is visible only because the sync brought the company's support number.
        assertEquals("the company synced a support number", View.VISIBLE, suporte.getVisibility());
        suporte.performClick();

        Intent conversa = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.whatsapp", conversa.getPackage());
        // The data string is URL-encoded, so it is decoded before the phone number and the message
        // text are searched.
        String link = URLDecoder.decode(conversa.getDataString(), "UTF-8");
        assertTrue(link, link.startsWith("https://api.whatsapp.com/send?phone=5519998765432&text="));
        // The message names the seller and the company from the synced data.
        assertTrue(link, link.contains("Ana Souza") && link.contains("Distribuidora Exemplo"));
    }

    @Test
    public void fotosDosProdutosBaixadasAoFimDaSincronizacao() throws Exception {
        ActivityController<actSincronizacao> tela = abrir();
        ((CheckBox) tela.get().findViewById(R.id.cbSincFotos)).setChecked(true);
        tela.get().findViewById(R.id.btnSincronizar).performClick();
        AppComServidor.aguardar("the sync ends", () -> tela.get().findViewById(R.id.btnFechar).isEnabled());

        File pasta = new File(DirectoryUtils.getCaminhoPastaImagensProduto(true));
        // Photos keep arriving after the sync screen is done, so the test polls the product images
        // folder until it holds two files.
        AppComServidor.aguardar("the photos arrive", () -> pasta.list() != null && pasta.list().length == 2);
        // Drains the main looper so work the photo download posted runs before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fotoDeProdutoTiradaNoAparelhoEnviadaAoFimDaSincronizacao() throws Exception {
        // the photo of product 3, taken on the device and waiting to be sent
        Produto produto = ProdutoDAO.getInstance().FindOneByCodigo("3");
        File pasta = new File(DirectoryUtils.getCaminhoPastaImagensProduto(true));
        pasta.mkdirs();
        // An image from the server stub's data is used as the photo bytes, so the upload can be
        // compared byte for byte.
        byte[] imagem = Files.readAllBytes(Paths.get("stubs/server/dados/arquivos/fotos-produto/1/1.png"));
        Files.write(new File(pasta, produto.obterCodProdutoParaUrl() + ".png").toPath(), imagem);
        produto.setTemFotoParaEnviar(true);
        ProdutoDAO.getInstance().salvar(produto);

        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));

        // The server stores the upload under fotos-produto/1 as product 3's file.
        Path noServidor = servidor.getPasta().resolve("arquivos/fotos-produto/1/3.png");
        // The test waits both for the file and for no product left marked to send, since the flag
        // is cleared after the upload.
        AppComServidor.aguardar("the photo reaches the server", () -> Files.exists(noServidor)
                && ProdutoDAO.getInstance().listarProdutosComFotoParaEnviar().isEmpty());
        assertArrayEquals(imagem, Files.readAllBytes(noServidor));
        // The server's product record now says it has a photo.
        assertEquals("1", servidor.registro("Produto", "3").get("temFoto"));
    }

    @Test
    public void fotosDoEventoEnviadasAoFimDaSincronizacao() throws Exception {
        // an event recorded on the device with its photo and a photo field (check-in is on): the sync sends it, and its
        // two photo jobs run together at the sync's end
        Map<String, String> campoFoto = new LinkedHashMap<>();
        campoFoto.put("idCamposAuxiliares", "91");
        campoFoto.put("nomeCampoAuxiliar", "fotoGondola");
        campoFoto.put("classe", "actEvento");
        campoFoto.put("tipo", "foto");
        campoFoto.put("ativo", "1");
        servidor.salvar("CamposAuxiliares", campoFoto);
        byte[] imagem = Files.readAllBytes(Paths.get("stubs/server/dados/arquivos/fotos-produto/1/2.png"));
        File pasta = new File(DirectoryUtils.getCaminhoPastaImagensEvento());
        pasta.mkdirs();
        // The event photo and the field photo are written where the uploads read them, both
        // holding the same bytes.
        Files.write(new File(pasta, "visita-EVT-1.jpeg").toPath(), imagem);
        File fotoDoCampo = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste("gondola-EVT-1");
        fotoDoCampo.getParentFile().mkdirs();
        Files.write(fotoDoCampo.toPath(), imagem);
        Evento evento = new Evento();
        evento.setUid("EVT-1");
        evento.setUniqueId("EVT-1");
        evento.setPrecisaExportar(true);
        evento.setUniqueIdCliente("5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e01");
        // "enviado" set to "0" marks each photo as still to send; the field's value is itself a
        // JSON string nested inside the auxiliary JSON.
        evento.setJsonFotos("{\"enviado\":\"0\",\"nomeFoto\":\"visita-EVT-1.jpeg\"}");
        evento.setJsonCamposAuxiliares(new JSONObject().put("fotoGondola",
                "{\"enviado\":\"0\",\"nomeFoto\":\"gondola-EVT-1\",\"extensao\":\"jpeg\"}").toString());
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> r.insertOrUpdate(evento));
        }

        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));

        try (Realm realm = RealmUtils.getRealm()) {
            Evento enviado = realm.where(Evento.class).equalTo("uniqueId", "EVT-1").findFirst();
            // the server's answer is the event's photo JSON, as the app keeps and reads it
            assertTrue(enviado.getJsonFotos(), enviado.jaEnviouFotoAoS3());
            assertEquals("visita-EVT-1.jpeg", new JSONObject(enviado.getJsonFotos()).getString("nomeFoto"));
            // The field value is parsed twice because it is stored as a JSON string inside the
            // outer JSON; "1" marks it sent.
            assertEquals("1", new JSONObject(new JSONObject(enviado.getJsonCamposAuxiliares()).getString("fotoGondola")).getString("enviado"));
        }
        // Local .jpeg files end up on the server with a .jpg extension.
        assertArrayEquals(imagem, Files.readAllBytes(servidor.getPasta().resolve("arquivos/fotos-evento/1/visita-EVT-1.jpg")));
        assertArrayEquals(imagem, Files.readAllBytes(servidor.getPasta().resolve("arquivos/fotos-campos-auxiliares/1/gondola-EVT-1.jpg")));
    }

    @Test
    public void semConexaoComOServidorASincronizacaoAvisaEGuardaOsDados() throws Exception {
        // the server is down (its address refuses the connection)
        String endereco = servidor.getEndereco();
        servidor.parar();
        System.setProperty(EnderecoServidor.PROPRIEDADE, endereco);
        ActivityController<actSincronizacao> tela = abrir();
        tela.get().findViewById(R.id.btnSincronizar).performClick();
        AppComServidor.aguardar("the sync ends", () -> tela.get().findViewById(R.id.btnFechar).isEnabled());

        ListView log = tela.get().findViewById(android.R.id.list);
        // Item 0 is the newest entry in the sync log; type 1 with the signal message is what a
        // failed connection records.
        LogSincronizacao ultima = (LogSincronizacao) log.getAdapter().getItem(0);
        assertEquals(1, ultima.getTipo());
        assertEquals(RString.obter(R.string.verifique_a_qualidade_do_seu_sinal_de_internet_e_tente_novamente), ultima.getDescricao());
        // A customer from the earlier sync is still on the device after the failure.
        assertNotNull("the device keeps its data", ClienteDAO.getInstance().FindOneByUniqueId("5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e01"));
        tela.get().findViewById(R.id.btnFechar).performClick();
        // The default is true, so a missing SUCESSO extra would fail this check as well.
        assertFalse(shadowOf(tela.get()).getResultIntent().getBooleanExtra("SUCESSO", true));
    }

    @Test
    public void vendedorDesativadoNoServidorESaidoDoAppNaSincronizacao() throws Exception {
        // Turns the seller off on the server only, so the device finds out during this sync.
        servidor.alterar("Vendedor", "1", "ativo", "0");
        ActivityController<actSincronizacao> tela = abrir();
        tela.get().findViewById(R.id.btnSincronizar).performClick();
        AppComServidor.aguardar("the sync ends", () -> tela.get().findViewById(R.id.btnFechar).isEnabled());

        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vendedor inativo. Procure o administrador do sistema.", shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(tela.get()).getNextStartedActivity();
        assertEquals(actLogin.class.getName(), login.getComponent().getClassName());
        // Login is started in a new task with the old task cleared, so back can't return to the
        // app's screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(tela.get().isFinishing());
        // The stored API token is empty after the logout.
        assertTrue(Preferences.getPreference(Preferences.Config.mobileApiToken, "").isEmpty());
    }

    /**
     * Builds a new sync screen through resume with no extras, so it waits for a tap on
     * btnSincronizar.
     */
    private static ActivityController<actSincronizacao> abrir() {
        return Robolectric.buildActivity(actSincronizacao.class, new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class)).setup();
    }
}
