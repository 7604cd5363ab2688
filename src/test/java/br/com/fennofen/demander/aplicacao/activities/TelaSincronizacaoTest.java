package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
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

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.autenticacao.AutenticacaoVendedor;

import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;

import net.lingala.zip4j.ZipFile;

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
 * What the sync screen offers besides the sync itself: the database backup to share, the index
 * rebuild, the talk with support on WhatsApp and the product photos fetched after the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class TelaSincronizacaoTest {
    private ServidorDemander servidor;

    @Before
    public void entrarESincronizar() throws Exception {
        servidor = AppComServidor.iniciar();
        new AutenticacaoVendedor()
                .setContext(RuntimeEnvironment.getApplication())
                .setEmail("ana@distribuidora.example")
                .setSenhaDescriptografada("demander1")
                .executar();
        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));
    }

    @After
    public void parar() {
        servidor.parar();
    }

    @Test
    public void backupDosBancosCompactadoECompartilhadoPorEmail() throws Exception {
        actSincronizacao tela = abrir().get();
        tela.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(RString.obter(R.string.gerar_backup_para_compartilhar)));

        Intent[] compartilhamento = new Intent[1];
        AppComServidor.aguardar("the backup is shared", () -> (compartilhamento[0] = shadowOf(tela).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, compartilhamento[0].getAction());
        Intent email = compartilhamento[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("suporte@exemplo.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri anexo = email.getParcelableExtra(Intent.EXTRA_STREAM);
        File zip = DirectoryUtils.getArquivoBackupCompactado();
        assertTrue(anexo.toString().endsWith(zip.getName()));
        ZipFile arquivo = new ZipFile(zip);
        assertTrue("protected by the app's password", arquivo.isEncrypted());
        assertEquals("the SQLite and the Realm copies", 2, arquivo.getFileHeaders().size());
    }

    @Test
    public void melhorarDesempenhoRecriaOsIndicesDoBanco() throws Exception {
        SQLiteDatabase banco = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        banco.execSQL("DROP INDEX INDEX_Cliente_nomeFantasia");
        actSincronizacao tela = abrir().get();
        tela.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(RString.obter(R.string.melhorar_desempenho_do_sistema)));

        AppComServidor.aguardar("the indexes are made again", () -> RString.obter(R.string.indices_recriados).equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor indice = banco.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND name = ?", new String[] {"INDEX_Cliente_nomeFantasia"})) {
            assertEquals(1, indice.getCount());
        }
    }

    @Test
    public void falarComOSuporteNoWhatsappDaEmpresa() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        actSincronizacao tela = abrir().get();

        View suporte = tela.findViewById(R.id.btnFalarComSuporte);
        assertEquals("the company synced a support number", View.VISIBLE, suporte.getVisibility());
        suporte.performClick();

        Intent conversa = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.whatsapp", conversa.getPackage());
        String link = URLDecoder.decode(conversa.getDataString(), "UTF-8");
        assertTrue(link, link.startsWith("https://api.whatsapp.com/send?phone=5519998765432&text="));
        assertTrue(link, link.contains("Ana Souza") && link.contains("Distribuidora Exemplo"));
    }

    @Test
    public void fotosDosProdutosBaixadasAoFimDaSincronizacao() throws Exception {
        ActivityController<actSincronizacao> tela = abrir();
        ((CheckBox) tela.get().findViewById(R.id.cbSincFotos)).setChecked(true);
        tela.get().findViewById(R.id.btnSincronizar).performClick();
        AppComServidor.aguardar("the sync ends", () -> tela.get().findViewById(R.id.btnFechar).isEnabled());

        File pasta = new File(DirectoryUtils.getCaminhoPastaImagensProduto(true));
        AppComServidor.aguardar("the photos arrive", () -> pasta.list() != null && pasta.list().length == 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<actSincronizacao> abrir() {
        return Robolectric.buildActivity(actSincronizacao.class, new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class)).setup();
    }
}
