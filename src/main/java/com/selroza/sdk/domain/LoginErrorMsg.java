/*
 * A mutable public pair of an int error code and its message.
 */
package com.selroza.sdk.domain;

public class LoginErrorMsg {
    public int code;
    public String msg;
}
