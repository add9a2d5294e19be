/*
 * Carries a selected language type code as one public int field.
 */
package com.selroza.sdk.languagelib;

public class OnChangeLanguageEvent {
    public int languageType;

    public OnChangeLanguageEvent(int languageType) {
        this.languageType = languageType;
    }
}
