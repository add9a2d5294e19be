/*
 * Implementations build outgoing JSON with the help of a Context and fill themselves from incoming
 * JSON.
 */
package com.selroza.sdk.domain;

import android.content.Context;

import org.json.JSONObject;

/**
 * A value that is sent to and read from the SDK server as JSON.
 */
public interface JsonParseInterface {
    JSONObject buildJson(Context context);

    void parseJson(JSONObject json);

    String getShotName();
}
