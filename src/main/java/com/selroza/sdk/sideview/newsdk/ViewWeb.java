/*
 * Shows web content in an inflated layout, loading a plain URL, a URL with a Referer header, or
 * raw HTML, depending on the type passed to the constructor. The constructor inflates the layout
 * and sets up the title bar. init then configures the WebView, a chrome client that drives the
 * progress spinner and file-chooser requests, and a page client, and starts the load. The page
 * client keeps http and https navigation inside the WebView and turns every other scheme into an
 * intent, a clipboard copy or a back step. Pages call back through the JsBridge object, whose
 * account-deletion flag changes what goBack and backGame do. Fluent setters adjust theme,
 * navigation bar and cache after construction.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.UConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes itself to AppUtil.initTitleDark as the click listener; onClick only acts on the view
 * whose resource id is named "back".
 */
public class ViewWeb implements View.OnClickListener{
    /**
     * Found in init and set to null once goBack destroys it, so every later use assumes goBack has
     * not torn it down yet.
     */
    private WebView wv_content;
    private RelativeLayout rl_container;
    /**
     * Receives containerView when the page has no history left, so the host can remove or hide it.
     */
    public static interface CallBack{
        void back(View view);
    }
    private CallBack callback;
    private String titledata;
    private String url;
    private Context mContext;
    private LayoutInflater inflater;
    private ImageView iv_pd;
    /**
     * Chooses how init loads url: 1 adds a Referer header, 2 treats url as HTML markup, and
     * anything else is a plain load.
     */
    private int paytype;
    /**
     * Root of the inflated layout; the host attaches it and gets it back through CallBack.back.
     */
    public LinearLayout containerView;
    /**
     * Set only by onAccountDeleteResult; while true, both goBack and backGame log out through
     * exitGame instead of navigating.
     */
    private boolean isUserAccountCancel=false;
    /**
     * 是否黑暗模式
     */
    private boolean isDark=false;

