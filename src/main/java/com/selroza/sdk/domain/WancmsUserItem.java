/*
 * Pairs a phone number with a password; toString prints both fields.
 */
package com.selroza.sdk.domain;

public class WancmsUserItem {

    public String phone;
    public String password;

    @Override
    public String toString() {
        return "WancmsUserItem{" +
                "phone='" + phone + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
