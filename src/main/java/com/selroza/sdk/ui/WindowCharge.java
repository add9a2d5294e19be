/*
 * Builds a cashier per order: the constructor fills in the product and prices, sets up the channel
 * and coupon lists and disables pay, then load fetches the channels, balances and coupons for the
 * order id. Choosing a coupon recomputes the order's real price in getDeduction. pay sends the
 * chosen channel and coupon id: balance channels finish at once, and the others open
 * AlipayH5WebActivity for a result. The game's activity must call onPayPageClosed when
 * REQUEST_PAY_PAGE comes back. Every exit runs through end, whose done flag stops later outcomes.
 */
package com.selroza.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.adapter.ExpandableListViewAdapter;
import com.selroza.sdk.adapter.GameChannelAdapter;
import com.selroza.sdk.domain.ChannelMessage;
import com.selroza.sdk.domain.DeductionCategroyBean;
import com.selroza.sdk.domain.DeductionInfo;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.OnPaymentListener;
import com.selroza.sdk.domain.OrderInfo;
import com.selroza.sdk.domain.PayChannelResult;
import com.selroza.sdk.domain.PayType;
import com.selroza.sdk.domain.PaymentCallbackInfo;
import com.selroza.sdk.domain.PaymentErrorMsg;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.SetOnSelectDeduction;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's cashier for one order of the game: the product and its price, the pay channels with
 * the user's balances, the user's coupons and the price after the chosen one. Balances (platform
 * coins, vouchers) are spent on the SDK server; Alipay and WeChat open the server's H5 pay page,
 * and the order is asked for when the page comes back (onPayPageClosed). The listener hears once:
 * paid, refused or unpaid (an error), or closed (an error with the code CANCEL).
 */
public class WindowCharge extends Dialog implements SetOnSelectDeduction {

    /**
     * CANCEL and FAIL are the codes carried by PaymentErrorMsg to the listener.
     */
    public static final int CANCEL = -1;
    public static final int FAIL = 0;
    /** The H5 pay page's request code; its result comes back through the game's activity. */
    public static final int REQUEST_PAY_PAGE = 7301;

    private final Activity activity;
    private final OrderInfo order;
    private final OnPaymentListener listener;
    /**
     * Filled once by load and shared with the adapters; only touched on the main thread.
     */
    private final List<ChannelMessage> channels = new ArrayList<>();
    private final List<DeductionInfo> coupons = new ArrayList<>();
    /**
     * Backs the coupon group's header: how many coupons are usable and the discount now applied.
     */
    private final DeductionCategroyBean category = new DeductionCategroyBean();
    private final GameChannelAdapter channelAdapter;
    private final ExpandableListViewAdapter couponAdapter;
    private final ExpandableListView couponList;
    private final TextView realPrice;
    private final View pay;
    /**
     * Index into channels; it starts at 0, so paying without a tap uses the first channel.
     */
    private int selected;
    /**
     * The chosen coupon, or null for none.
     */
    private DeductionInfo coupon;
    /**
     * Set by the first end call; every later call returns at once.
     */
    private boolean done;

    public WindowCharge(Activity activity, OrderInfo order, OnPaymentListener listener) {
        super(activity, MResource.getIdByName(activity, "style", "customDialog"));
        this.activity = activity;
        this.order = order;
        this.listener = listener;
        setContentView(MResource.getIdByName(activity, "layout", "window_charge"));
        setCanceledOnTouchOutside(false);
        // Close and back both cancel, ending with CANCEL and the current real price; a cancel
        // after end is dropped by done.
        setOnCancelListener(dialog -> end(new PaymentErrorMsg(CANCEL, "支付取消", order.getRealPrice()), null));
        view("close").setOnClickListener(v -> cancel());
        ((TextView) view("tv_product")).setText(order.getProductName());
        ((TextView) view("tv_price")).setText(money(order.getOriginalPrice()));
        realPrice = (TextView) view("tv_real_price");
        // The real price before any coupon; getDeduction rewrites it.
        realPrice.setText(money(order.getRealPrice()));

        channelAdapter = new GameChannelAdapter(activity, channels);
        ListView channelList = (ListView) view("channel_list");
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener((parent, v, position, id) -> {
            // Only records the choice; nothing is sent until pay.
            selected = position;
            channelAdapter.setSelectedPosition(position);
        });

        couponAdapter = new ExpandableListViewAdapter(category, coupons);
        couponAdapter.setOriginalPrice(order.getOriginalPrice());
        couponList = (ExpandableListView) view("deduction_list");
        couponList.setAdapter(couponAdapter);
        couponList.setOnChildClickListener((parent, v, group, child, id) -> {
            // The group index is unused: child indexes the flat coupons list, so this relies on
            // there being a single coupon group.
            DeductionInfo info = coupons.get(child);
            // Only coupons marked "1" react; tapping the selected one again passes null and clears
            // it, and returning true consumes the click.
            if ("1".equals(info.getAv())) {
                getDeduction(info.isSelect() ? null : info);
            }
            return true;
        });

        pay = view("btn_pay");
        // Stays disabled until load has found at least one channel.
        pay.setEnabled(false);
        pay.setOnClickListener(v -> pay());
        load();
    }

    private View view(String name) {
        return findViewById(MResource.getIdByName(activity, "id", name));
    }

