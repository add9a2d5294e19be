package com.selroza.sdk.languagelib;

/**
 * Plain int codes rather than an enum; 0 picks no fixed language and defers to the system.
 */
public class LanguageType {
    /**
     * chinese simplified
     */
    public static final int LANGUAGE_CHINESE_SIMPLIFIED = 2;

    /**
     * follow the system language
     */
    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;

    /**
     * english
     */
    public static final int LANGUAGE_EN = 1;

    /**
     * chinese traditional
     */
    public static final int LANGUAGE_CHINESE_TRADITIONAL = 3;
}
