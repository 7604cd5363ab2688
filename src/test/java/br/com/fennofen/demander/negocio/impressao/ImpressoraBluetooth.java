package br.com.fennofen.demander.negocio.impressao;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A paired printer for Robolectric: each RFCOMM socket is a new one, as on a device (Robolectric
 * keeps one for the whole process, closed once the first user closes it), and whatever any of them
 * sends is kept for the test. Use with {@code @Config(shadows = ImpressoraBluetooth.class)}.
 */
@Implements(BluetoothDevice.class)
public class ImpressoraBluetooth extends ShadowBluetoothDevice {

    private static final ByteArrayOutputStream RECEBIDO = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                synchronized (RECEBIDO) {
                    RECEBIDO.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (RECEBIDO) {
                    RECEBIDO.write(b, off, len);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return socket;
    }

    /** What the printer received since the last call, as ISO-8859-1 text. */
    public static String recebido() {
        synchronized (RECEBIDO) {
            String texto = new String(RECEBIDO.toByteArray(), StandardCharsets.ISO_8859_1);
            RECEBIDO.reset();
            return texto;
        }
    }
}
