/*
 * Builds a panel that hosts a JavaScript-enabled WebView with a title, a back button and a close
 * button, and hands out the inflated root through a static getter. The constructor inflates the
 * layout and wires both buttons; init then configures the WebView, installs the JsBridge object
 * and loads the URL. Page events, external-scheme links and script calls all end in a back click
 * or in exitGame. That makes onClick the one place that decides whether to step back in history,
 * remove the window or log the user out. The isUserAccountCancel flag, set by page script, changes
 * what every exit path does.
 */
package com.selroza.sdk.sideview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.LogoutcallBack;
import com.selroza.sdk.floatwindow.FloatWindowManager;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

public class WindowWeb  implements View.OnClickListener  {
    /**
     * Holds only the latest instance; each getInstance call replaces it.
     */
    private  static WindowWeb windowWeb = null;
    private  Context mContext;
    /**
     * Static so the static getters can return the view the constructor just inflated; the
     * constructor's write through this still sets this one shared field.
     */
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private WebView wv_content;
    private String url;
    private TextView title;
    private String titledata;
    private ImageView back;
    private TextView close;
    /**
     * Chooses in init between a guarded load with an extra Referer header and a plain load of the
     * URL.
     */
    private boolean iswxpay;
    /**
     * Set by page script through onAccountDeleteResult; while true, back, close and backGame all
     * end in exitGame instead of navigating or closing.
     */
    private boolean isUserAccountCancel = false;
    /**
     * These hold the file-chooser callbacks the WebChromeClient receives; in this class they are
     * only stored.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Always builds a fresh WindowWeb and returns its inflated root. When an earlier view exists,
     * both statics are cleared first, so the old panel is dropped rather than reused. This
     * overload constructs with false for iswxpay.
     */
    public static LinearLayout getInstance(Context mContext,String titledata,String url) {
        if (containerView == null) {
            windowWeb = new WindowWeb(mContext,titledata,url,false);
        } else {
            windowWeb = null;
            containerView = null;
            windowWeb = new WindowWeb(mContext,titledata,url,false);
        }
        return containerView;
    }
    /**
     * Same flow as the three-argument form, but the new instance is always constructed with true
     * for iswxpay.
     */
    public static LinearLayout getInstance(Context mContext,String titledata,String url,boolean iswxpay) {
        if (containerView == null) {
            windowWeb = new WindowWeb(mContext,titledata,url,true);
        } else {
            windowWeb = null;
            containerView = null;
            windowWeb = new WindowWeb(mContext,titledata,url,true);
        }
        return containerView;
    }

