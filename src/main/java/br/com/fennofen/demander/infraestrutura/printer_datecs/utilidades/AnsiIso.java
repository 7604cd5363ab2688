/*
 * Reads the fields of a fingerprint image record held as raw bytes, in either the longer ANSI
 * layout or the shorter ISO layout chosen by the iso flag. Every getter passes ANSI offsets to
 * subArray. For offsets from 18 onward in ISO mode, subArray moves back 4 bytes, because that
 * layout has no 4-byte product identifier. Numeric fields are read big-endian by subArrayToInt and
 * text fields by subArrayToString, while byte fields can be shown as hex through
 * byteArrayToHexString.
 */
package br.com.fennofen.demander.infraestrutura.printer_datecs.utilidades;

public class AnsiIso {
    private byte[] data;
    private boolean iso;

    AnsiIso(byte[] data, boolean iso) {
        this.data = data;
        this.iso = iso;
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first. Masking with 0x0F drops the
     * sign extension, so the byte 0xAF gives "AF".
     */
    private static final String byteArrayToHexString(byte[] bytes, int offset, int length) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[length * 2];
        int v;
        int l = 0;
        for (int j = 0; j < length; j++) {
            v = bytes[offset + j];
            hexChars[l++] = hexArray[(v >> 4) & 0x0F];
            hexChars[l++] = hexArray[v & 0x0F];
        }
        return new String(hexChars, 0, l);
    }

    /**
     * In ISO mode offset 18 reads byte 14, offset 50 reads byte 46, and offsets below 18 are
     * unchanged. A range past the end of data makes System.arraycopy throw.
     */
    private byte[] subArray(int from, int length) {
        byte r[] = new byte[length];
        if (iso && from >= 18)
            from -= 4;
        System.arraycopy(this.data, from, r, 0, length);
        return r;
    }

    /**
     * Combines the bytes big-endian, so 0x01 followed by 0x2C gives 0x012C, which is 300.
     */
    private int subArrayToInt(int offset, int length) {
        byte[] r = subArray(offset, length);
        int i = 0;
        for (int j = 0; j < r.length; j++) {
            i = (i << 8) | (r[j] & 0xFF);
        }
        return i;
    }

    /**
     * Decodes with the platform default charset, and trim removes leading and trailing spaces and
     * control bytes used as padding.
     */
    private String subArrayToString(int offset, int length) {
        byte[] r = subArray(offset, length);
        return new String(r).trim();
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * The header is 50 bytes in ANSI and 46 in ISO; the 4-byte difference is the product
     * identifier.
     */
    public byte[] getHeader() {
        return subArray(0, iso ? 46 : 50);
    }

    public String getHeaderAsHexString() {
        byte[] r = getHeader();
        return byteArrayToHexString(r, 0, r.length);
    }

    public String getFormatIdentifierAsString() {
        return subArrayToString(0, 4);
    }

    public byte[] getFormatIdentifier() {
        return subArray(0, 4);
    }

    public String getVersionNumberAsString() {
        return subArrayToString(4, 4);
    }

    public byte[] getVersionNumber() {
        return subArray(4, 4);
    }

    public int getRecordLength() {
        return subArrayToInt(8, 6);
    }

    /**
     * The ISO layout has no product identifier, so four zero bytes are returned.
     */
    public byte[] getProductIdentifier() {
        if (iso)
            return new byte[4];
        else
            return subArray(14, 4);
    }

    public String getProductIdentifierAsHexString() {
        byte[] r = getProductIdentifier();
        return byteArrayToHexString(r, 0, r.length);
    }

    public byte[] getCaptureDeviceID() {
        return subArray(18, 2);
    }

    public String getCaptureDeviceIDAsHexString() {
        byte[] r = getCaptureDeviceID();
        return byteArrayToHexString(r, 0, r.length);
    }

    public int getImageAsquisionLevel() {
        return subArrayToInt(20, 2);
    }

    public int getNumberOfFingers() {
        return subArrayToInt(22, 1);
    }

    public int getScaleUnits() {
        return subArrayToInt(23, 1);
    }

    public int getScanResolutionHorz() {
        return subArrayToInt(24, 2);
    }

    public int getScanResolutionVert() {
        return subArrayToInt(26, 2);
    }

    public int getImageResolutionHorz() {
        return subArrayToInt(28, 2);
    }

    public int getImageResolutionVert() {
        return subArrayToInt(30, 2);
    }

    public int getPixelDepth() {
        return subArrayToInt(32, 1);
    }

    public int getImageCompressionAlgorithm() {
        return subArrayToInt(33, 1);
    }

    public int getFingerDataBlockLength() {
        return subArrayToInt(36, 4);
    }

    public int getFingerPosition() {
        return subArrayToInt(40, 1);
    }

    public int getCountOfViews() {
        return subArrayToInt(41, 1);
    }

    public int getViewNumber() {
        return subArrayToInt(42, 1);
    }

    public int getFingerImageQuality() {
        return subArrayToInt(43, 1);
    }

    public int getImpressionType() {
        return subArrayToInt(44, 1);
    }

    public int getHorizontalLineLength() {
        return subArrayToInt(45, 2);
    }

    public int getVerticalLineLength() {
        return subArrayToInt(47, 2);
    }

    /**
     * The finger block starts at offset 36 with 14 fixed bytes, so image bytes begin at offset 50,
     * or byte 46 in ISO mode. A block length of 1014 yields 1000 image bytes.
     */
    public byte[] getImageData() {
        int l = getFingerDataBlockLength() - 14 /*fixed fields*/;
        return subArray(50, l);
    }

    @Override
    public String toString() {
        return iso ? "ISO/IEC 19794-4-2005 Finger Image-Based Data Interchange Format Record" :
                               "ANSI INCITS 381-2004 Finger Image-Based Data Interchange Format Record";
    }
}
