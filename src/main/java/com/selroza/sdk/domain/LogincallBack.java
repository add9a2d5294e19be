/*
 * logintime is a long, so Unix seconds fit in it without overflow.
 */
package com.selroza.sdk.domain;

/**
 * A finished login: the sub-account that plays, its login time (Unix seconds) and sign.
 */
public class LogincallBack {
    public String username;
    public long logintime;
    public String sign;
}
