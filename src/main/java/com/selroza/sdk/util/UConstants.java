/*
 * Keeps one package-name constant for the SDK to refer to.
 */
package com.selroza.sdk.util;

public class UConstants {

    /**
     * The box app's package.
     */
    public static final String URL_APP_BOX = "com.zhekou.sy";
}
