/*
 * Robolectric tests of field features that have no screen of their own: WhatsApp sharing, the NPS
 * survey, functional logs, the last-visit summary and photo sharing. A bare Activity built in
 * preparar serves both as their context and as the place where the intents they start are
 * recorded. Exporting tests start ServidorDemander pointed at the app, read what it received with
 * registros, and stop it in finally. Installed apps and intent handlers are faked through the
 * shadow package manager to steer WhatsAppUtils.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.aplicacao.tasks.UltimaVisitaLoadTask;
import br.com.fennofen.demander.aplicacao.views.AvaliacaoNPSSeekBar;
import br.com.fennofen.demander.dominio.realm.model.AvaliacaoNPS;
import br.com.fennofen.demander.dominio.realm.model.LogFuncionalidade;
import br.com.fennofen.demander.dominio.realm.model.LogFuncionalidadePadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VisitaSemVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.dominio.sqlite.model.VisitaSemVenda;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.VisualizadorDeImagem;
import br.com.fennofen.demander.negocio.avaliacao_nps.AvaliacaoNPSController;
import br.com.fennofen.demander.negocio.avaliacao_nps.AvaliacaoNPSExportacaoWSController;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaLogExportacao;
import br.com.fennofen.demander.negocio.logs.LogFuncionalidadePadraoExportacao;
import br.com.fennofen.demander.negocio.logs.TipoLogFuncionalidade;
import br.com.fennofen.demander.negocio.logs.impressao_portatil.LogImpressaoPortatilController;
import br.com.fennofen.demander.negocio.logs.pedido.LogFuncionalidadePedidoController;
import br.com.fennofen.demander.negocio.whatsapp.WhatsAppUtils;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import servidor.ServidorDemander;

/**
 * Field work behind the screens: WhatsApp sharing (job 49), the NPS survey and its export (job
 * 50), the functional logs and their export (job 53), the last-visit summary task (job 56) and
 * a photo viewed and shared (J74).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TarefasDeCampoTest {

    /**
     * A fresh plain Activity is built for each test. Intents started through it are read back from
     * its shadow.
     */
    private Activity tela;

    @Before
    public void preparar() {
        CenarioTelasCliente.preparar();
        tela = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers a package by name only, so the shadow package manager reports it as installed.
     */
    private static void instalar(String pacote) {
        PackageInfo info = new PackageInfo();
        info.packageName = pacote;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Idles the main looper first so a toast shown from posted work is already there. The toast's
     * view is cast to TextView, so a toast without one throws a ClassCastException. With no toast
     * at all, the lookup gives null and fails.
     */
    private static String textoDoUltimoToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void mensagemEArquivoPeloWhatsapp() throws Exception {
        // With no WhatsApp package installed, nothing is started and the user only gets the toast
        // asking them to install it.
        WhatsAppUtils.enviarMensagem("(47) 99988-7766", "Pedido pronto", tela);
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertEquals(tela.getString(R.string.para_poder_enviar_mensagens_voce_precisa_ter_o_whatsapp_instalado), textoDoUltimoToast());

        // Both apps: the seller picks WhatsApp Business.
        instalar("com.whatsapp");
        instalar("com.whatsapp.w4b");
        WhatsAppUtils.enviarMensagem("(47) 99988-7766", "Pedido pronto", tela);
        // With both packages present, a chooser dialog appears and item 0 picks the Business
        // package.
        AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(escolha).clickOnItem(0);
        Intent conversa = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.whatsapp.w4b", conversa.getPackage());
        assertEquals(Intent.ACTION_VIEW, conversa.getAction());
        Uri link = conversa.getData();
        assertEquals("api.whatsapp.com", link.getHost());
        // The formatted number "(47) 99988-7766" reaches the link as the digits "47999887766".
        // endsWith leaves room for any prefix put in front of them.
        assertTrue(link.getQueryParameter("phone").endsWith("47999887766"));
        assertEquals("Pedido pronto", link.getQueryParameter("text"));

        // A backup zip goes to WhatsApp through the app's file provider.
        File pasta = new File(tela.getCacheDir(), "compartilhamento");
        pasta.mkdirs();
        File zip = new File(pasta, "pedidos.zip");
        Files.write(zip.toPath(), new byte[]{1, 2, 3});
        Intent alvo = new Intent(Intent.ACTION_SEND).setPackage("com.whatsapp").setType("application/zip");
        // Registers com.whatsapp's ContactPicker as a handler for this zip send intent, so a
        // package manager query for it finds an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(alvo, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "com.whatsapp";
            activityInfo.name = "com.whatsapp.ContactPicker";
        }});
        WhatsAppUtils.compartilharArquivo(tela, zip, "Backup");
        Intent envio = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        Uri anexo = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file leaves as a content Uri from the app's FileProvider authority, not as a file
        // path, with "Backup" as the text.
        assertEquals("br.com.fennofen.demander3.provider", anexo.getAuthority());
        assertEquals("Backup", envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void avaliacaoNpsRespondidaEEnviadaAoServidor() throws Exception {
        // Sync is marked as done and the seller gets an email before the survey is created and
        // offered.
        Preferences.SavePreference(Preferences.Config.JaSincronizou, "true");
        Vendedor vendedor = VendedorDAO.getInstance().FindOneByColunaValor("idVendedor", 7);
        vendedor.setEmail("ana@distribuidora.example");
        VendedorDAO.getInstance().salvar(vendedor);
        try (Realm realm = RealmUtils.getRealm()) {
            // The survey to offer is built from a pipe-separated token row and stored in Realm.
            realm.executeTransaction(r -> r.insertOrUpdate(new AvaliacaoNPS().criarByTokenizer(new StringTokenizer("5|NULL|NULL|NULL|NULL", "|"))));
        }

        new AvaliacaoNPSController().setContext(tela).inicializar();
        Dialog pesquisa = ShadowDialog.getLatestDialog();
        assertNotNull(pesquisa);
        AvaliacaoNPSSeekBar nota = pesquisa.findViewById(R.id.avaliacaoNPSSeekBar);
        // The score picked from the keypad, as the user would: 5 steps.
        for (int i = 0; i < 5; i++)
            nota.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(5, nota.getProgress());
        // 6 or less needs a comment.
        pesquisa.findViewById(R.id.btnEnviar).performClick();
        // Sending a score of 5 without a comment leaves the dialog open. Once edtComentario is
        // filled, the next send closes it.
        assertTrue(pesquisa.isShowing());
        ((EditText) pesquisa.findViewById(R.id.edtComentario)).setText("Entrega atrasou");
        pesquisa.findViewById(R.id.btnEnviar).performClick();
        assertFalse(pesquisa.isShowing());

        // Once answered it isn't offered again.
        assertNull(AvaliacaoNPS.obterAvaliacao());

        ServidorDemander servidor = ServidorDemander.iniciar().apontarApp();
        try {
            // The export posts the answered survey to the local server. The server must hold one
            // row with the score, the comment and codVendedor "1".
            new AvaliacaoNPSExportacaoWSController().executar();
            List<Map<String, String>> recebidas = servidor.registros("AvaliacaoNPS");
            assertEquals(1, recebidas.size());
            assertEquals("5", recebidas.get(0).get("nota"));
            assertEquals("Entrega atrasou", recebidas.get(0).get("comentario"));
            assertEquals("1", recebidas.get(0).get("codVendedor"));
        } finally {
            servidor.parar();
        }
        try (Realm realm = RealmUtils.getRealm()) {
            // After a successful export nothing is left waiting to be sent.
            assertNull(AvaliacaoNPS.obterAvaliacaoParaExportacao(realm));
        }
    }

    @Test
    public void logsDeFuncionalidadeGravadosEExportados() throws Exception {
        // The order's log: tags gathered while editing, saved with the order.
        LogFuncionalidadePedidoController.adicionarOuSubstituirTag("margem_contribuicao", 12.5);
        // montarTagItemPedido("P1") builds the key codItemPedido_P1. Tags added under it are
        // nested in one JSON object, as the reads below check.
        LogFuncionalidadePedidoController.adicionarOuSubstituirTag(LogFuncionalidadePedidoController.montarTagItemPedido("P1"), "salvarGrade", "M=2");
        LogFuncionalidadePedidoController.adicionarOuSubstituirTag(LogFuncionalidadePedidoController.montarTagItemPedido("P1"), "IdTributacao", 3);
        // Saving under order 9001 writes the gathered tags into LogFuncionalidade under
        // "Log"/"9001". It also resets the in-memory log to "{}", as checked four lines down.
        LogFuncionalidadePedidoController.salvarFuncPedido("9001");
        LogFuncionalidade log = LogFuncionalidade.obter("Log", "9001");
        JSONObject valor = new JSONObject(log.getValor());
        assertEquals(12.5, valor.getDouble("margem_contribuicao"), 0.001);
        assertEquals("M=2", valor.getJSONObject("codItemPedido_P1").getString("salvarGrade"));
        assertEquals(3, valor.getJSONObject("codItemPedido_P1").getInt("IdTributacao"));
        assertEquals("{}", LogFuncionalidadePedidoController.obterLog());

        // A portable-print log, sent at sync as the sync sends it, then removed.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                // The print log gets a generated uniqueId as its primary key. It is marked as a
                // successful IMPRESSAO_PEDIDO with the printer name and order as its descriptions.
                LogFuncionalidadePadrao impressao = r.createObject(LogFuncionalidadePadrao.class, Util.gerarUId());
                impressao.setIdTipoLogFuncionalidade(TipoLogFuncionalidade.IMPRESSAO_PEDIDO.obterId());
                impressao.setSucesso(true);
                impressao.setDescricao1("DPP-250");
                impressao.setDescricao2("Pedido 9001");
            });
            ServidorDemander servidor = ServidorDemander.iniciar().apontarApp();
            // A one-element array lets the anonymous callback count the calls to onAtualizar.
            final int[] enviados = {0};
            try {
                // The builder maps descricao1 to nomeImpressora and descricao2 to infoAdicional,
                // and sends only the types listed by LogImpressaoPortatilController.
                new LogFuncionalidadePadraoExportacao()
                        .setRealm(realm)
                        .setUrl("https://android.vendas.example/ws/salvar_log_impressao_portatil")
                        .setArrTipoLogs(LogImpressaoPortatilController.obterListaIdTopoLog())
                        .setNomeTabela("LogFuncionalidadePadrao")
                        .setNomeParamDesc1("nomeImpressora")
                        .setNomeParamDesc2("infoAdicional")
                        .setAtualizaLogExportacao(new IAtualizaLogExportacao() {
                            @Override
                            public void onAtualizar(String nomeTabela, int registrosAtualizados) {
                                enviados[0]++;
                            }

                            @Override
                            public void onErro(String nomeTabela, Exception e) {
                                // Any export error is turned into a test failure.
                                throw new AssertionError(e);
                            }
                        })
                        .executar();
                List<Map<String, String>> recebidos = servidor.registros("LogImpressaoPortatil");
                assertEquals(1, recebidos.size());
                assertEquals("DPP-250", recebidos.get(0).get("nomeImpressora"));
                // A log saved with sucesso true reaches the server with erro "Nao".
                assertEquals("Nao", recebidos.get(0).get("erro"));
            } finally {
                servidor.parar();
            }
            // The callback must fire exactly once, and the sent record must be removed from the
            // local Realm.
            assertEquals(1, enviados[0]);
            assertEquals(0, realm.where(LogFuncionalidadePadrao.class).count());
        }
    }

    @Test
    public void resumoDaUltimaVisitaDoCliente() {
        Cliente cliente = CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        TextView texto = new TextView(tela);
        // With no visit recorded, the task fills the TextView with nunca_visitado once the main
        // looper runs.
        new UltimaVisitaLoadTask(cliente, texto, tela).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RString.obter(R.string.nunca_visitado), texto.getText().toString());

        VisitaSemVenda visita = new VisitaSemVenda();
        visita.setCodCliente("10");
        visita.setUniqueIdCliente("U10");
        visita.setCodVendedor("7");
        visita.setCodMotivo("3");
        // A visit without a sale three days ago, plus a 15-day interval set on the client object
        // passed to the task, gives the text "interval 15 days - last visit 3 days" from the three
        // formatted strings.
        visita.setDataHora(Data.somarDias(Data.Agora(), -3));
        VisitaSemVendaDAO.getInstance().salvar(visita);
        cliente.setIntervaloVisitas(15);
        new UltimaVisitaLoadTask(cliente, texto, tela).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RString.obter(R.string.intervalo_visitas_x_dias, 15) + " - "
                + RString.obter(R.string.ultima_visita_x, RString.obter(R.string.x_dias, 3)), texto.getText().toString());
    }

    /** J74: a product photo opened full screen, then shared to WhatsApp. */
    @Test
    public void fotoDoProdutoVistaECompartilhada() throws Exception {
        // A 40×30 PNG is written under the external files directory, at Demander/fotos/P1.png.
        File foto = new File(tela.getExternalFilesDir(null), "Demander/fotos/P1.png");
        foto.getParentFile().mkdirs();
        try (java.io.FileOutputStream saida = new java.io.FileOutputStream(foto)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, saida);
        }
        new VisualizadorDeImagem().setActivity(tela).setFoto(foto).executar();
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(actVisualizarFoto.class.getName(), aberta.getComponent().getClassName());

        actVisualizarFoto visualizacao = Robolectric.buildActivity(actVisualizarFoto.class, aberta).setup().get();
        // Opening the viewer shows no alert dialog and keeps btnSalvar hidden.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(android.view.View.GONE, visualizacao.findViewById(R.id.btnSalvar).getVisibility());
        visualizacao.findViewById(R.id.btnMenuContexto).performClick();
        // The context menu's item 1 shares the photo. The resulting send intent targets
        // com.whatsapp with a Uri from the app's file provider.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent envio = shadowOf(visualizacao).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("com.whatsapp", envio.getPackage());
        assertEquals("br.com.fennofen.demander3.provider", ((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
