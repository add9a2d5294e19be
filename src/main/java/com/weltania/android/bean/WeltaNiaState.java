/*
 * Pairs an outcome code with a message; both are final, and WeltaNiaChannel uses an empty message
 * on success.
 */
package com.weltania.android.bean;

/** The result of an aggregator call: its code and a message. */
public class WeltaNiaState {

    /**
     * WeltaNiaChannel reports cancel when a payment or an exit is cancelled.
     */
    public enum Code { success, fail, cancel }

    private final Code code;
    private final String msg;

    public WeltaNiaState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Code getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
