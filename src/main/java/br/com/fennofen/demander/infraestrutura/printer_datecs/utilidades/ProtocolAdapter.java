package br.com.fennofen.demander.infraestrutura.printer_datecs.utilidades;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sits between the Bluetooth connection and Printer. A printer that answers the ESC/POS real-time
 * status request (DLE EOT, 10 04 n) works in "protocol" mode: its status is read and reported to a
 * PrinterListener, and the printer is reached through channel 1. Otherwise the raw streams are
 * used as they are.
 */
public class ProtocolAdapter {

    private static final int CANAL_IMPRESSORA = 1;
    private static final long ESPERA_STATUS_MS = 500;

    // DLE EOT n: 3 = error status (bit 6, an auto-recoverable error such as head overheating),
    // 4 = paper sensor status (bits 5 and 6, paper end).
    private static final int STATUS_ERRO = 3;
    private static final int STATUS_PAPEL = 4;

    public interface PrinterListener {
        void onThermalHeadStateChanged(boolean overheated);

        void onPaperStateChanged(boolean paperOut);

        /**
         * ESC/POS has no battery status, so this is never called by this adapter.
         */
        void onBatteryStateChanged(boolean lowBattery);
    }

    public class Channel {
        public InputStream getInputStream() {
            return entrada;
        }

        public OutputStream getOutputStream() {
            return saida;
        }
    }

    private final InputStream entrada;
    private final OutputStream saida;
    private Boolean protocoloAtivo;
    private boolean fechado = false;

    public ProtocolAdapter(InputStream entrada, OutputStream saida) {
        this.entrada = entrada;
        this.saida = saida;
    }

    /**
     * Asks for the paper status once and remembers whether the printer answered.
     */
    public boolean isProtocolEnabled() throws IOException {
        if (protocoloAtivo == null) {
            protocoloAtivo = consultarStatus(STATUS_PAPEL) >= 0;
        }
        return protocoloAtivo;
    }

    /**
     * Reads the head and paper status now and tells the listener about each.
     */
    public void setPrinterListener(PrinterListener listener) throws IOException {
        int erro = consultarStatus(STATUS_ERRO);
        if (erro >= 0) {
            listener.onThermalHeadStateChanged((erro & 0x40) != 0);
        }
        int papel = consultarStatus(STATUS_PAPEL);
        if (papel >= 0) {
            listener.onPaperStateChanged((papel & 0x60) != 0);
        }
    }

    public Channel getChannel(int numero) throws IOException {
        if (numero != CANAL_IMPRESSORA || !isProtocolEnabled()) {
            throw new IOException("Channel " + numero + " not available");
        }
        return new Channel();
    }

    public InputStream getRawInputStream() {
        return entrada;
    }

    public OutputStream getRawOutputStream() {
        return saida;
    }

    /**
     * The streams belong to the Bluetooth socket, which the caller closes; the adapter only stops
     * answering status requests.
     */
    public void close() {
        fechado = true;
    }

    /**
     * Sends DLE EOT n and returns the status byte, or -1 when none arrives within half a second.
     */
    private int consultarStatus(int n) throws IOException {
        if (fechado) {
            throw new IOException("ProtocolAdapter closed");
        }
        while (entrada.available() > 0) {
            entrada.read();
        }
        saida.write(new byte[]{0x10, 0x04, (byte) n});
        saida.flush();

        long limite = System.currentTimeMillis() + ESPERA_STATUS_MS;
        while (System.currentTimeMillis() < limite) {
            if (entrada.available() > 0) {
                return entrada.read();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return -1;
    }
}
