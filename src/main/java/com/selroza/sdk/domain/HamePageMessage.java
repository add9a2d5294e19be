/*
 * A single-method interface, so it can be written as a lambda that takes the boolean outcome.
 */
package com.selroza.sdk.domain;

/**
 * Tells the home page that a page's action ended.
 */
public interface HamePageMessage {
    void sendMessage(boolean isSuccess);
}
