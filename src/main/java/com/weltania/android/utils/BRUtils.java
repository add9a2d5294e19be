/*
 * Converts text to an int leniently and never throws.
 */
package com.weltania.android.utils;

public class BRUtils {

    /** The number in the text, or 0 when there is none. */
    public static int fmtInt(String text) {
        try {
            // " 42 " gives 42. "4.5", "", null and "3000000000" (beyond int range) each throw here
            // and give 0.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
