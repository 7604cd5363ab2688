/*
 * Connects NfePrinterA7 to a shadow Bluetooth device and checks the exact text of one DANFE
 * recipient block. The socket's output is piped into a PipedInputStream, so the bytes the printer
 * class writes can be read back after genAllByFields returns. Connection picks the paired device
 * by name: a lower-case name with a trailing space matches, while a different model name does not.
 */
package br.com.fennofen.impressao.leopard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** A DANFE block sent to a paired Leopard A7 over its Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
public class NfePrinterA7Test {

    private static final String ENDERECO = "00:11:22:33:44:77";

    @Test
    public void blocoDoDestinatarioOmiteLinhasSemValorECortaOUltimoValor() throws Exception {
        // Grants the permission so the adapter calls the class makes are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ENDERECO);
        shadowOf(device).setName("Leopardo A7 Light");
        // a paired device whose name is not cached is skipped, not a crash of the listing
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device, ShadowBluetoothDevice.newInstance("00:11:22:33:44:78"))));
        // The test expects the class's writes for this address to reach this socket's output
        // stream.
        BluetoothSocket socket = adapter.getRemoteDevice(ENDERECO)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The 64 KiB buffer holds the whole block, because the writer runs on the test thread and
        // would block on a full pipe before anything reads it.
        PipedInputStream impressora = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(impressora));

        NfePrinterA7 nfe = new NfePrinterA7();
        // A different model name finds no device, so connect answers false.
        assertFalse(new NfePrinterA7().connect("DPP-350", false));
        assertTrue(nfe.connect("leopardo a7 light ", false));
        // Ten values in template order: name, issue date, street, city, exit date, postal code, an
        // empty value, document number, exit time and a 33-character last value.
        nfe.genAllByFields(nfe.templateReceiver, nfe.tagsReceiver,
                new String[]{"Mercado São João", "05/03/2024", "Rua A, 10", "Santos - Centro - SP", "06/03/2024",
                        "11000-000", "", "12345678000199", "10:30:00", "123456789012345678901234567890XYZ"},
                1, nfe.sizeslastitem, 0);

        // Everything was written before this point, so available() covers the whole block.
        byte[] enviado = new byte[impressora.available()];
        impressora.read(enviado);
        // Accented letters come out plain, the empty value leaves no line, the exit date and time
        // share one line, and the last value is cut after its thirtieth character, dropping XYZ.
        assertEquals("\nDESTINATARIO\nMercado Sao Joao\nEmissao: 05/03/2024\nRua A, 10\nSantos - Centro - SP\n"
                        + "Saida: 06/03/2024 10:30:00\nCEP: 11000-000\nCNPJ/CPF: 12345678000199\nIE: 123456789012345678901234567890\n",
                new String(enviado, StandardCharsets.ISO_8859_1));
    }
}
