/*
 * Talks to a Bluetooth printer over an RFCOMM socket and prints a list of image files as one
 * raster bitmap. inicializarBT opens the socket and wraps it in a ProtocolAdapter and a Printer;
 * isConectado, desconectar and the print path all read that shared state. imprimirImagens
 * connects, concatenates the images' pixels, converts them to grayscale and dithers them to black
 * and white. It then packs 24-row bands into raw command buffers and disconnects when it finishes
 * or fails. Image data goes straight to the adapter's raw output stream; the Printer object is
 * used only for beeps during timed pauses.
 */
package br.com.pelvilin.plugin_impressor_portatil.controllers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.pelvilin.plugin_impressor_portatil.utils.BitmapUtils;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DatectsPrinterController {
    /**
     * Public so the plugin can test it for null; it is null on devices without a Bluetooth
     * adapter.
     */
    public BluetoothAdapter btAdapter;
    /**
     * Set by inicializarBT and cleared by desconectar; isConectado needs both mPrinter and a
     * connected mBtSocket.
     */
    private Printer mPrinter;
    private ProtocolAdapter mProtocolAdapter;
    private BluetoothSocket mBtSocket;

    public DatectsPrinterController() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void inicializarBT(String endereco) throws Exception {
        try {
            // Fixed service record UUID used to open the RFCOMM socket to the remote device.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

            BluetoothDevice mBtDevice = btAdapter.getRemoteDevice(endereco);

            // Reset so that if socket creation itself fails, desconectar in the fallback path sees
            // null rather than a socket from an earlier connection.
            mBtSocket = null;
            try {
                mBtSocket = mBtDevice.createRfcommSocketToServiceRecord(uuid);
                mBtSocket.connect();
            } catch (IOException e1) {
                // Closes the half-open socket, and any adapter from a prior connection, before
                // retrying; close failures are swallowed.
                desconectar();
                try {
                    // The fallback calls the createRfcommSocket(int) method by reflection to open
                    // channel 1 directly instead of using the service record lookup.
                    Method mMethod = mBtDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                    mBtSocket = (BluetoothSocket)mMethod.invoke(mBtDevice, 1);
                    mBtSocket.connect();
                } catch (Exception e2) {
                    // Rethrown so the outer catch wraps it in an Exception whose message starts
                    // with "Erro ao inicializar a conexão Bluetooth.".
                    throw e2;
                }
            }

            // Stream that will be used in communication.
            InputStream is = mBtSocket.getInputStream();
            OutputStream os = mBtSocket.getOutputStream();

            // Create ProtocolAdapter to handle communication protocol used by device.
            mProtocolAdapter = new ProtocolAdapter(is, os);

            // When protocol mode is enabled, the Printer uses logical channel 1; otherwise it is
            // built on the raw streams.
            if (mProtocolAdapter.isProtocolEnabled()) {
                // Printer is set to use protocol.
                // Get channel for printer.
                ProtocolAdapter.Channel channel = mProtocolAdapter.getChannel(1);

                // Create printer object to handle printer commands.
                mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
            } else {
                // Create printer object to handle printer commands.
                mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
            }
        }
        catch (Exception ex) {
            // Only the message is kept; the original exception type and stack trace are lost.
            throw new Exception("Erro ao inicializar a conexão Bluetooth. " + ex.getMessage());
        }
    }

    public boolean isConectado() {
        // All three conditions must hold, so a connected socket without a Printer counts as
        // disconnected.
        return (mPrinter != null && mBtSocket != null && mBtSocket.isConnected());
    }

    /**
     * Each step tolerates a missing or already closed resource, so this can run after a partial
     * connect or twice in a row.
     */
    public void desconectar() {
        try {
            if (mProtocolAdapter != null) {
                mProtocolAdapter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPrinter = null;

        try {
            // With no socket this throws a NullPointerException, which the empty catch absorbs.
            mBtSocket.close();
        } catch (Exception e1) {

        }

        mBtSocket = null;
    }

    public List<Map<String, Object>> obterListaImpressoras() throws Exception {
        if (btAdapter == null) {
            throw new Exception("Bluetooth adapter não foi inicializado ou não existe.");
        }

        List<Map<String, Object>> responseList = new ArrayList<>();

        // getBondedDevices returns only paired devices; no discovery scan is started.
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        for(BluetoothDevice device : pairedDevices) {
            Map<String, Object> deviceMap = new HashMap<>();
            deviceMap.put("address", device.getAddress());
            deviceMap.put("name", device.getName());
            deviceMap.put("type", device.getType());

            responseList.add(deviceMap);
        }

        return responseList;
    }

    /**
     * The finally block disconnects even on success, so this only probes whether a connection can
     * be made. The isConectado result is computed before the disconnect runs.
     */
    public boolean tentarConectarNaImpressora(String endereco) {
        try {
            this.inicializarBT(endereco);
            return this.isConectado();
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            this.desconectar();
        }
    }

    public void imprimirImagens(String endereco, String[] pathsImagens, int intervaloEntrePacotes) throws Exception {
        try {
            // Opens a fresh connection for this job, and the finally block closes it whether
            // printing succeeds or throws.
            this.inicializarBT(endereco);
            List<Integer> listaDePixelsDeTodasImagens = new ArrayList<>();
            List<AlturaPausa> alturaPausa = new ArrayList<AlturaPausa>();
            int widthTotalImagens = 0;
            int heightTotalImagens = 0;

            for(String path : pathsImagens) {
                try {
                    // A path like "x_PAUSA_5_PAUSA_.png" splits into ["x", "5", ".png"]. The
                    // middle part, 5, is recorded as a pause at the current total height, which is
                    // this image's first row. Paths that split into fewer than three parts carry
                    // no pause.
                    String[] partesPath = path.split("_PAUSA_");
                    if (partesPath.length > 2) {
                        String pausaString = partesPath[1];
                        int pausa = Integer.parseInt(pausaString);
                        alturaPausa.add(new AlturaPausa(heightTotalImagens,pausa));

                        System.out.println("Tempo de espera no arquivo: " + path + ": " + pausa + " na altura: " + heightTotalImagens);
                    }
                }
                catch (Exception ex) {
                    // A non-numeric pause is only logged, and the image itself is still printed.
                    System.out.println("Erro no Tempo de espera no arquivo: " + path + ":  na altura: " + heightTotalImagens + " erro: " + ex.getMessage());
                }

                // The full path, markers included, names the file. Missing files are skipped, but
                // a pause already parsed from their name stays recorded.
                File imageFile = new File(path);
                if(!imageFile.exists()) {
                    continue;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                // Overwritten for each image, so the final width is the last image's width; rows
                // only line up when every image has the same width.
                widthTotalImagens = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Heights accumulate: images 240 and 160 rows tall give 400 rows, and a pause on
                // the second image sits at row 240.
                heightTotalImagens += height;

                int[] pixelsImagem = BitmapUtils.getIntArray(bitmap, widthTotalImagens, height);

                // adiciona os pixels de cada imagem carregados do path como se fosse um conteudo unico de imagem
                for(int pixel : pixelsImagem) {
                    listaDePixelsDeTodasImagens.add(pixel);
                }
            }

            // Unboxes the Integer list into the int array that the grayscale and dithering steps
            // edit in place.
            int[] argbArray = new int[listaDePixelsDeTodasImagens.size()];
            for(int i = 0; i < listaDePixelsDeTodasImagens.size(); i++) {
                argbArray[i] = listaDePixelsDeTodasImagens.get(i);
            }

            // Passes 20 as the feed amount to imprimirLinhasVazias; the same feed is sent before
            // and after the image.
            this.imprimirLinhasVazias(20);

            this.imprimirIntArray(argbArray, widthTotalImagens, heightTotalImagens, intervaloEntrePacotes, alturaPausa);

            this.imprimirLinhasVazias(20);
        } finally {
            this.desconectar();
        }
    }

    class AlturaPausa {
        private int altura;
        private int pausa;

        public AlturaPausa(int altura, int pausa) {
            this.altura = altura;
            this.pausa = pausa;
        }
    }

    /**
     * Works in place on pixels: ARGB values become gray levels 0–255, then 0 or 255 after
     * dithering, and finally bits packed into 24-row bands.
     */
    private void imprimirIntArray(int[] pixels, int width, int height, int intervaloEntrePacotes, List<AlturaPausa> alturaPausa) throws Exception {
        this.imprimirLinhasVazias(10);

        this.esperar(intervaloEntrePacotes);

        // Returns after the initial feed and wait when no image was decoded, so no raster data is
        // sent.
        if (width < 1 || height < 1) return;
        convertARGBToGrayscale(pixels, width, height);
        ditherImageByFloydSteinberg(pixels, width, height);


        int offset = 0;
        // cabeçalho de 8 bytes no início do pacote, seguido de 3 bytes por coluna e um LF final
        final int headerLength = 8;
        // One band buffer holds 8 header bytes, 3 bytes per column (24 rows at 1 bit each) and a
        // final line feed; width 384 gives 384 × 3 + 8 + 1 = 1161 bytes.
        byte[] printerData = new byte[width * 3 + headerLength + 1];

        // Holds the instance lock for the whole image, so reset and imprimirLinhasVazias, which
        // lock the same object, cannot interleave their bytes with it.
        synchronized (this) {
            printerData[0] = 0x1B;
            printerData[1] = 0x33;
            printerData[2] = 0x18;

            // These first three bytes are sent alone and flushed before the header is written into
            // the same array.
            mProtocolAdapter.getRawOutputStream().write(printerData, 0, 3);
            mProtocolAdapter.getRawOutputStream().flush();

            this.esperar(20);

            printerData[1] = 0x1B;
            printerData[1] = 0x61;
            printerData[2] = 1;
            printerData[3] = 0x1B;
            printerData[4] = 0x2A;
            printerData[5] = 0x21;
            // The column count is split into low and high bytes: width 384 gives 128 and 1.
            printerData[6] = (byte) (width % 0x100);
            printerData[7] = (byte) (width / 0x100);
            // The trailing line feed ends each band and is never touched by the zeroing loop
            // below.
            printerData[printerData.length - 1] = 0x0A;

            for (int y = 0; y < height; ++y) {

                // The pause check runs for each row: at a recorded height the printer beeps and
                // the thread sleeps pausa × 1000 ms before that row is packed.
                for (AlturaPausa pausa : alturaPausa) {
                    if (pausa.altura == y) {
                        System.out.println("Vai aguardar " + pausa.pausa * 1000 + " segundos");
                        this.mPrinter.beep();
                        this.esperar(pausa.pausa * 1000);
                    }
                }

                // Every 24 rows the filled band is sent and its data bytes are zeroed; at y = 24
                // the buffer holds rows 0–23. Row 0 is excluded because nothing has been packed
                // yet.
                if ((y > 0) && (y % 24 == 0)) {
                    imprimir(printerData);

                    for (int i = headerLength; i < printerData.length - 1; i += 3) {
                        printerData[i] = 0;
                        printerData[i + 1] = 0;
                        printerData[i + 2] = 0;
                    }
                }

                for (int x = 0; x < width; ++x) {
                    // Row y sets a bit in byte (y % 24) / 8 of column x's triple, most significant
                    // bit first, so y = 10 lands in byte 1, bit 5. Only a dark pixel, below 128,
                    // sets its bit.
                    printerData[headerLength + 3 * x + ((y % 24) / 8)] |= ((pixels[offset] < 128) ? 1 : 0) << (7 - y % 8);
                    offset++;
                }

                // Sleeps intervaloEntrePacotes ms after every row, so 400 rows at 5 ms add about 2
                // s.
                this.esperar(intervaloEntrePacotes);
            }

            this.esperar(intervaloEntrePacotes);

            // Sends the last band: either the rows left after the final multiple of 24, or a full
            // band when the height divides by 24.
            imprimir(printerData);

            this.esperar(20);

            imprimirLinhasVazias(10);

            this.esperar(20);
        }
    }

    /**
     * An interrupt is rethrown unchecked, which aborts printing and lets the callers' finally
     * blocks disconnect.
     */
    private void esperar(int timeInMills) {
        try {
            Thread.sleep(timeInMills);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void imprimir(byte[] printerData) throws IOException {
        // Always writes to the adapter's raw output stream, whichever streams the Printer was
        // built on.
        mProtocolAdapter.getRawOutputStream().write(printerData);
        mProtocolAdapter.getRawOutputStream().flush();
    }

    public void imprimirLinhasVazias(int lines) throws IOException {
        // The count is sent as a single byte, hence the 0–255 range.
        if (lines < 0 || lines > 255) {
            throw new IllegalArgumentException("The lines is out of range");
        }

        byte[] data = new byte[]{0x1b, 0x4a, (byte) lines};

        synchronized (this) {
            // Every feed first sends the reset sequence, under the same lock.
            this.reset();
            imprimir(data);
        }
    }

    public void reset() throws IOException {
        // Locks the same object as the other writers; the lock is reentrant when this is called
        // from imprimirLinhasVazias or the image path.
        synchronized (this) {
            byte[] data = new byte[]{
                    0x1b, 0x40,
                    0x1b, 0x32,
                    0x1b, 0x49, 0x00,
                    0x1b, 0x21, 0x00,
                    0x1d, 0x4c, 0x00, 0x00,
            };

            imprimir(data);
        }
    }

    /** Converts ARGB to the grayscale. */
    private static void convertARGBToGrayscale(int[] pixels, int width, int height) {
        int k = 0;
        for (int i = 0; i < height; ++i) {
            int R, G, B, Y;
            for (int j = 0; j < width; ++j) {
                R = (pixels[k] >> 16) & 0xff;
                G = (pixels[k] >> 8) & 0xff;
                B = pixels[k] & 0xff;
                // Integer luminance whose weights sum to 64, so >> 6 divides by 64: white gives
                // 255, and pure red gives 255 × 19 >> 6 = 75.
                Y = (R * 19 + G * 38 + B * 7) >> 6;
                // The slot now holds a gray level instead of a colour, and alpha is discarded.
                pixels[k] = Y & 0xff;
                k++;
            }
        }
    }

    /**
     * Pixels below THRESHOLD[0] become black (0); all others become white (255).
     */
    private static final int[] THRESHOLD = {128,};
    /**
     * Weights for the row below, left to right; together with the 7 sent to the right they sum to
     * 16.
     */
    private static final int[] WEIGHTS = {3, 5, 1,};

    /** Dither image by Floyd–Steinberg algorithm. */
    private static void ditherImageByFloydSteinberg(int[] pixels, int width, int height) {
        int k = 0;
        final int m = width - 1;
        final int n = height - 1;
        int error;
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                // Get error.
                if (pixels[k] < THRESHOLD[0]) {
                    // Example: gray 100 becomes 0 with error 100, while gray 200 becomes 255 with
                    // error -55.
                    error = pixels[k];
                    pixels[k] = 0;
                } else {
                    error = pixels[k] - 255;
                    pixels[k] = 255;
                }

                // Diffuses the error to neighbours.
                if (j != m) {
                    // The right neighbour gets 7/16 of the error, 100 × 7 / 16 = 43 in the
                    // example, clamped to 0–255.
                    pixels[k+1] += error * 7 / 16;
                    if (pixels[k+1] < 0) {
                        pixels[k+1] = 0;
                    } else if (pixels[k+1] > 255) {
                        pixels[k+1] = 255;
                    }
                }
                // Skipped on the last row, which has no row below; the x bounds check skips the
                // missing left or right neighbour at the edges.
                if (i != n) {
                    int r = 0;
                    for (int f = -1; f <= 1; ++f) {
                        int x = j + f;
                        if (x >= 0 && x < width) {
                            // k + width + f is the pixel below, shifted by f. Integer division
                            // truncates, so a small error spreads nothing there: an error of 5
                            // gives 1 × 5 / 16 = 0.
                            pixels[k+width+f] += WEIGHTS[r] * error / 16;
                            if (pixels[k+width+f] < 0) {
                                pixels[k+width+f] = 0;
                            } else if (pixels[k+width+f] > 255) {
                                pixels[k+width+f] = 255;
                            }
                        }
                        r++;
                    }
                }
                k++;
            }
        }
    }
}
