/*
 * Both methods leave the text unchanged. Callers can rely on decode never returning null, but
 * encode returns null for null input.
 */
package com.selrelor.tools.network;

/**
 * The codec of the SDK server's protocol, around the gzip that NetUtil applies. The servers here
 * speak it as the identity: encode sends the JSON text as it is, decode passes it through and gives
 * "" for no text.
 */
public class Encrypt {

    public static String encode(String text) {
        return text;
    }

    public static String decode(String text) {
        return text == null ? "" : text;
    }
}
