/*
 * Runs ImpressaoListaDeDadosTask synchronously under Robolectric against a shadowed Bluetooth
 * adapter whose bonded devices the test sets. The output of the printer's RFCOMM socket is
 * redirected into a pipe that the test reads after the task ends. The task gets the lines to print
 * from the ISeletorListaImpressao and reports its result through ISucessoOuErro, which stores it
 * in sucesso or erro. Each test pairs a device, runs imprimir and checks either the bytes sent to
 * the printer or the error message that lists the paired devices.
 */
package br.com.fennofen.demander.negocio.modulos.impressao_termica_bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import br.com.fennofen.demander.infraestrutura.interfaces.ISeletorListaImpressao;
import br.com.fennofen.demander.infraestrutura.interfaces.ISucessoOuErro;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** A payment receipt printed on the paired thermal printer, over its Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class ImpressaoListaDeDadosTaskTest {

    /**
     * Three lines with accented letters; the first test expects them to reach the printer without
     * accents.
     */
    private static final List<String> RECIBO_47 = Arrays.asList("*** RECIBO ***", "Recebemos de:", "José Conceição");
    /**
     * Different content from the 47-column list, so the output shows which list the task picked.
     */
    private static final List<String> RECIBO_32 = Collections.singletonList("recibo estreito");

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled only by the success callback; JUnit creates a new instance per test, so both fields
     * start out null.
     */
    private String sucesso;
    private Exception erro;

    @Before
    public void permitirBluetooth() {
        // Grants BLUETOOTH_CONNECT to the application, so the task's adapter and socket calls are
        // not refused for lack of permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void impressora47ColunasRecebeAListaDe47SemAcentosEOSucessoEAvisado() throws Exception {
        // The only bonded device, at the same address whose socket output ladoDaImpressora
        // redirects.
        parear(dispositivo("00:11:22:33:44:55", "DPP-350"));
        PipedInputStream impressora = ladoDaImpressora("00:11:22:33:44:55");

        imprimir();

        assertNull(erro);
        assertEquals("Recibo impresso", sucesso);
        // By this point the task has finished on this thread, so available() covers everything it
        // wrote.
        byte[] enviado = new byte[impressora.available()];
        impressora.read(enviado);
        // Expected bytes: each line followed by a newline, then five more newlines, with the
        // accents removed; ISO-8859-1 turns each byte into exactly one character.
        assertEquals("*** RECIBO ***\nRecebemos de:\nJose Conceicao\n\n\n\n\n",
                new String(enviado, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void semImpressoraConhecidaPareadaNadaEImpressoEOErroListaOsPareados() throws Exception {
        // A bonded device whose name the task does not accept as a printer: nothing is written,
        // and the error message lists the bonded names in brackets.
        parear(dispositivo("00:11:22:33:44:66", "Fone JBL"));

        imprimir();

        assertNull(sucesso);
        assertTrue(erro.getMessage().startsWith("Erro ao imprimir\n"));
        assertTrue(erro.getMessage().contains("[Fone JBL]"));
    }

    private void imprimir() {
        FluxoMensagensImpressao mensagens = new FluxoMensagensImpressao();
        mensagens.setTituloGeral("Recibo");
        mensagens.setTextoInicial("Iniciando");
        mensagens.setTextoConexaoImpressora("Conectando");
        mensagens.setTextoImpressaoEmAndamento("Imprimindo");
        mensagens.setTextoConclusaoSucesso("Recibo impresso");
        mensagens.setTextoConclusaoErro("Erro ao imprimir");

        // executeOnExecutor(Runnable::run) runs the background step on the calling thread, and
        // idling the main looper afterwards delivers the callbacks it posted, so by the time
        // imprimir returns the outcome is already known.
        new ImpressaoListaDeDadosTask()
                .setContextWeakReference(activity)
                .setActivity(activity)
                .setHandler(new Handler(Looper.getMainLooper()))
                .setSeletorListaImpressao(new ISeletorListaImpressao() {
                    @Override
                    public List<String> montarListaPara47Caracteres() {
                        return RECIBO_47;
                    }

                    @Override
                    public List<String> montarListaPara32Caracteres() {
                        return RECIBO_32;
                    }
                })
                .setSucessoOuErro(new ISucessoOuErro() {
                    @Override
                    public void sucesso(String mensagem) {
                        sucesso = mensagem;
                    }

                    @Override
                    public void erro(Exception e) {
                        erro = e;
                    }
                })
                .setFluxoMensagensImpressao(mensagens)
                .executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BluetoothDevice dispositivo(String endereco, String nome) {
        // ShadowBluetoothDevice.newInstance builds a device for an address without any real radio;
        // its name is set on the shadow.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(endereco);
        shadowOf(device).setName(nome);
        return device;
    }

    private static void parear(BluetoothDevice device) {
        // Replaces the adapter's set of bonded devices with exactly this one device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }

    /** What the task writes to the printer's RFCOMM socket arrives here. */
    private static PipedInputStream ladoDaImpressora(String endereco) throws Exception {
        // Opens a socket for the same address and service UUID the task is expected to connect
        // with; the stream set on its shadow is where the task's writes end up.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(endereco)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // A buffer of 1 << 16 = 65536 bytes, because the pipe is read only after the task ends and
        // a full buffer would block the writing thread, here the test's own.
        PipedInputStream impressora = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(impressora));
        return impressora;
    }
}
