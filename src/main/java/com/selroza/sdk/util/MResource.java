/*
 * Turns a resource type and name into its id in the running app's package.
 */
package com.selroza.sdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by type and name at run time, in the app's package (the SDK ships no R
 * of its own). Returns 0 when there is none.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // For example, type layout and a layout file's name without its extension give that
        // layout's id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
