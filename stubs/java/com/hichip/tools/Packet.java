// Stand-in for the vendor HiChip camera SDK (com.hichip.*): byte helpers for the command structs.
package com.hichip.tools;

import java.nio.charset.Charset;

public class Packet {

    /** Little-endian int at offset. */
    public static int byteArrayToInt_Little(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
    }

    /** Text of a fixed-size, NUL-padded field. */
    public static String getString(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, Charset.forName("UTF-8"));
    }
}
