/*
 * Stateless; each byte is formatted on its own.
 */
package com.zenvevan.wb.ictrlk1.d;

/**
 * Turns the bytes of a box frame into text.
 */
public class HexFormatter {
    /**
     * One two-digit lowercase hex string per byte.
     */
    public static String[] splitHex(byte[] bytes) {
        String[] hex = new String[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff makes the signed byte unsigned, so -1 becomes 255 and prints as
            // "ff".
            hex[i] = String.format("%02x", bytes[i] & 0xff);
        }
        return hex;
    }
}
