/* Replacement of kobjects' Base64, written for this project: hands on to java.util.Base64. */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static void encode(byte[] data, int offset, int length, StringBuffer buffer) {
        byte[] part = java.util.Arrays.copyOfRange(data, offset, offset + length);
        buffer.append(java.util.Base64.getEncoder().encodeToString(part));
    }

    /** Line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
