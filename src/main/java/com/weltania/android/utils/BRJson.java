/*
 * Serializes any object to JSON with a fresh Gson on each call, using Gson's default reflection
 * over its fields.
 */
package com.weltania.android.utils;

import com.google.gson.Gson;

/** JSON text of the aggregator's beans, for the log. */
public class BRJson {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