    /**
     * The back and close listeners are attached before init runs, because init and the page
     * callbacks it installs trigger back.performClick.
     */
    WindowWeb(Context mContext,String titledata,String url,boolean iswxpay) {
        this.mContext = mContext;
        this.titledata = titledata;
        this.url = url;
        this.iswxpay = iswxpay;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.containerView =  (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_web"), null);
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }
    private void init(){
        wv_content = containerView.findViewById(MResource.getIdByName(mContext, "id", "wv_content"));
        title = containerView.findViewById(MResource.getIdByName(mContext, "id", "title"));
        title.setText(titledata);

        // JavaScript must be on for pages to reach the JsBridge object registered on the next
        // line.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.addJavascriptInterface(new JsBrigeInterface(), "JsBridge");

        wv_content.getSettings().setLoadsImagesAutomatically(true);
        wv_content.getSettings().setAppCacheEnabled(false);
        wv_content.getSettings().setDomStorageEnabled(true);
        // Only records the chooser callbacks; returning true from onShowFileChooser tells the
        // WebView the app has taken over the request.
        wv_content.setWebChromeClient(new WebChromeClient() {

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {

                uploadMessageAboveL = callback;
                return true;
            }
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
            }

        });
        wv_content.setWebViewClient(new WebViewClient(){


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // When the finished page's URL contains the queryordertz.asp text, a back click is
                // simulated so the user is moved off that page; any exception is only printed.
                try {
                    if (wv_content.getUrl().contains(  "queryordertz.asp")) {
                        back.performClick();
                        return;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Same check at page start, so the back click can fire before that page finishes
                // loading.
                if (wv_content.getUrl().contains(  "queryordertz.asp")) {
                    back.performClick();
                    return;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView load http and https itself; every other scheme
                // falls through to an external app.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                Intent intent;
                if (url.startsWith("tel:")) {
                    try {
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (url.startsWith("mqq:")) {
                      try {
                                      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                     } catch (Exception e) {
                                      e.printStackTrace();
                     }
                }
                if (url.startsWith("mqqapi:")) {
                          try {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                          } catch (Exception e) {
                                         e.printStackTrace();
                          }
                }
                // Non-http schemes are handed to an external app
                intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Adding the BROWSABLE category and clearing the component and selector leaves
                // resolution to activities that accept links, with no explicit target.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If nothing handles the scheme, a toast is shown; either way back is then
                    // clicked and true is returned, so the WebView never tries to load the scheme
                    // itself.
                    Toast.makeText(mContext, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                }
                back.performClick();
                return true;
            }
        });

//是否是微信支付进来的
        if(iswxpay){
            // Loads only when AppUtil's package check passes, adding a Referer header. Otherwise a
            // toast is shown and back is clicked after 500 ms. With no history and the flag still
            // false, that click ends in WindowHomePage.remove.
            if(AppUtil.isQQClientAvailable(mContext,"com.tencent.mm")){
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "http://sdk.example");
                wv_content.loadUrl(url,extraHeaders);
            }else{
                Toast.makeText(mContext, "请先安装微信再支付", Toast.LENGTH_SHORT).show();
                back.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        back.performClick();
                    }
                }, 500);
            }
        }else{
            wv_content.loadUrl(url);
        }

    }

    /**
     * Back walks the WebView history first and removes the window only once the history is empty.
     * Close hides the window through GoneViewshowFloat without touching history. Both switch to
     * exitGame once the page has reported account deletion.
     */
    @Override
    public void onClick(View view) {
        // 返回键
        if (back.getId() == view.getId()) {
            if (isUserAccountCancel) {//用户注销回退
                exitGame();
            } else if (wv_content.canGoBack()) {
                wv_content.goBack();
            } else {
                WindowHomePage.remove();
            }
        }


        if (close.getId() == view.getId()) {
            // 关闭webview之前 如果用户注销了账号 就退出游戏
            if (isUserAccountCancel) {//用户注销回退
                exitGame();
                return;
            }
            WindowHomePage.GoneViewshowFloat();
        }

    }

    /**
     * Exposed to page script as JsBridge; its calls do not arrive on the UI thread, which is why
     * backGame posts to the WebView before touching views.
     */
    public class JsBrigeInterface {

        @JavascriptInterface
        public void backGame() {
            wv_content.post(() -> {
                if (isUserAccountCancel) {//用户注销回退
                    exitGame();
                    return;
                }
                WindowHomePage.remove();
            });
        }

        @JavascriptInterface
        public void onAccountDeleteResult(String result) {
            // Any value other than "1" clears the flag, so a later report can undo an earlier one.
            isUserAccountCancel = result.equals("1");
        }

    }

    /**
     * Hides the window and fires the registered logout listener once with the current username. It
     * then clears the listener so it is not notified again, marks the session logged out and hides
     * the floating view. The cast requires mContext to be an Activity.
     */
    private void exitGame() {
        WindowHomePage.GoneViewshowFloat();

        if (WancmsSDKAppService.logoutlistener != null) {
            LogoutcallBack data = new LogoutcallBack();
            data.username = WancmsSDKAppService.userinfo.username;

            WancmsSDKAppService.logoutlistener.logoutSuccess(data);
            WancmsSDKAppService.logoutlistener = null;
        }
        WancmsSDKAppService.isLogin = false;
        FloatWindowManager.getInstance((Activity) mContext).hideFloatView();
    }


}
