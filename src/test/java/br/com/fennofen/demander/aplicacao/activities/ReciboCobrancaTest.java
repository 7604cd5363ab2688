/*
 * Checks printing of a payment's receipt from its title's payment list. preparar seeds client 10,
 * the payment method DINHEIRO, title T55 worth 100 and one payment of 40 received yesterday.
 * imprimirPelaListagem opens the list for that title and fires the context-menu item on row 0.
 * With a paired Bluetooth device, the receipt text reaches the ImpressoraBluetooth shadow. With
 * tipoImpressaoPortatil set to "1", the list instead starts the Flutter print activity with the
 * receipt as JSON, and nothing reaches the shadow.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.impressao.ImpressoraBluetooth;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.util.Collections;
import java.util.Date;

/**
 * A payment's receipt printed from its title's payment list (context menu "imprimir recibo"): as
 * text on the paired Bluetooth printer, or, when the company prints by image, through the Flutter
 * print module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ImpressoraBluetooth.class)
public class ReciboCobrancaTest {

    /**
     * Fixed once per test instance, so the date stored on the payment and the date the assertions
     * format are the same value.
     */
    private final Date recebidoEm = Data.somarDias(Data.Hoje(), -1);

    @Before
    public void preparar() {
        CenarioTelasCliente.preparar();
        CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        FormaPagamento dinheiro = new FormaPagamento();
        dinheiro.setCodigo("1");
        dinheiro.setDescricao("DINHEIRO");
        dinheiro.setAtivo(true);
        // The only method seeded, and it allows registering payments; the receipt names it as the
        // form of payment.
        dinheiro.setPermiteRegistroCobranca(true);
        dinheiro.setPercJurosDesconto(0.0);
        dinheiro.setValorMinimoPedido(0.0);
        FormaPagamentoDAO.getInstance().salvar(dinheiro);
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                TituloFinanceiro titulo = new TituloFinanceiro();
                titulo.setUid(Util.gerarUId());
                titulo.setIdRetaguarda(55);
                titulo.setCodigo("T55");
                titulo.setNumParcela("1");
                titulo.setCodCliente(10);
                titulo.setCpfCnpjCliente("11.222.333/0001-81");
                titulo.setValor(100.0);
                titulo.setDataTitulo(Data.somarDias(Data.Hoje(), -30));
                // Due today, issued 30 days ago; both dates are relative to today so the scenario
                // does not age.
                titulo.setDataVencimento(Data.Hoje());
                titulo.setAtivo(true);
                r.insertOrUpdate(titulo);
                // The payment printed in both tests: 40 on T55/1, method "1", seller 7, received
                // on recebidoEm.
                RecebimentoFinanceiro recebido = RecebimentoFinanceiro.criarNovo(r);
                recebido.setCodTituloFinanceiro("T55");
                recebido.setNumParcela("1");
                recebido.setCodFormaPagamento("1");
                recebido.setCodVendedor(7);
                recebido.setValor(40.0);
                recebido.setDataRecebimento(recebidoEm);
            });
        }
    }

    @Test
    public void reciboImpressoEmTextoNaImpressoraBluetooth() {
        // Makes Bluetooth usable for the print path: the connect permission is granted, the
        // adapter is enabled, and one bonded device is present.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressora).setName("DPP-350");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
        // Read and discarded before printing, so the text checked afterwards is taken as the
        // output of this print alone.
        ImpressoraBluetooth.recebido();

        imprimirPelaListagem();

        String impresso = ImpressoraBluetooth.recebido();
        // Each fragment is checked with contains, so spacing between lines is free; "_".repeat(47)
        // expects a run of 47 underscores.
        for (String linha : new String[]{"*** RECIBO ***", "Recebemos de:", "MERCADO BOA VISTA", "11.222.333/0001-81",
                "a importancia de " + Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(40.0),
                "pela forma de pagamento DINHEIRO", " referente ao titulo T55-1.", Data.DateToStr(recebidoEm), "_".repeat(47)})
            assertTrue(linha + " in " + impresso, impresso.contains(linha));
        try (Realm realm = RealmUtils.getRealm()) {
            // Printing by text marks the payment's receipt as printed.
            assertTrue(realm.where(RecebimentoFinanceiro.class).findFirst().getReciboImpresso());
        }
    }

    @Test
    public void empresaQueImprimePorImagemAbreOModuloDeImpressaoComORecibo() throws Exception {
        // Set before the list is built, so the list takes the image-printing path.
        CenarioTelasCliente.configuracao("tipoImpressaoPortatil", "1");
        actRecebimentoFinanceiroListagem listagem = imprimirPelaListagem();

        ShadowActivity.IntentForResult aberta = shadowOf(listagem).getNextStartedActivityForResult();
        assertEquals(actImpressaoPortatilFlutter.class.getName(), aberta.intent.getComponent().getClassName());
        // Pins the request code the list uses to start the print activity.
        assertEquals(64965, aberta.requestCode);
        // Nothing went to the Bluetooth shadow when printing by image.
        assertEquals("", ImpressoraBluetooth.recebido());
        // The whole receipt travels as one JSON string in the "jsonDados" extra.
        JSONObject json = new JSONObject(aberta.intent.getStringExtra("jsonDados"));
        assertEquals("recibo_cobranca", json.getString("tipo_impressao"));
        JSONObject recibo = json.getJSONObject("dados");
        assertEquals("MERCADO BOA VISTA", recibo.getString("cliente_nome"));
        assertEquals("T55", recibo.getString("titulo_codigo"));
        // The amount is formatted the same way as in the text receipt, with the company's decimal
        // places.
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(40.0), recibo.getString("valor_recebido"));
        assertEquals(Data.DateToStr(recebidoEm), recibo.getString("data"));
    }

    /** Opens the title's payment list and picks "imprimir recibo" on its first payment. */
    private static actRecebimentoFinanceiroListagem imprimirPelaListagem() {
        actRecebimentoFinanceiroListagem listagem = Robolectric.buildActivity(actRecebimentoFinanceiroListagem.class,
                new Intent().putExtra("idRetaguarda", 55)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly the one seeded payment is listed, so row 0 is that payment.
        assertEquals(1, listagem.getListView().getAdapter().getCount());
        // Id 13 is the item the listing handles as the receipt print. getMenuInfo is overridden
        // because a bare RoboMenuItem carries no row, and the handler needs one: position 0.
        RoboMenuItem imprimir = new RoboMenuItem(13) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(listagem.getListView(), 0, 0);
            }
        };
        // Called directly, with no long-press menu shown.
        listagem.onContextItemSelected(imprimir);
        // Runs any work the print action queued on the main looper before the callers check its
        // output.
        shadowOf(Looper.getMainLooper()).idle();
        return listagem;
    }
}
