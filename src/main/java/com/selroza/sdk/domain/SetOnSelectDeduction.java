/*
 * Callback interface whose single method is handed a DeductionInfo.
 */
package com.selroza.sdk.domain;

public   interface SetOnSelectDeduction {
    void getDeduction(DeductionInfo info);
}
