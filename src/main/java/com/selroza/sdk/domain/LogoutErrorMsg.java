/*
 * Error reply of a logout: a numeric code and its message text.
 */
package com.selroza.sdk.domain;

public class LogoutErrorMsg {
    public int code;
    public String msg;
}
