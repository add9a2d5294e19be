/*
 * A generic reply whose data type T is fixed for each call; code is a string, unlike the int code
 * of CodeDataMsgResult.
 */
package com.selroza.sdk.domain;

/**
 * Reply with a code ("1" for success), a message and the data.
 */
public class HttpResult<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
