package com.selroza.sdk.domain;

/**
 * 支付回调
 */

public interface OnPaymentListener {

    /**
     * 支付错误/失败的信息
     * @param t
     */
    void paymentError(PaymentErrorMsg t);

    /**
     * 成功
     * @param paymentCallbackInfo
     */
    void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo);



}
