/*
 * Formats bytes as uppercase hex pairs in brackets, so {0x0A, (byte)0xFF} becomes "[0A, FF]" and
 * an empty array becomes "[]".
 */
package com.dornenex.hetai_bleapi.api.utils;

public class ByteUtils {

    private static final String HEXES = "0123456789ABCDEF";

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('[');
        boolean first = true;
        for(byte b : bytes) {
            if(!first) {
                buffer.append(", ");
            }

            // Masking with 240 before the shift keeps a negative byte's sign bits out of the
            // index, so 0xFF maps to 'F' here.
            buffer.append(HEXES.charAt((b & 240) >> 4));
            buffer.append(HEXES.charAt(b & 15));
            first = false;
        }

        buffer.append(']');
        return buffer.toString();
    }
}
