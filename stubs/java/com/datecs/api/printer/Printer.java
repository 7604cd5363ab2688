// Stand-in for the Datecs printer SDK's Printer (com.datecs.api.printer, a device SDK not served by
// any registry). Replaces the object that turns printer operations into the printer's command bytes
// on the stream it is given; the app only asks it to beep.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {

    /**
     * The Datecs buzzer command (ESC r) with a one-note melody: note 'A', basic duration '0', ended by
     * 03h (DPP-350/DPP-450 programmer's manual, "Full command for sounding buzzer").
     */
    private static final byte[] COMANDO_BEEP = {0x1B, 0x72, 'A', '0', 0x03};

    private final OutputStream outputStream;

    /** The stand-in reads no printer status, so the input stream is not used. */
    public Printer(InputStream inputStream, OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void beep() throws IOException {
        outputStream.write(COMANDO_BEEP);
        outputStream.flush();
    }
}
