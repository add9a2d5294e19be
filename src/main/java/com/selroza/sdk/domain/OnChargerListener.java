/*
 * Charge-outcome callbacks: success receives userAmount, failure a message and the money involved.
 */
package com.selroza.sdk.domain;

import java.io.Serializable;

public interface OnChargerListener extends Serializable {
    //充值成功
    void chargerSuccess(double userAmount);
    void chargerFail(String msg,double money);
}
