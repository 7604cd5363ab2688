package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.AtualizacaoCadastral;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.ConfigAtualizacaoCadastral;
import br.com.fennofen.framework.ui.EditTextCpfCnpj;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import servidor.ServidorDemander;

/**
 * After Ana's login and sync: what the customer screens open for the client of the row or form
 * (contacts, goals, sales actions, navigation, WhatsApp, the row's last visit), the check-in's new
 * customer, the form's own CPF/CNPJ and IE fields and the registration update it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AcoesDoClienteTest {
    /**
     * Set in the setup and stopped in the teardown; each test gets a new one.
     */
    private ServidorDemander servidor;

    @Before
    public void entrarESincronizar() throws Exception {
        // Order matters: the server and an empty device come first, then the login and full sync
        // that fill the app's data from it.
        servidor = SincronizacaoDeTeste.iniciarServidor();
        SincronizacaoDeTeste.entrarESincronizar();
    }

    @After
    public void parar() throws InterruptedException {
        // Stops the server, waits for the app's jobs and closes the database, so none of them
        // writes into the next test's data.
        SincronizacaoDeTeste.parar(servidor);
    }

    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        // The looper idle runs the work that create, start and resume posted to the main thread
        // before the caller reads the screen.
        T aberta = Robolectric.buildActivity(tela, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return aberta;
    }

    /** The customer list and the row of Ana's client, Mercado Bom Preço. */
    private static actClienteListagem lista() {
        return abrir(actClienteListagem.class, new Intent());
    }

    private static View linhaDoMercado(actClienteListagem lista) {
        ListView linhas = lista.getListView();
        // The list creates no rows until it is laid out; a tall area puts the market's row among
        // those created, and laying out from the top makes child i the item at position i, which
        // the loop relies on.
        linhas.layout(0, 0, 480, 2000);
        // the rows' tasks end on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < linhas.getChildCount(); i++)
            if (SincronizacaoDeTeste.CLIENTE_DA_ANA.equals(((Cliente) linhas.getItemAtPosition(i)).getUniqueId()))
                return linhas.getChildAt(i);
        // Reached when no created row holds Ana's client, as when the sync brought none or the
        // rows did not fit.
        throw new AssertionError("Mercado Bom Preço is not listed");
    }

    /** A long press on the client's row, then the menu entry with that title. */
    private static void menuDaLinha(actClienteListagem lista, int titulo) {
        View linha = linhaDoMercado(lista);
        // True only when a menu was shown; the list's menu appears as an alert dialog, taken as
        // the latest one.
        assertTrue(lista.getListView().showContextMenuForChild(linha));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Entries are matched by text against the string resource, so a renamed entry fails with
        // its title in the message.
        for (int i = 0; i < menu.getListView().getCount(); i++)
            if (lista.getString(titulo).equals(menu.getListView().getItemAtPosition(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no menu entry " + lista.getString(titulo));
    }

    private static actClienteCad cadastroDoMercado(actClienteListagem lista) {
        // Each linhaDoMercado call lays out and idles again and returns the same row; its index
        // among the children is its position, with 0 as the row id.
        lista.getListView().performItemClick(linhaDoMercado(lista), lista.getListView().indexOfChild(linhaDoMercado(lista)), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return abrir(actClienteCad.class, shadowOf(lista).getNextStartedActivityForResult().intent);
    }

    @Test
    public void contatosDoClienteAbertosDoCadastro() {
        actClienteCad cadastro = cadastroDoMercado(lista());
        cadastro.findViewById(R.id.btnContatos).performClick();

        Intent aberta = shadowOf(cadastro).getNextStartedActivity();
        assertEquals(actClienteContatoListagem.class.getName(), aberta.getComponent().getClassName());
        // The synced data gives Ana's client the code 1; a missing extra would read as 0.
        assertEquals(1, aberta.getIntExtra("codCliente", 0));
        actClienteContatoListagem contatos = abrir(actClienteContatoListagem.class, aberta);
        assertEquals(2, contatos.getListView().getAdapter().getCount());
    }

    @Test
    public void metasDoClienteNoMenuDaLinha() {
        // The setting is made before the list opens; with it the row's menu must hold the goals
        // entry, or menuDaLinha fails.
        CenarioTelasCliente.configuracao("metaMobile", "1");
        actClienteListagem lista = lista();
        menuDaLinha(lista, R.string.metas_do_cliente);

        Intent aberta = shadowOf(lista).getNextStartedActivity();
        assertEquals(actListaMetaCliente.class.getName(), aberta.getComponent().getClassName());
        assertEquals("1", aberta.getStringExtra(actListaMetaCliente.COD_CLIENTE));
    }

    @Test
    public void acoesDeVendaDoClienteNoMenuDaLinha() {
        CenarioTelasCliente.configuracao("acaoVendaMobile", "1");
        actClienteListagem lista = lista();
        menuDaLinha(lista, R.string.acoes_de_venda);

        Intent aberta = shadowOf(lista).getNextStartedActivity();
        assertEquals(actListagemAcaoDeVenda.class.getName(), aberta.getComponent().getClassName());
        assertEquals(SincronizacaoDeTeste.CLIENTE_DA_ANA, ((Cliente) aberta.getSerializableExtra("cliente")).getUniqueId());
    }

    @Test
    public void navegacaoAteOClientePeloWaze() {
        actClienteListagem lista = lista();
        menuDaLinha(lista, R.string.Navegar_para_endereco);
        // The entry opens a dialog whose negative button leads to Waze, as the intent checked
        // below shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent waze = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, waze.getAction());
        // The link carries the same coordinates the check-in test below gives the device.
        assertEquals("waze://?ll=-22.8921,-47.0646&navigate=yes", waze.getDataString());
    }

    @Test
    public void mensagemDeWhatsappAoTelefoneDoCliente() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // With a package named com.whatsapp installed, the WhatsApp entry is checked to target
        // that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        actClienteListagem lista = lista();
        menuDaLinha(lista, R.string.whatsapp);

        Intent mensagem = shadowOf(lista).getNextStartedActivity();
        assertEquals("com.whatsapp", mensagem.getPackage());
        assertTrue(mensagem.getDataString(), mensagem.getDataString().startsWith("https://api.whatsapp.com/send?phone=551932220001&text="));
    }

    /** The row's tasks: the last visit against the client's visit interval, and the order / visit flag (or none). */
    @Test
    public void linhaDoClienteMostraAUltimaVisitaEAPositivacao() {
        View linha = linhaDoMercado(lista());
        TextView ultimaVisita = linha.findViewById(R.id.tvInfoUltimaVisita);
        assertEquals(View.VISIBLE, ultimaVisita.getVisibility());
        assertTrue(ultimaVisita.getText().toString(), ultimaVisita.getText().toString().startsWith("Intervalo de visitas: 7 dias"));
        ImageView positivacao = linha.findViewById(R.id.imgPositivacao);
        // Either outcome passes: the flag image hidden, or shown with a drawable; a visible image
        // without one fails.
        assertTrue(positivacao.getVisibility() == View.GONE || positivacao.getDrawable() != null);
    }

    @Test
    public void novoClienteDoMenuDoCheckin() {
        // The device is placed at the client's coordinates before the check-in screen opens.
        CheckinVisitaEventoTest.posicaoDoAparelho(-22.8921, -47.0646);
        actChekin checkin = abrir(actChekin.class, new Intent());
        checkin.findViewById(R.id.btnMenuCheckin).performClick();
        // The first item of the check-in menu dialog opens a new customer form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult aberta = shadowOf(checkin).getNextStartedActivityForResult();
        assertEquals(actClienteCad.class.getName(), aberta.intent.getComponent().getClassName());
        assertEquals(64978, aberta.requestCode);

        // The result goes back with the same intent the form was started with, so it reaches the
        // handler that shows the toast.
        shadowOf(checkin).receiveResult(aberta.intent, Activity.RESULT_OK, new Intent());
        assertEquals(checkin.getString(R.string.cliente_cadastrado_com_sucesso), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The stored CNPJ shows masked as a CNPJ (14 bare digits would be cut to a CPF) and is saved back
     * as the sync has it; the IE is kept as typed, whatever its state's length.
     */
    @Test
    public void cpfCnpjMascaradoEIeComoDigitadoNoCadastro() {
        actClienteCad cadastro = cadastroDoMercado(lista());
        EditTextCpfCnpj cpfCnpj = cadastro.findViewById(R.id.edtCpfCnpj);
        // Fourteen stored digits shown with the CNPJ mask: 22333444000181 becomes
        // 22.333.444/0001-81.
        assertEquals("22.333.444/0001-81", cpfCnpj.getText().toString());
        EditText ie = cadastro.findViewById(R.id.edtRgIE);
        // Twelve digits typed after the form opened; the field keeps them all, unmasked.
        ie.setText("244123456119");
        assertEquals("244123456119", ie.getText().toString());
        cadastro.findViewById(R.id.btnSalvar).performClick();

        Cliente salvo = ClienteDAO.getInstance().FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA);
        // The mask is stripped on save: the 18 masked characters go back to the 14 bare digits.
        assertEquals("22333444000181", salvo.getCpfCnpj());
        assertEquals("244123456119", salvo.getRgIE());
    }

    /** An edit during a campaign records the fields it changed, and the next sync sends them. */
    @Test
    public void atualizacaoCadastralComAsAlteracoesChegaAoServidor() throws Exception {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                // findFirst relies on the sync having brought a campaign; with none, the setters
                // below would be called on null.
                ConfigAtualizacaoCadastral campanha = r.where(ConfigAtualizacaoCadastral.class).findFirst();
                // From yesterday to tomorrow, so today falls inside the campaign at any time of
                // day the test runs.
                campanha.setDataInicio(Data.somarDias(Data.Hoje(), -1));
                campanha.setDataFim(Data.somarDias(Data.Hoje(), 1));
            });
        }
        actClienteListagem lista = lista();
        lista.getListView().performItemClick(linhaDoMercado(lista), lista.getListView().indexOfChild(linhaDoMercado(lista)), 0);
        // With a campaign running, the row click first shows a dialog; its positive button goes on
        // to the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        actClienteCad cadastro = abrir(actClienteCad.class, shadowOf(lista).getNextStartedActivityForResult().intent);
        ((EditText) cadastro.findViewById(R.id.edtContato)).setText("JOANA");
        cadastro.findViewById(R.id.btnSalvar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cadastro).getResultCode());

        JSONObject alteracoes;
        try (Realm realm = RealmUtils.getRealm()) {
            alteracoes = new JSONObject(realm.where(AtualizacaoCadastral.class).findFirst().getJsonAlteracoes());
        }
        assertEquals("JOANA", alteracoes.getJSONObject("contato").getString("novo"));
        // Exactly one key: only the contact changed, so no other field may be recorded.
        assertEquals(alteracoes.toString(), 1, alteracoes.length());

        // A second login and sync sends the pending update to the server.
        SincronizacaoDeTeste.entrarESincronizar();
        String guardadas = new String(Files.readAllBytes(servidor.getPasta().resolve("tabelas/AtualizacaoCadastral.txt")), StandardCharsets.UTF_8);
        assertTrue(guardadas, guardadas.contains("uniqueIdCliente=" + SincronizacaoDeTeste.CLIENTE_DA_ANA) && guardadas.contains("JOANA"));
    }
}
