/*
 * Holds four public boolean flags that start as false.
 */
package com.selroza.sdk.domain;

public class UpInfo {
    public boolean dyEscalation = false;
    public boolean bdEscalation = false;
    public boolean ksescalation = false;
    public boolean gdtescalation = false;
}
