/*
 * Login-outcome callbacks: success receives a LogincallBack, failure a LoginErrorMsg.
 */
package com.selroza.sdk.domain;

public interface OnLoginListener {

    //登陆成功
    void loginSuccess(LogincallBack logincallBack);
    //登陆失败
    void loginError(LoginErrorMsg loginErrorMsg);
}
