/*
 * Two public mutable flags, both false until assigned.
 */
package com.selroza.sdk.domain;

/**
 * The speed tool's state: isShowFloat lets its float bar show, isSpeed while it runs.
 */
public class GMInfo {

    public boolean isSpeed;
    public boolean isShowFloat;
}
