/*
 * Builds the platform-currency recharge page inside the side view. It shows six preset amounts in
 * a two-row grid, a box for a typed amount, a choice between WeChat and Alipay, and a submit
 * button. The grid cells, the edit box and select() share the data array and the Select index, so
 * the highlighted cell and the charged value come from the same slot. On submit, onClick derives
 * the amount and starts wxpay or Alipay. Each of these gets a fresh order number and fetches a
 * payment URL on a background task, then shows it in the embedded WebView or in a separate
 * activity. The payment paths cast the context to Activity.
 */
package com.selroza.sdk.sideview;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.ui.AlipayH5WebActivity;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 充值平台币
 */
public class WindowChargePtb implements View.OnClickListener {
    /**
     * Static, so only the most recently built page is held; getInstance replaces it on each call.
     */
    private static LinearLayout containerView;
    private static WindowChargePtb windowChargePtb;
    private Context mContext;
    private LayoutInflater inflater;
    private GridLayout grid;//九宫格布局

    private List<TextView> viewdatas = new ArrayList<>();
    /**
     * Slots 0 to 5 hold the preset values set in init, and slot 6 holds the value typed into
     * edit_ptb; onClick divides the chosen slot by 10 to get the amount sent.
     */
    private int[] data = new int[7];
    /**
     * Index into data; 6 means the typed value, which has no grid cell.
     */
    private int Select = 0;//为0索引的Text为默认选中
    private EditText edit_ptb;//自定义金额
    /**
     * False until the WeChat row is tapped, so Alipay is the default way to pay.
     */
    private boolean iswx = false;
    private LinearLayout lin_wx;
    private LinearLayout lin_zfb;
    private TextView sumbit;//提交
    private WebView wv;
    private ImageView select_wx;
    private ImageView select_zfb;
    private HamePageMessage hamePageMessage;

