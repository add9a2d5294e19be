/*
 * Every prompt goes through tip, which builds and shows a CommonDialog on the common tip layout
 * with a title and a text, and then binds its buttons. notice hides the cancel button for messages
 * that only need reading. The agreement prompt keeps both buttons and reports the choice through
 * ICallBack.
 */
package com.selroza.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The SDK's fixed prompts, on the common tip layout.
 */
public class DialogUtil {

    public interface ICallBack {
        void onOkClick();

        void onCancel();
    }

    /**
     * Asks for consent to the agreements before login: agree → onOkClick, disagree → onCancel.
     */
    public static void popLoginAgreementView(Activity activity, ICallBack callBack) {
        // Both buttons close the dialog before the callback runs. Closing it with the back key
        // calls neither callback, since no cancel listener is set.
        tip(activity, "用户协议与隐私政策", "请阅读并同意《用户协议》和《隐私政策》后再进行登录。")
                .setText(MResource.getIdByName(activity, "id", "tv_cancel"), "不同意")
                .setText(MResource.getIdByName(activity, "id", "tv_confirm"), "同意")
                .setOnClickListener(MResource.getIdByName(activity, "id", "tv_cancel"), (dialog, view) -> {
                    dialog.cancel();
                    callBack.onCancel();
                })
                .setOnClickListener(MResource.getIdByName(activity, "id", "tv_confirm"), (dialog, view) -> {
                    dialog.cancel();
                    callBack.onOkClick();
                });
    }

    public static void couponTipDialog(Context context) {
        notice(context, "优惠券说明", "可拆分优惠券没有使用门槛：一次支付只扣除所需金额，余额留在券中，下次支付可继续使用，直至用完或过期。");
    }

    public static void rebateWarmTipDialog(Context context) {
        notice(context, "返利说明", "充值达到活动要求后，在申请列表中选择充值记录，填写区服与角色信息提交申请，审核通过后返利发放到角色。");
    }

    /**
     * The cancel button is set to GONE, so only confirm remains, and it just closes the dialog.
     */
    private static void notice(Context context, String title, String content) {
        tip(context, title, content)
                .setVisibility(MResource.getIdByName(context, "id", "tv_cancel"), View.GONE)
                .setText(MResource.getIdByName(context, "id", "tv_confirm"), "我知道了")
                .setOnClickListener(MResource.getIdByName(context, "id", "tv_confirm"), (dialog, view) -> dialog.cancel());
    }

    /**
     * The dialog is already showing when this returns; the callers' setters change it in place.
     */
    private static CommonDialog tip(Context context, String title, String content) {
        return CommonDialog.with(context)
                .setContentView(MResource.getIdByName(context, "layout", "window_common_tip"))
                .setText(MResource.getIdByName(context, "id", "tv_title"), title)
                .setText(MResource.getIdByName(context, "id", "tv_content"), content);
    }
}
