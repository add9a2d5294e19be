package com.selroza.sdk.domain;

/**
 * 支付回调
 */

public interface OnPaymentListener {

    /**
     * 支付错误/失败的信息
     * @param paymentErrorMsg
     */
    void paymentError(PaymentErrorMsg paymentErrorMsg);

    /**
     * 成功
     * @param paymentCallbackInfo
     */
    void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo);



}
