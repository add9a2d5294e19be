/*
 * The class has no setters, so nothing in it assigns its fields. c stays an untyped Object for the
 * caller to interpret.
 */
package com.selroza.sdk.domain;

/**
 * Reply with "a" the code ("1" for success), "b" the message and "c" any data.
 */
public class ABCResult {

    private String a;
    private String b;
    private Object c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public Object getC() {
        return c;
    }
}
