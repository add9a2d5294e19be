package com.selroza.sdk.domain;

/**
 * 注销回调
 */

public interface OnLogoutListener {

    /**
     * 注销成功
     */
    void logoutSuccess(LogoutcallBack logoutcallBack);

    /**
     * 注销失败
     */
    void logoutError(LogoutErrorMsg logoutErrorMsg);





}
