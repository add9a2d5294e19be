/*
 * Both methods return the argument unchanged and map only null to "", so callers always get a
 * non-null string from either one.
 */
package com.almevio.wsdk.Util;

/**
 * The wire codec of the channel server. Replies are JSON text (GetDataImpl.stream2jobject reads
 * them as such before decoding), and the text passes as it is both ways; never null.
 */
public class Encrypt {

    public static String encode(String text) {
        return text == null ? "" : text;
    }

    public static String decode(String text) {
        return text == null ? "" : text;
    }
}
