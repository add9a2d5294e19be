/*
 * A plain holder with one public field and no behavior.
 */
package com.selroza.sdk.domain;

/**
 * The user who logged out.
 */
public class LogoutcallBack {
    public String username;
}
