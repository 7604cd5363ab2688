// Stand-in for the Datecs printer SDK's ProtocolAdapter (com.datecs.api.printer, a device SDK not
// served by any registry). Replaces the adapter that detects the printer's framed protocol mode and
// splits the connection into channels. The stand-in speaks no framing: it reports protocol mode off,
// so the caller uses the raw streams, which are the connection's streams it was given, unchanged.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

    private final InputStream inputStream;
    private final OutputStream outputStream;

    public ProtocolAdapter(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    /** Without framing every channel carries its bytes on the connection's streams. */
    public Channel getChannel(int channel) {
        return new Channel(inputStream, outputStream);
    }

    public InputStream getRawInputStream() {
        return inputStream;
    }

    public OutputStream getRawOutputStream() {
        return outputStream;
    }

    /** Releases the connection's streams. */
    public void close() throws IOException {
        try {
            outputStream.close();
        } finally {
            inputStream.close();
        }
    }

    public static class Channel {

        private final InputStream inputStream;
        private final OutputStream outputStream;

        Channel(InputStream inputStream, OutputStream outputStream) {
            this.inputStream = inputStream;
            this.outputStream = outputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public OutputStream getOutputStream() {
            return outputStream;
        }
    }
}
