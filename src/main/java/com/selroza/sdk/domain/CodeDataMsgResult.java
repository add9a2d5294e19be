/*
 * Unlike HttpResult, the code here is an int, so only a numeric code fits. data stays an untyped
 * Object.
 */
package com.selroza.sdk.domain;

/**
 * Reply with a numeric code (1 for success), a message and any data.
 */
public class CodeDataMsgResult {

    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
