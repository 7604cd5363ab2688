/*
 * Calls the printer plugin's method channel as the Dart side would, through a FlutterEngine's
 * binary messenger, and checks both the replies and the raw printed bytes. chamarPeloDart sends
 * one call and pumps the main looper until a reply arrives. png writes solid 8 by 24 images to the
 * cache directory. ocorrencias, repetido and concat build and count the expected byte patterns.
 * The printing test pipes the shadow Bluetooth socket's output into a PipedInputStream and reads
 * the whole stream once the call has answered.
 */
package br.com.pelvilin.plugin_impressor_portatil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Dart side of the printer plugin's channel; the engine puts the plugin on itself (GeneratedPluginRegistrant). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImpressaoPortatilPluginTest {

    /**
     * Method calls are sent on this channel name, so it has to match the one the plugin listens
     * on.
     */
    private static final String CANAL = "plugin_impressor_portatil/methods";
    private static final String ENDERECO = "00:11:22:33:44:55";
    /**
     * RESET is fourteen bytes, so RESET plus the three-byte feed makes the 17 bytes compared at
     * each end of the stream.
     */
    private static final byte[] RESET = {0x1b, 0x40, 0x1b, 0x32, 0x1b, 0x49, 0x00, 0x1b, 0x21, 0x00, 0x1d, 0x4c, 0x00, 0x00};
    private static final byte[] CABECALHO_FAIXA = {0x1B, 0x61, 1, 0x1B, 0x2A, 0x21, 8, 0};

    @Test
    public void respondeAoDartSeHaBluetoothNoAparelho() throws Exception {
        // The first call answers true; after setIsBluetoothSupported(false) the same call answers
        // false, and an unknown method answers notImplemented.
        assertEquals("[true]", chamarPeloDart("isBluetoothDisponivel", null).toString());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("[false]", chamarPeloDart("isBluetoothDisponivel", null).toString());
        assertEquals("[notImplemented]", chamarPeloDart("imprimirEmOutraLib", null).toString());
    }

    @Test
    public void imprimeComLibDatecsORasterDosPngsNoSocketEApitaNaPausa() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A black and a white image; the white one's name carries _PAUSA_0_, which is expected to
        // produce exactly one beep.
        File preto = png(app, "nota.png", Color.BLACK);
        File branco = png(app, "canhoto_PAUSA_0_PAUSA_.png", Color.WHITE);

        // the printer's side of the RFCOMM socket the plugin's controller opens
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ENDERECO)
            .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        PipedInputStream impressora = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(impressora));

        Map<String, Object> argumentos = new HashMap<>();
        argumentos.put("endereco", ENDERECO);
        // Paths are comma-separated; the missing middle file is passed over, since the call still
        // answers true and exactly one band is found for each existing image.
        argumentos.put("pathsArquivo", preto.getPath() + "," + new File(app.getCacheDir(), "nao_existe.png").getPath() + "," + branco.getPath());
        argumentos.put("intervaloEntrePacotes", 0);
        assertEquals("[true]", chamarPeloDart("imprimirComLibDatecs", argumentos).toString());

        // readAllBytes reads until the pipe reports end of stream, so it relies on the write side
        // being closed when the job ends.
        byte[] enviado = impressora.readAllBytes();
        // starts with a reset and a 20-dot feed, and ends the same way
        assertTrue(Arrays.equals(concat(RESET, new byte[]{0x1b, 0x4a, 20}), Arrays.copyOf(enviado, 17)));
        assertTrue(Arrays.equals(concat(RESET, new byte[]{0x1b, 0x4a, 20}), Arrays.copyOfRange(enviado, enviado.length - 17, enviado.length)));
        // 24-dot line spacing, then one band of 24 rows per image: every dot of the black one set, none of the white one
        assertEquals(1, ocorrencias(enviado, new byte[]{0x1B, 0x33, 0x18}));
        // Each image is one band tall, so each pattern must appear exactly once: all 0xFF for the
        // black image and all 0x00 for the white one.
        assertEquals(1, ocorrencias(enviado, concat(CABECALHO_FAIXA, repetido((byte) 0xFF, 24), new byte[]{0x0A})));
        assertEquals(1, ocorrencias(enviado, concat(CABECALHO_FAIXA, repetido((byte) 0x00, 24), new byte[]{0x0A})));
        // the "_PAUSA_0_" file makes the printer beep once
        assertEquals(1, ocorrencias(enviado, new byte[]{0x1B, 0x72, 'A', '0', 0x03}));
    }

    /**
     * Each call uses a new engine. Success, error and notImplemented all add one entry, and an
     * error is recorded as code and message text.
     */
    private static List<Object> chamarPeloDart(String metodo, Object argumentos) throws InterruptedException {
        List<Object> respostas = new ArrayList<>();
        new FlutterEngine(RuntimeEnvironment.getApplication()).getDartExecutor().getBinaryMessenger()
            .invokeMethodFromDart(CANAL, metodo, argumentos, new MethodChannel.Result() {
                @Override public void success(Object result) { respostas.add(result); }
                @Override public void error(String code, String message, Object details) { respostas.add(code + ": " + message); }
                @Override public void notImplemented() { respostas.add("notImplemented"); }
            });
        // the plugin answers from a background thread through the main looper
        for (int i = 0; i < 1000 && respostas.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return respostas;
    }

    private static File png(Application app, String nome, int cor) throws Exception {
        // 24 rows is exactly one band, matching the single band per image the test expects.
        Bitmap bitmap = Bitmap.createBitmap(8, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(cor);
        File arquivo = new File(app.getCacheDir(), nome);
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            // PNG is lossless, so pixels stay pure black or white and the band bytes can be
            // compared exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        return arquivo;
    }

    /**
     * Slides a window over the data one byte at a time, so overlapping matches are each counted; a
     * pattern longer than the data gives 0.
     */
    private static int ocorrencias(byte[] dados, byte[] trecho) {
        int total = 0;
        for (int i = 0; i + trecho.length <= dados.length; i++) {
            if (Arrays.equals(trecho, Arrays.copyOfRange(dados, i, i + trecho.length))) {
                total++;
            }
        }
        return total;
    }

    private static byte[] repetido(byte valor, int vezes) {
        byte[] bytes = new byte[vezes];
        Arrays.fill(bytes, valor);
        return bytes;
    }

    /**
     * Joins the arrays in argument order; an empty argument list gives an empty array.
     */
    private static byte[] concat(byte[]... partes) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] parte : partes) {
            bytes.write(parte, 0, parte.length);
        }
        return bytes.toByteArray();
    }
}
