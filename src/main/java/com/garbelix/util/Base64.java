package com.garbelix.util;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (RFC 4648); line breaks and other whitespace in the input are ignored.
 */
public class Base64 {

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static byte[] decode(byte[] data) {
        return decode(new String(data, StandardCharsets.US_ASCII));
    }
}
