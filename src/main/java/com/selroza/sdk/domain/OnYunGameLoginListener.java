/*
 * Repeats OnLoginListener's two callbacks, but as a separate, unrelated type.
 */
package com.selroza.sdk.domain;

public interface OnYunGameLoginListener {

    //登陆成功
    void loginSuccess(LogincallBack logincallBack);
    //登陆失败
    void loginError(LoginErrorMsg loginErrorMsg);
}