    /**
     * containerView must be inflated before init runs, since init looks up every child view in it;
     * the title bar's buttons are handed this listener through AppUtil.initTitle.
     */
    WindowChargePtb(Context context, HamePageMessage message) {
        mContext = context;
        hamePageMessage = message;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "window_charge_ptb"), null);
        AppUtil.initTitle(mContext, containerView, "充值平台币", this);
        init();
    }

    /**
     * Both branches end by building a new instance, so each call returns a freshly inflated view
     * and drops the previous page's references.
     */
    public static LinearLayout getInstance(Context mContext, HamePageMessage message) {
        if (containerView == null) {
            windowChargePtb = new WindowChargePtb(mContext, message);
        } else {
            windowChargePtb = null;
            containerView = null;
            windowChargePtb = new WindowChargePtb(mContext, message);
        }
        return containerView;
    }

    private void init() {
        // The WebView shows the payment page that wxpay loads, so JavaScript and DOM storage are
        // on; mixed content is blocked only on API 21 and up, where that setting exists.
        wv = containerView.findViewById(MResource.getIdByName(mContext, "id", "wv_content"));
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setSupportZoom(true); // 支持缩放
        wv.getSettings().setBuiltInZoomControls(true); // 启用内置缩放装置
        wv.getSettings().setUseWideViewPort(true); // 可任意比例缩放
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("ll", "init onPageFinished  st");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("ll", "init onPageStarted  st");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("ll", "init onReceivedError  st");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("ll", "init shouldOverrideUrlLoading  st");
                // A weixin: link is not a page the WebView can load, so it goes to an outside app
                // through ACTION_VIEW; returning true stops the WebView from trying. If no app
                // handles it, a toast asks the user to check the client is installed.
                if (url.startsWith("weixin:")) {//自定义规则
                    Log.e("ll", "init shouldOverrideUrlLoading  startsWith weixin");
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        ((Activity) mContext).startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有安装微信
                        Toast.makeText(mContext, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                Log.e("ll", "init shouldOverrideUrlLoading  2222 ");
                // Any other URL keeps the default handling and loads in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        edit_ptb = containerView.findViewById(MResource.getIdByName(mContext, "id", "edit_ptb"));
        lin_wx = containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_wx"));
        lin_zfb = containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_zfb"));
        grid = containerView.findViewById(MResource.getIdByName(mContext, "id", "grid"));
        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        select_wx = containerView.findViewById(MResource.getIdByName(mContext, "id", "select_wx"));
        select_zfb = containerView.findViewById(MResource.getIdByName(mContext, "id", "select_zfb"));
        lin_wx.setOnClickListener(this);
        lin_zfb.setOnClickListener(this);
        sumbit.setOnClickListener(this);
        edit_ptb.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box goes back to the first preset; a non-empty value is stored in
                // slot 6 and selected, so submit charges what was typed. Example: typing 300 sets
                // data[6] to 300 and Select to 6, and submit sends amount 30.0.
                if (edit_ptb.getText().toString().equals("")) {
                    select(0);
                } else {
                    data[6] = Integer.parseInt(edit_ptb.getText().toString());
                    select(6);

                }
            }
        });
        // Preset values for grid cells 0 to 5; CrateText reads them for the cell labels, so they
        // must be set before it runs.
        data[0] = 100;
        data[1] = 200;
        data[2] = 500;
        data[3] = 1000;
        data[4] = 2000;
        data[5] = 5000;
        CrateText();
    }

    /**
     * 创建九宫格文本框
     */
    private void CrateText() {
        // density converts dp to pixels, e.g. 10 dp at density 2.0 becomes 20 px.
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Cell a goes to column a % 3, row 0 when a is below 3 and row 1 otherwise, so cells 0–2
        // form the top row and 3–5 the bottom; weight 1 shares the width evenly across the three
        // columns.
        for (int a = 0; a < 6; a++) {

            TextView textView = new TextView(mContext);
            // The view is added first so that getLayoutParams returns the GridLayout.LayoutParams
            // the grid generated for it, which the cast relies on.
            grid.addView(textView);
            GridLayout.LayoutParams gridLayoutParam = (GridLayout.LayoutParams) textView.getLayoutParams();
            gridLayoutParam.columnSpec = GridLayout.spec(a % 3, 1, 1f); //水平方向上的位置索引。使用spec(int,as GravityFILL)获取。
            if (a < 3) {
                gridLayoutParam.rowSpec = GridLayout.spec(0, 1, 1f);  //垂直方向上的位置索引。使用spec(int,as GravityFILL)获取。
            } else {
                gridLayoutParam.rowSpec = GridLayout.spec(1, 1, 1f);  //垂直方向上的位置索引。使用spec(int,as GravityFILL)获取。
            }
            // Only the middle column gets side margins, which puts a gap on each side of it
            // between the three cells.
            if (a % 3 == 1) {
                gridLayoutParam.leftMargin = (int) (10 * scale);
                gridLayoutParam.rightMargin = (int) (10 * scale);
            }
            gridLayoutParam.topMargin = (int) (5 * scale);
            gridLayoutParam.bottomMargin = (int) (5 * scale);
            gridLayoutParam.height = (int) (30 * scale);
            textView.setText(data[a] + "");
            textView.setGravity(Gravity.CENTER);
            gridLayoutParam.setGravity(Gravity.FILL);
            textView.setLayoutParams(gridLayoutParam);
            textView.setTextColor(Color.parseColor("#2ACBAF"));

            textView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_rad3_bgwhite"));
            viewdatas.add(textView);
            // A final copy of the loop index lets each cell's listener select its own slot.
            final int finalA = a;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(finalA);
                }
            });
        }
        // Cell 0 starts highlighted to match the initial Select of 0; a highlight is white text on
        // a teal tint, and the unselected look is the reverse.
        viewdatas.get(0).setTextColor(Color.parseColor("#ffffff"));
        viewdatas.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
    }

    /**
     * Clears the current cell's highlight, stores the index, then highlights the new cell. Index 6
     * has no cell, since viewdatas holds six, so it only clears the old highlight; the Select != 6
     * checks keep get(6) from being called. Example: going from 2 to 6 only clears cell 2, and
     * going from 6 to 4 only lights cell 4.
     */
    public void select(int index) {
        if (index == 6) {
            if (Select != 6) {
                viewdatas.get(Select).setTextColor(Color.parseColor("#2ACBAF"));
                viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
            Select = 6;
            return;
        }
        if (Select != 6) {
            viewdatas.get(Select).setTextColor(Color.parseColor("#2ACBAF"));
            viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        }
        Select = index;
        viewdatas.get(Select).setTextColor(Color.parseColor("#ffffff"));
        viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
    }

    @Override
    public void onClick(View view) {
        // The back and close views come from the title bar that the constructor passes this
        // listener to through AppUtil.initTitle.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            WindowHomePage.remove();
        }

        if (view.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePage.GoneViewshowFloat();
        }

        // type and amount are fields that the background task reads, so they are set before wxpay
        // or Alipay starts it. Example: Select 3 gives data[3] = 1000, amount 100.0 and the
        // description "1000.0平台币".
        if (sumbit.getId() == view.getId()) {
            if (iswx) {
                type = "wx";
            } else {
                type = "zfb";
            }
            amount = data[Select] / 10D;
            if (iswx) {
                wxpay();
            } else {
                Alipay();
            }

        }
        // A second tap on the WeChat row does nothing; otherwise the flag and both check icons
        // change together.
        if (lin_wx.getId() == view.getId()) {
            if (iswx) {
                return;
            }
            iswx = true;
            select_wx.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_selection"));
            select_zfb.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_unchecked"));
        }
        // The Alipay row acts only while WeChat is chosen, so a repeat tap changes nothing.
        if (lin_zfb.getId() == view.getId()) {
            if (iswx) {
                iswx = false;
                select_wx.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_unchecked"));
                select_zfb.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_selection"));
            }
        }
    }

    /**
     * Set in onClick just before a payment request and read by that request on the background
     * thread.
     */
    private String type;
    private double amount;
    /**
     * Replaced with a new order number at the start of each payment request.
     */
    private String orderId = "";

    /**
     * Asks the server for a WeChat payment URL off the main thread. A reply with code 1 is loaded
     * into wv with WancmsSDKAppService.referer as the Referer header, and a weixin: link from that
     * page is caught by the WebViewClient above. Otherwise the server's message, or a fixed text
     * when there is none, is shown as a toast.
     */
    private void wxpay() {
        orderId = getOutTradeNo();
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).PtbWxpay(type, amount, WancmsSDKAppService.userinfo.username,
                        WancmsSDKAppService.agentid, orderId, WancmsSDKAppService.appid, AppUtil.getUniqueId(mContext), amount * 10 + "平台币");
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                if (resultCode != null && resultCode.code == 1) {
                    Log.e("ll", "aiqu wxpay WancmsSDKAppService.referer=" + WancmsSDKAppService.referer);
                    Log.w("ll", "wxpay onPostExecute  wv.loadUrl");
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", WancmsSDKAppService.referer);
                    wv.loadUrl(resultCode.data, extraHeaders);
                } else {
                    String msg = resultCode == null ? null : resultCode.msg;
                    if (msg == null) {
                        msg = "微信本地服务器错误！";
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * nextInt(9999) gives 0 to 9998, and % 9000 + 1000 maps that into 1000 to 9999, so the suffix
     * has four digits. For example, 9500 gives 500 + 1000 = 1500, which is appended to the
     * millisecond timestamp.
     */
    private String getOutTradeNo() {
        Random r = new Random();
        int l = r.nextInt(9999);
        // 四位随机数，接在时间戳之后
        int suiJiShu = l % 9000 + 1000;
        return System.currentTimeMillis() + "" + suiJiShu;
    }

    /**
     * Same flow as wxpay but against the Alipay endpoint; a reply with code 1 opens
     * AlipayH5WebActivity with the URL in the "url" extra.
     */
    private void Alipay() {
        orderId = getOutTradeNo();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return GetDataImpl
                        .getInstance(mContext)
                        .ptbAlipayH5(type, amount, WancmsSDKAppService.userinfo.username, WancmsSDKAppService.agentid,
                                orderId, WancmsSDKAppService.appid, AppUtil.getUniqueId(mContext), amount * 10 + "平台币");
            }

            @Override
            protected void onPostExecute(ResultCode s) {
                if (s != null && s.code == 1) {
                    Intent intent = new Intent(mContext, AlipayH5WebActivity.class);
                    intent.putExtra("url", s.data);
                    ((Activity) mContext).startActivity(intent);
                } else {
                    String msg = s == null ? null : s.msg;
                    if (msg == null) {
                        msg = "支付宝本地服务器错误！";
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

}