    private static String money(double yuan) {
        // For example, 12.5 becomes "￥12.50".
        return String.format("￥%.2f", yuan);
    }

    /** The chosen coupon (null for none): the price after it. */
    @Override
    public void getDeduction(DeductionInfo info) {
        // The previous coupon is unmarked first, so at most one is selected.
        if (coupon != null) {
            coupon.setSelect(false);
        }
        coupon = info;
        double off = 0;
        if (info != null) {
            info.setSelect(true);
            // coupon_money is parsed as a double; a non-numeric value throws NumberFormatException
            // here.
            off = Double.parseDouble(info.getCoupon_money());
        }
        category.setMoney(off);
        // Always computed from the original price, so switching coupons never stacks: original 30
        // with 5 off gives 25, and 40 off gives 0, never a negative price.
        order.setRealPrice(Math.max(0, order.getOriginalPrice() - off));
        realPrice.setText(money(order.getRealPrice()));
        couponAdapter.notifyDataSetChanged();
    }

    private void load() {
        final GetDataImpl data = GetDataImpl.getInstance(activity);
        new AsyncTask<Void, Void, HttpResult<PayChannelResult>>() {
            @Override
            protected HttpResult<PayChannelResult> doInBackground(Void... voids) {
                return data.getPayChannels(order.getOrderId());
            }

            @Override
            protected void onPostExecute(HttpResult<PayChannelResult> result) {
                // A null result, a code other than "1" or missing data all end the cashier through
                // fail.
                if (result == null || !"1".equals(result.getCode()) || result.getData() == null) {
                    fail(result == null ? null : result.getMsg());
                    return;
                }
                PayChannelResult payData = result.getData();
                // Balances go into the shared userinfo, where other SDK pages read them.
                WancmsSDKAppService.userinfo.ttb = payData.ttb;
                WancmsSDKAppService.userinfo.djq = payData.djq;
                WancmsSDKAppService.userinfo.ldydjq = payData.ldydjq;
                channels.addAll(payData.channels);
                channelAdapter.notifyDataSetChanged();
                // Counts the usable coupons for the group header; unusable ones are still listed.
                int usable = 0;
                for (DeductionInfo info : payData.coupons) {
                    if ("1".equals(info.getAv())) usable++;
                }
                coupons.addAll(payData.coupons);
                category.setCanUserCount(usable);
                // With no coupons at all the coupon list is hidden.
                couponList.setVisibility(coupons.isEmpty() ? View.GONE : View.VISIBLE);
                couponAdapter.notifyDataSetChanged();
                pay.setEnabled(!channels.isEmpty());
            }
        }.execute();
    }

    private void pay() {
        // pay is only reachable once channels is non-empty, so this index is in range.
        final ChannelMessage channel = channels.get(selected);
        // An empty id means no coupon.
        final String couponId = coupon == null ? "" : coupon.getId();
        final GetDataImpl data = GetDataImpl.getInstance(activity);
        // The channel is stored on the order before the request goes out.
        order.setPayType(String.valueOf(channel.channelId));
        // Disabled against a second tap; it is not enabled again, because every outcome either
        // ends the cashier or leaves for the pay page.
        pay.setEnabled(false);
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return data.pay(order.getOrderId(), channel.channelId, couponId);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (result.code != 1) {
                    fail(result.msg);
                } else if (channel.channelId == PayType.PTB || channel.channelId == PayType.DJQ
                        || channel.channelId == PayType.LDYDJQ) {
                    end(null, result.msg);
                } else {
                    Intent intent = new Intent(activity, AlipayH5WebActivity.class);
                    // For the other channels result.data holds the H5 page's url.
                    intent.putExtra("url", result.data);
                    // The cashier stays open under the page until onPayPageClosed ends it.
                    activity.startActivityForResult(intent, REQUEST_PAY_PAGE);
                }
            }
        }.execute();
    }

    /** The H5 pay page came back: the order is paid or not, as the server says. */
    public void onPayPageClosed() {
        final GetDataImpl data = GetDataImpl.getInstance(activity);
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return data.payQuery(order.getOrderId());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // Any other code ends the cashier with FAIL; the order is not asked for again.
                if (result.code == 1) {
                    end(null, result.msg);
                } else {
                    fail(result.msg);
                }
            }
        }.execute();
    }

    private void fail(String msg) {
        if (msg == null || msg.isEmpty()) {
            // An empty or missing message falls back to the generic failure text.
            msg = "支付失败";
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        // The toast always shows, but end does nothing when the cashier has already ended.
        end(new PaymentErrorMsg(FAIL, msg, order.getRealPrice()), null);
    }

    /** Ends the cashier once: with the error, or paid with the message. */
    private void end(PaymentErrorMsg error, String msg) {
        if (done) {
            return;
        }
        done = true;
        // dismiss, unlike cancel, does not fire the cancel listener, so no second end is started.
        dismiss();
        if (error != null) {
            listener.paymentError(error);
            return;
        }
        PaymentCallbackInfo info = new PaymentCallbackInfo();
        // Success reports the current sub-account, the server's message and the real price after
        // any coupon.
        info.subUserName = WancmsSDKAppService.userinfo.subUsername;
        info.msg = msg;
        info.money = order.getRealPrice();
        listener.paymentSuccess(info);
    }
}