    /**
     * The layout must be inflated before initTitleDark and init look up views in it, and init
     * already starts the load, so setters chained after getInstance act on a page that is loading.
     */
    ViewWeb(Context mContext, String titledata, String url,int type){
        this.mContext = mContext;
        this.titledata = titledata;
        this.url = url;
        this.paytype=type;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_web"), null);
        AppUtil.initTitleDark(mContext, containerView,titledata,this);
        init();
    }
    private  void checkOrder(final String orderId, final String cpOrderId) {

    }
    public static ViewWeb getInstance(Context mContext, String titledata, String url,int type){
        return new ViewWeb(mContext, titledata, url,type);
    }
    /**
     * Defaults to type 0, a plain loadUrl with no extra headers.
     */
    public static ViewWeb getInstance(Context mContext, String titledata, String url){
        return new ViewWeb(mContext, titledata, url,0);
    }
    /**
     * getPackageInfo throws NameNotFoundException when the named package is not installed, and
     * that becomes false; any installed version gives true.
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.tencent.mobileqq",0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }
    /**
     * Set by onShowFileChooser whichever picker branch it takes; uploadMessage below is set by the
     * openFileChooser overloads.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ValueCallback<Uri> uploadMessage;
    // 打开图片选择器
    private void openImagePicker() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

    }
    // 打开视频选择器
    private void openVideoPicker() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("video/*");
    }
    // 打开文档选择器
    private void openDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf|application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    }
    // 文件选择入口
    private void openFilePicker() {
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

    }
    // openFileChooser 使用的通用文件选择
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

    }
    /**
     * Runs once from the constructor: finds the views, starts the spinner, turns on JavaScript and
     * DOM storage, installs both clients, then loads; the clients go in before the load so the
     * first page already uses them.
     */
    private void init() {
        wv_content = containerView.findViewById(MResource.getIdByName(mContext, "id", "wv_content"));
        // Context.getColor(int) exists only from API 23, so older devices keep the layout's
        // default WebView background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wv_content.setBackgroundColor(mContext.getColor(MResource.getIdByName(mContext, "color", "common_primary_bg_dark")));
        }
        rl_container=containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_container"));
        // Returning true consumes every touch on the container, so taps do not fall through to
        // views beneath it.
        rl_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        iv_pd=containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_circle"));
        iv_pd.startAnimation(rotaAnimation());
        // JavaScript must be on for both the bridge and the dark-mode script injected in
        // onPageFinished.
        wv_content.getSettings().setJavaScriptEnabled(true);
        // Pages reach JsBrigeInterface as window.JsBridge; only its @JavascriptInterface methods
        // are exposed.
        wv_content.addJavascriptInterface(new JsBrigeInterface(), "JsBridge");
        wv_content.getSettings().setLoadsImagesAutomatically(true);
        wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.setWebChromeClient(new WebChromeClient(){
            // Older WebView versions call these openFileChooser overloads by name, without
            // @Override; all three store the single-Uri callback and share one chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                uploadMessage = uploadMsgs;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsgs, String acceptType) {
                uploadMessage = uploadMsgs;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
                uploadMessage = uploadMsgs;
                openImageChooserActivity();

            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner is hidden at 100% and nothing shows it again, so later navigations
                // load without it.
                if (newProgress == 100) {
                    iv_pd.clearAnimation();
                    iv_pd.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.i("gmh",fileChooserParams.getAcceptTypes().toString());
                // 1. 获取input标签支持的文件类型
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                boolean isImage = false;
                boolean isVideo = false;
                boolean isDocument = false;

                // 2. 遍历判断是图片/视频/文档
                for (String type : acceptTypes) {
                    if (type.startsWith("image/")) {
                        isImage = true;
                    } else if (type.startsWith("video/")) {
                        isVideo = true;
                    } else if (type.equals("application/pdf")
                        || type.equals("application/msword")
                        || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        isDocument = true;
                    }
                }
                Log.i("gmh","images=="+isImage+"video=="+isVideo+"doucument=="+isDocument);
                // 3. 根据类型弹出对应的选择框
                if (isImage&&isVideo&&isDocument) {
                    uploadMessageAboveL = filePathCallback;
                    openFilePicker();
                    return true;
                }
                if (isImage) {
                    // 打开系统相册
                    uploadMessageAboveL = filePathCallback;
                    openImagePicker();
                    return true;
                } else if (isVideo) {
                    // 打开系统视频库
                    uploadMessageAboveL = filePathCallback;
                    openVideoPicker();
                    return true;
                } else if (isDocument) {
                    // 打开系统文件管理器
                    uploadMessageAboveL = filePathCallback;
                    openDocumentPicker();
                    return true;
                }


                return false;
            }
        });
        // The page client must be in place before loading starts, so the first navigation already
        // goes through shouldOverrideUrlLoading.
        webPageStartFinish();
        if(paytype==1){
            Map<String, String> extraHeaders = new HashMap<>();
            // WancmsSDKAppService.referer is read at load time, so it must be set before this view
            // is created.
            extraHeaders.put("Referer", WancmsSDKAppService.referer);
            wv_content.loadUrl(url,extraHeaders);
        }else if(paytype==2){
            // With a null base URL the markup loads against about:blank; in this mode the url
            // field holds HTML, not an address.
            wv_content.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        }else{
            wv_content.loadUrl(url);
        }

    }
    private void webPageStartFinish(){
        wv_content.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // isDark is read each time a page finishes, so setDark affects every page that
                // finishes after the call.
                if(isDark){
                    // Injects a style sheet that puts paragraphs, headings, divs and spans on the
                    // same dark color setTheme uses, with white text; !important overrides the
                    // page's own rules.
                    view.loadUrl("javascript:(function() { " +
                        "document.body.style.backgroundColor = '#161B1F'; " +
                        "var style = document.createElement('style');" +
                        "style.type = 'text/css';" +
                        "style.innerHTML = 'p,h1,h2,h3,h4,h5,h6 { color: white !important;" +
                        "background: #161B1F !important; } " +
                        "div,span { background: #161B1F !important; }';" +
                        "document.head.appendChild(style);" +
                        "})()");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http:")){
                    if(!url.startsWith("https:")){
                        // When checkAliPayInstalled reports false nothing is launched, and the
                        // final return true still swallows the URL.
                        if(url.startsWith("alipays://")||url.startsWith("alipay://")){
                            if (AppUtil.checkAliPayInstalled(mContext)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                mContext.startActivity(intent);
                            }
                        }
                        if (url.startsWith("weixin://")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                        if (url.startsWith("tel:")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                // NEW_TASK lets the dialer start even when mContext is not an
                                // Activity; any failure is only printed.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (url.startsWith("wancopy://?")) {
                            String urlParam = toUrlDecoder(url);
                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("simple text", urlParam.substring(11, urlParam.length()));
                            Toast.makeText(mContext, urlParam.substring(11, urlParam.length()) + "", Toast.LENGTH_SHORT).show();
                            cm.setPrimaryClip(mClipData);
                            return true;
                        }
                        if (url.startsWith("mqq:")) {
                            if (isQQClientAvailable(mContext)) {
                                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin="+url.substring(6, url.length());
                                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(qqUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } else {
                                Toast.makeText(mContext,"未安装手机qq",Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Unlike goBack, this path never destroys the WebView, so the host gets
                        // containerView back with a live WebView.
                        if(url.startsWith("goback")){
                            if (wv_content.canGoBack()) {
                                wv_content.goBack();
                            }else{
                                if(callback!=null){
                                    callback.back(containerView);
                                }
                            }
                        }
                        if(url.startsWith("gogm://")){
                            // When the box app is missing, mContext must be an Activity for the
                            // cast that shows the install window.
                            if(AppUtil.isAppInstalledBox(mContext)){
                                AppUtil.openOtherAppWithUserInfoAndType(mContext, UConstants.URL_APP_BOX, "com.zhekou.sy.LaunchActivity", "gameGm");
                            }else{
                                AppUtil.showInstallWindow((Activity) mContext);
                            }
                        }
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
        });
    }
    /**
     * Spins the loading indicator around its own center, at a constant rate and without end; init
     * starts it and onProgressChanged clears it.
     */
    protected Animation rotaAnimation() {
        RotateAnimation anim = new RotateAnimation(0, 355, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(888);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setStartOffset(0);
        anim.setRepeatMode(Animation.RESTART);
        return anim;
    }
    /**
     * Setters return this so they can be chained after getInstance.
     */
    public ViewWeb setCallBack(CallBack callBack){
        this.callback=callBack;
        return this;
    }
    public ViewWeb setDark(){
        isDark=true;
        return this;
    }
    public enum NavigationMode {
        NO_IMMERSION_AND_BACK,
        IMMERSION_NO_BACK,
        IMMERSION_AND_BACK,
        NO_IMMERSION_NO_BACK
    }
    public enum Theme {
        LIGHT, DARK
    }
    /**
     * Looks up the navigation bar, the title's back button and the floating iv_back on each call;
     * only IMMERSION_AND_BACK shows iv_back and wires it to goBack. NO_IMMERSION_AND_BACK and null
     * both take the last branch, which leaves back untouched, so a back hidden earlier by
     * NO_IMMERSION_NO_BACK stays hidden.
     */
    public ViewWeb setNavigationMode(NavigationMode navigationMode) {
        FrameLayout navigationWrapper = containerView.findViewById(MResource.getIdByName(mContext, "id", "navigation"));
        ImageView back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        ImageView iv_back = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_back"));
        if (navigationMode == NavigationMode.IMMERSION_NO_BACK) {
            navigationWrapper.setVisibility(View.GONE);
            iv_back.setVisibility(View.GONE);

        } else if (navigationMode == NavigationMode.IMMERSION_AND_BACK) {
            navigationWrapper.setVisibility(View.GONE);
            iv_back.setVisibility(View.VISIBLE);
            iv_back.setOnClickListener(v -> goBack());
        } else if (navigationMode == NavigationMode.NO_IMMERSION_NO_BACK) {
            navigationWrapper.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
        } else {
            navigationWrapper.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.GONE);
        }
        return this;
    }
    /**
     * LIGHT gives the bar and WebView white backgrounds with #333333 title text; DARK and null
     * give the dark color with white text. Only container backgrounds change; the page content is
     * darkened only by setDark.
     */
    public ViewWeb setTheme(Theme theme) {
        FrameLayout navigationWrapper = containerView.findViewById(MResource.getIdByName(mContext, "id", "navigation"));
        TextView title = containerView.findViewById(MResource.getIdByName(mContext, "id", "title"));
        String textColor = "#ffffff";
        if (theme == Theme.LIGHT) {
            navigationWrapper.setBackgroundColor(Color.parseColor("#ffffff"));
            wv_content.setBackgroundColor(Color.parseColor("#ffffff"));
            textColor = "#333333";
        } else {
            navigationWrapper.setBackgroundColor(Color.parseColor("#161B1F"));
            wv_content.setBackgroundColor(Color.parseColor("#161B1F"));
        }
        title.setTextColor(Color.parseColor(textColor));
        return this;
    }
    /**
     * Replaces the LOAD_DEFAULT set in init; the first load has already started in init by the
     * time this can be called.
     */
    public ViewWeb setCacheMode(int cacheMode){
        wv_content.getSettings().setCacheMode(cacheMode);
        return this;
    }
    /**
     * With no history and a callback set, the WebView is destroyed and wv_content becomes null
     * before CallBack.back runs, so reload, setTheme and setCacheMode must not be called
     * afterwards. With no history and no callback, nothing happens.
     */
    private void goBack() {
        if(isUserAccountCancel){
            exitGame();
        }else{
            if (wv_content.canGoBack()) {
                wv_content.goBack();
            } else {
                if(callback!=null){
                    if(wv_content!=null){
                        wv_content.loadUrl("about:blank");
                        wv_content.stopLoading();
                        wv_content.clearHistory();
                        wv_content.removeAllViews();
                        wv_content.destroy();
                        wv_content = null;
                    }
                    callback.back(containerView);
                }
            }
        }

    }
    private void exitGame(){
        AppUtil.loginOut();
    }
    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at runtime through MResource, so the id is compared
        // rather than switched on.
        if(v.getId()==MResource.getIdByName(mContext, "id", "back")){
            goBack();
        }
    }

    /**
     * Uses a plain loadUrl of the stored url, without the Referer header that type 1 adds in init.
     */
    public void reload() {
            wv_content.loadUrl(url);
    }
    /**
     * Bridge methods run on a WebView background thread, not the UI thread, so view work is posted
     * with runOnUiThread, which needs mContext to be an Activity.
     */
    public class JsBrigeInterface {
        public JsBrigeInterface() {
        }
        @JavascriptInterface
        public void onPayWx(String params) {
            Log.e("url = ",params);
            if (params == null) {
                return;
            }
            String scheme = Uri.parse(params).getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://www.pay-referer.example");
                    wv_content.loadUrl(params,extraHeaders);
                }
            });

        }
        @JavascriptInterface
        public void onPayZfb(String params) {
            Log.e("url = ",params);
            ((Activity) mContext).runOnUiThread(() -> wv_content.loadDataWithBaseURL(null, params, "text/html", "UTF-8", null));
        }
        @JavascriptInterface
        public void backGame() {
            if(isUserAccountCancel){
                exitGame();
            }else{
                ((Activity) mContext).runOnUiThread(() -> WindowHomePageNew.getInstance(mContext).hideWindow());
            }
        }
        @JavascriptInterface
        public void onPayGmWithWx(String params) {
            Log.e("params = ",params);
            JsonObject jsonObject = new Gson().fromJson(params, JsonObject.class);
            String username = jsonObject.get("username").getAsString();//下单用户名
            String role_name = jsonObject.get("role_name").getAsString();//角色
            String role_id = jsonObject.get("role_id").getAsString();//角色id
            String game_id = jsonObject.get("game_id").getAsString();//游戏id
            String tier_id = jsonObject.get("tier_id").getAsString();//档位id
            String order_price = jsonObject.get("order_price").getAsString();//档位价格
            String actual_price = jsonObject.get("actual_price").getAsString();//实际价格
            String orderid = jsonObject.get("orderid").getAsString();//订单id
            String server = jsonObject.get("server").getAsString();//区服
            String xiaohao = jsonObject.get("xiaohao").getAsString();//充值账号
            String cporderid="";
            if(jsonObject.has("cporderid")) {
                cporderid =jsonObject.get("cporderid").getAsString();
            }
            String tier_name="";
            if(jsonObject.has("tier_name")) {
                tier_name =jsonObject.get("tier_name").getAsString();
            }

            Log.e("params2 = ","username = "+username);
            Log.e("params2 = ","role_name = "+role_name);
            Log.e("params2 = ","role_id = "+role_id);
            Log.e("params2 = ","game_id = "+game_id);
            Log.e("params2 = ","tier_id = "+tier_id);
            Log.e("params2 = ","order_price = "+order_price);
            Log.e("params2 = ","actual_price = "+actual_price);
            Log.e("params2 = ","orderid = "+orderid);
            Log.e("params2 = ","server = "+server);
            Log.e("params2 = ","xiaohao = "+xiaohao);
            Log.e("params2 = ","cporderid = "+cporderid);
            Log.e("params2 = ","tier_name = "+tier_name);
        }
        @JavascriptInterface
        public void onAccountDeleteResult(String params) {
            isUserAccountCancel=params.equals("1");
        }
        @JavascriptInterface
        public void onPayGmWithZfb(String params) {
            Log.e("params = ",params);
            JsonObject jsonObject = new Gson().fromJson(params, JsonObject.class);
            String username = jsonObject.get("username").getAsString();//下单用户名
            String role_name = jsonObject.get("role_name").getAsString();//角色
            String role_id = jsonObject.get("role_id").getAsString();//角色id
            String game_id = jsonObject.get("game_id").getAsString();//游戏id
            String tier_id = jsonObject.get("tier_id").getAsString();//档位id
            String order_price = jsonObject.get("order_price").getAsString();//档位价格
            String actual_price = jsonObject.get("actual_price").getAsString();//实际价格
            String orderid = jsonObject.get("orderid").getAsString();//订单id
            String server = jsonObject.get("server").getAsString();//区服
            String xiaohao = jsonObject.get("xiaohao").getAsString();//充值账号
            String cporderid="";
            if(jsonObject.has("cporderid")) {
                cporderid =jsonObject.get("cporderid").getAsString();
            }
            String tier_name="";
            if(jsonObject.has("tier_name")) {
                tier_name =jsonObject.get("tier_name").getAsString();
            }

            Log.e("params2 = ","username = "+username);
            Log.e("params2 = ","role_name = "+role_name);
            Log.e("params2 = ","role_id = "+role_id);
            Log.e("params2 = ","game_id = "+game_id);
            Log.e("params2 = ","tier_id = "+tier_id);
            Log.e("params2 = ","order_price = "+order_price);
            Log.e("params2 = ","actual_price = "+actual_price);
            Log.e("params2 = ","orderid = "+orderid);
            Log.e("params2 = ","server = "+server);
            Log.e("params2 = ","xiaohao = "+xiaohao);
            Log.e("params2 = ","cporderid = "+cporderid);
            Log.e("params2 = ","tier_name = "+tier_name);
        }
    }

    /**
     * First re-reads the string's default-charset bytes as UTF-8, which leaves it unchanged where
     * the default is UTF-8, as on Android. It then URL-decodes it: %XX escapes become characters
     * and '+' becomes a space. A malformed escape such as a lone '%' throws
     * IllegalArgumentException, which is not caught here and reaches the caller.
     */
    public static String toUrlDecoder(String str) {
        try {
            str = new String(str.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            str = "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
