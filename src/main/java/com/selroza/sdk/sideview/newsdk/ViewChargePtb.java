/*
 * Builds the platform-currency top-up panel. It inflates a layout and fills a 2×3 grid of preset
 * amounts plus a free-entry field, then starts a wx or zfb payment for the chosen amount. The
 * current choice is the index Select into data: slots 0–5 hold presets and slot 6 holds the typed
 * value, and both grid taps and text edits go through select(). A pay click converts the chosen
 * count to money at ten units per currency unit, creates an order id and runs a background
 * request. The result either loads a payment URL into the embedded WebView (wx) or opens
 * AlipayH5WebActivity (zfb). The Context must be an Activity, because both flows cast it to start
 * activities.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.ui.AlipayH5WebActivity;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.order_id.PtbFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewChargePtb implements View.OnClickListener {
    private Context mContext;
    private ImageView question;
    private WebView wv;
    private LayoutInflater inflater;
    private EditText edit_ptb;
    private LinearLayout lin_wx;
    private LinearLayout lin_zfb;
    private GridLayout grid;

    /**
     * One TextView per preset in grid order, so index i matches data[i] for i from 0 to 5; slot 6
     * has no view here.
     */
    private List<TextView> viewdatas = new ArrayList<>();
    /**
     * 默认金额
     */
    private int[] data = new int[7];
    /**
     * Index into data of the current choice: 0–5 for a preset, 6 for the typed amount. It starts
     * at 0 to match the highlight that CrateText puts on the first preset.
     */
    private int Select = 0;

    /**
     * Root of the inflated layout; onClick removes it from ViewHome.instance when back is pressed.
     */
    public LinearLayout containerView;

    /**
     * Inflates the layout with no parent and sets the dark title bar with this as its click
     * listener, which is why onClick checks for the "back" id; init() then wires the views.
     */
    ViewChargePtb(Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_charge_ptb"), null);

        AppUtil.initTitleDark(mContext, containerView, "平台币充值", this);
        init();
    }

    private boolean iswx = false;

    /**
     * Set fresh by getOutTradeNo before each payment request and read by that request's background
     * task.
     */
    private String orderId = "";

    /**
     * Lays out six preset buttons in a two-row, three-column grid, with column i % 3 and row 0 for
     * i < 3, else row 1. Equal weights make the columns share the width; for example i = 4 lands
     * in column 1 of row 1. Only the middle column gets 30dp side margins, which spaces the three
     * cells apart. Each label reads data[i], so the presets must be set before this runs.
     */
    private void CrateText() {

        // Converts dp to pixels, e.g. 36dp becomes 108px at density 3.
        float density = mContext.getResources().getDisplayMetrics().density;
        for (int i = 0; i < 6; i++) {
            TextView textView = new TextView(mContext);
            // The view is added first so that getLayoutParams returns the GridLayout.LayoutParams
            // the grid created, which the cast below needs.
            grid.addView(textView);
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.columnSpec = GridLayout.spec(i % 3, 1, 1f);
            layoutParams.rowSpec = i < 3 ? GridLayout.spec(0, 1, 1f) : GridLayout.spec(1, 1, 1f);

            if (i % 3 == 1) {
                layoutParams.leftMargin = (int) (30 * density);
                layoutParams.rightMargin = (int) (30 * density);
            }
            layoutParams.topMargin = (int) (6 * density);
            layoutParams.bottomMargin = (int) (6 * density);
            layoutParams.height = (int) (36 * density);
            textView.setText(data[i] + "");
            textView.setGravity(Gravity.CENTER);
            layoutParams.setGravity(Gravity.FILL);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.parseColor("#999999"));
            textView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_rad3_bg_white"));
            textView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));

            viewdatas.add(textView);
            // Copy of i that the listener can capture, since the loop variable itself is not
            // effectively final.
            int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(finalI);
                }
            });
        }
        // Highlights preset 0 to match the initial value of Select.
        viewdatas.get(0).setTextColor(Color.parseColor("#ffffff"));
        viewdatas.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00D9C3")));

    }

    private TextView tv_money_ky;
    private ImageView iv_zs_question;

    /**
     * Looks up views by name through MResource and sets up the WebView that the wx flow uses. It
     * then wires the pay buttons and the amount field, fills the presets and builds the grid.
     */
    private void init() {
        question = containerView.findViewById(MResource.getIdByName(mContext, "id", "question"));
        iv_zs_question = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_zs_question"));
        tv_money_ky = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_money_ky"));
        // Shows an info dialog with the cancel button hidden; the confirm button only closes it.
        question.setOnClickListener(view -> {
            CommonDialog.with(mContext)
                    .setContentView(MResource.getIdByName(mContext, "layout", "window_common_tip"))
                    .setVisibility(MResource.getIdByName(mContext, "id", "tv_cancel"), View.GONE)
                    .setText(MResource.getIdByName(mContext, "id", "tv_title"), "充值平台币说明")
                    .setText(MResource.getIdByName(mContext, "id", "tv_content"), "1人民币=10平台币 不会过期,不支持退款,请确认后充值。\n游戏内选择'平台币'支付 10平台币=1元人民币（例：游戏订单为6元，需60平台币才可支付）")
                    .setText(MResource.getIdByName(mContext, "id", "tv_confirm"), "好的")
                    .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"), new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, View view) {
                            dialog.cancel();
                        }
                    });
        });
        wv = containerView.findViewById(MResource.getIdByName(mContext, "id", "wv_content"));
        // Script and DOM storage are enabled for the pages that wxpay loads into this view.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv.getSettings().setLoadWithOverviewMode(true);
        // The mixed-content setting exists only from API 21, so the call is guarded; NEVER_ALLOW
        // blocks http resources on https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // URLs with the weixin: scheme are handed via ACTION_VIEW to whatever app handles
            // them, and returning true keeps the WebView from loading them. If no app is found, a
            // toast is shown. All other URLs get default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理微信自定义协议，进行跳转。
                if (url.startsWith("weixin:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        ((Activity)mContext).startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 未安装应用
                        Toast.makeText(mContext, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        edit_ptb = containerView.findViewById(MResource.getIdByName(mContext, "id", "edit_ptb"));
        lin_wx = containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_wx"));
        lin_zfb = containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_zfb"));
        grid = containerView.findViewById(MResource.getIdByName(mContext, "id", "grid"));

        lin_wx.setOnClickListener(this);
        lin_zfb.setOnClickListener(this);

        edit_ptb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edit_ptb.getText().toString().equals("")) {
                    select(0);
                } else {
                    data[6] = Integer.parseInt(edit_ptb.getText().toString());
                    select(6);
                }
            }
        });
        // Preset counts, set before CrateText reads them for the labels.
        data[0] = 100;
        data[1] = 200;
        data[2] = 500;
        data[3] = 1000;
        data[4] = 2000;
        data[5] = 5000;
        CrateText();

    }

    /**
     * Money for the pending request, computed in onClick as the chosen count divided by 10; type
     * holds "wx" or "zfb" for the same request.
     */
    private double amount;
    private String type;

    /**
     * wx
     */
    private void wxpay() {
        // Shows the loading view before the request; onPostExecute hides it whatever the result.
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        orderId = getOutTradeNo("wx");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Runs off the UI thread. The last argument is a description built from amount,
                // e.g. amount 50.0 gives "500.0平台币".
                ResultCode resultCode = GetDataImpl.getInstance(mContext).PtbWxpay(type, amount
                        , WancmsSDKAppService.userinfo.username, WancmsSDKAppService.agentid, orderId, WancmsSDKAppService.appid, AppUtil.getUniqueId(mContext), (10 * amount + "平台币"));
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                // Code 1 means success: data is loaded as a URL into wv with a Referer header, and
                // the weixin: handler above then passes control to the external app.
                if (resultCode != null && resultCode.code == 1) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", WancmsSDKAppService.referer);
                    wv.loadUrl(resultCode.data, extraHeaders);
                } else {
                    // Falls back to a generic message when the result or its msg is null.
                    String msg = "服务器错误！";
                    if (resultCode != null && resultCode.msg != null) {
                        msg = resultCode.msg;
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * 支付宝
     */
    private void Alipay() {
        // Sends the same request shape as wxpay but shows no loading view. On code 1 the returned
        // URL opens in AlipayH5WebActivity instead of the embedded WebView.
        orderId = getOutTradeNo("zfb");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                ResultCode resultCode = GetDataImpl.getInstance(mContext).ptbAlipayH5(type, amount
                        , WancmsSDKAppService.userinfo.username, WancmsSDKAppService.agentid, orderId, WancmsSDKAppService.appid, AppUtil.getUniqueId(mContext), (10 * amount + "平台币"));
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                if (resultCode != null && resultCode.code == 1) {
                    Intent intent = new Intent(mContext, AlipayH5WebActivity.class);
                    intent.putExtra("url", resultCode.data);
                    ((Activity) mContext).startActivity(intent);
                } else {
                    String msg = resultCode != null ? resultCode.msg : null;
                    if (msg == null) msg = "支付宝本地服务器错误！";
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * Shared by both pay buttons, so a click on either one blocks the other until the delayed
     * reset runs.
     */
    private boolean clickFlag = false;//防止重复点击支付

    @Override
    public void onClick(View view) {
        // Back removes the panel from ViewHome, then calls its getamount.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
            ViewHome.instance.getamount();
        }
        //微信
        if (lin_wx.getId() == view.getId()) {
            if (!clickFlag) {
                clickFlag = true;
                // Cleared after 3 seconds through a main-thread Handler; the zfb branch waits 5
                // seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickFlag = false;
                    }
                }, 3000);
                // Converts the chosen count to money at 10 per unit, e.g. preset 500 gives 50.0.
                // The division is done in double, so a typed 55 gives 5.5.
                amount = ((double) data[Select]) / 10;
                type = "wx";
                wxpay();
            } else {
                Toast.makeText(mContext, "请勿频繁点击，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }
        //支付宝
        if (lin_zfb.getId() == view.getId()) {
            if (!clickFlag) {
                clickFlag = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickFlag = false;
                    }
                }, 5000);
                amount = ((double) data[Select]) / 10;
                type = "zfb";
                Alipay();
            } else {
                Toast.makeText(mContext, "请勿频繁点击！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 生成订单号
     */
    private String getOutTradeNo(String key) {
        return new PtbFactory().getOrderId(key);
    }

    /**
     * Moves the highlight to index i. Slot 6 has no view, so the previous preset is cleared only
     * when Select is not 6. Choosing 6 clears the old highlight without setting a new one, which
     * keeps viewdatas from being indexed at 6; select(2) while Select is 6 just highlights preset
     * 2.
     */
    public void select(int i) {
        if (i == 6) {
            if (Select != 6) {
                viewdatas.get(Select).setTextColor(Color.parseColor("#999999"));
                viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }

            Select = 6;
        } else {
            if (Select != 6) {
                viewdatas.get(Select).setTextColor(Color.parseColor("#999999"));
                viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
            Select = i;
            viewdatas.get(Select).setTextColor(Color.parseColor("#ffffff"));
            viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00D9C3")));
        }
    }

    /**
     * Builds a new panel on each call; no instance is kept.
     */
    public static ViewChargePtb getInstance(Context context) {
        return new ViewChargePtb(context);
    }



    /**
     * Shows the available balance, using "0.00" for null or empty input, and returns this for
     * chaining.
     */
    public ViewChargePtb setMoney(String money){
        tv_money_ky.setText(TextUtils.isEmpty(money)?"0.00":money);
        return this;
    }
}
