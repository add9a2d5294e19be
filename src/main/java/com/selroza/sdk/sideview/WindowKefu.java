package com.selroza.sdk.sideview;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.Md5Util;

/**
 * (客服中心悬浮框)
 */
public class WindowKefu implements View.OnClickListener
{
    private Context        mContext;
    private LayoutInflater inflater;
    private static WindowKefu    windowKefu;
    private        WebView         webView;
    /**
     * Static root view returned by getInstance; every construction replaces it, so it always
     * belongs to the newest WindowKefu.
     */
    private static LinearLayout    containerView;
    private        ImageView       back;
    private        TextView        close;

    WindowKefu(Context context)
    {
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Orientation is read only once, here. A panel built in portrait keeps the portrait layout
        // until getInstance is called again.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_kefu_lan"), null);
        }
        else
        {
            containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_kefu_p"), null);
        }
        AppUtil.initTitle(mContext, containerView, "客服中心", WindowKefu.this);
        init();
    }

    /**
     * Both branches build a fresh WindowKefu, which inflates a new layout and reloads the page.
     * The else branch only drops the old references first.
     */
    public static LinearLayout getInstance(Context context)
    {
        if (containerView == null)
        {
            windowKefu = new WindowKefu(context);
        }
        else
        {
            windowKefu = null;
            containerView = null;
            windowKefu = new WindowKefu(context);
        }
        return containerView;
    }

    @SuppressLint("JavascriptInterface")
    private void init()
    {
        webView = containerView.findViewById(MResource.getIdByName(mContext, "id", "kefu_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must stay enabled or page script cannot reach this object. Only the
        // @JavascriptInterface methods are callable through it.
        webView.addJavascriptInterface(new JsBrigeInterface(), "JsBridge");
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url == null)
                { return true; }
                try
                {
                    // A WebView cannot show these app schemes, so they are sent to the system as
                    // ACTION_VIEW intents. loadKefu then reloads the service page from its start
                    // URL.
                    if (url.startsWith("mqqwpa") || url.startsWith("weixin://") || url.startsWith("mqqopensdkapi://"))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("android.intent.action.VIEW");
                        mContext.startActivity(intent);
                        loadKefu();
                        return true;
                    }
                }
                catch (Exception e)
                {
                    // When no app handles the scheme, startActivity throws and false lets the
                    // WebView try the load itself. Every other URL also ends at false and loads
                    // inside the panel.
                    return false;
                }
                return false;
            }
        });
        loadKefu();
    }

    /**
     * Rebuilds the URL on every call, so the current orientation and user are used. shu is "0" in
     * landscape and "1" otherwise, and WancmsSDKAppService.userinfo must already be set.
     */
    private void loadKefu()
    {
        String shu = "";
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            shu = "0";
        }
        else
        {
            shu = "1";
        }
        String url = "https://sdk.vendor.example/sdkapicoupon/Servicesdk/sdkkefu?username=" + WancmsSDKAppService.userinfo.username + "&gid=" + WancmsSDKAppService.gameid
                + "&device=android&shu=" + shu;
        webView.loadUrl(url);
    }

    /**
     * logintime is the current time in whole seconds, made by dropping the last three digits of
     * the millisecond string (for example "12345678" becomes "12345"). sign is the MD5 of
     * username, appkey and logintime joined in this fixed order. The given url must not already
     * hold a query, because "?" is appended directly.
     */
    public static String url(String url)
    {
        String s = String.valueOf(System.currentTimeMillis());
        String time = s.substring(0, s.length() - 3);
        String md5 = Md5Util.md5("username=" + WancmsSDKAppService.userinfo.username + "&" + "appkey=" + "YOUR_APP_KEY" + "&logintime=" + time);
        return url + "?gameid=" + WancmsSDKAppService.gameid + "&username=" + WancmsSDKAppService.userinfo.username + "&logintime=" + time + "&sign=" + md5
                + "&device=android";
    }

    public boolean isQQClientAvailable(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    @Override
    public void onClick(View v)
    {
        // The two ids are checked independently, and each action runs only while
        // WancmsSDKAppService.isLogin is true.
        if (v.getId() == MResource.getIdByName(mContext, "id", "back"))
        {
            if (WancmsSDKAppService.isLogin)
            {
                WindowHomePage.remove();
            }
        }
        if (v.getId() == MResource.getIdByName(mContext, "id", "close"))
        {
            if (WancmsSDKAppService.isLogin)
            {
                WindowHomePage.GoneViewshowFloat();
            }
        }
    }


    /**
     * Page script calls these methods on a WebView background thread, not the main thread.
     * Anything that touches the WebView must therefore be posted, as jumpWxScheme does.
     */
    public class JsBrigeInterface
    {
        @JavascriptInterface
        public boolean joinQQGroup(String key)
        {
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            try
            {
                mContext.startActivity(intent);
                return true;
            }
            catch (Exception e)
            {
                Toast.makeText(mContext, "未安装手机qq", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @JavascriptInterface
        public void jumpQQ(String qq)
        {
            try
            {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(mContext, "未安装手机qq", Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void jumpWxScheme(String url)
        {
            // loadUrl must run on the WebView's own thread, so the call is posted to the view.
            webView.post(() -> webView.loadUrl(url));
        }

        @JavascriptInterface
        public void jumpwx(String s)
        {
            String data = "";
            // Drops the first and last character before copying, so an argument of [abc] puts abc
            // on the clipboard. Null or empty input copies an empty string.
            if (!TextUtils.isEmpty(s) && s.length() > 0)
            {
                data = s.substring(1, s.length() - 1);
            }
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text", data);
            cmb.setPrimaryClip(clip);
            Toast.makeText(mContext, "已复制", Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void jumpwx2()
        {
            if (WancmsSDKAppService.roleData.toString() == null)
            {
                Toast.makeText(mContext, "暂无角色信息", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Copies the text form of WancmsSDKAppService.roleData to the clipboard and
                // confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", WancmsSDKAppService.roleData.toString());
                cmb.setPrimaryClip(clip);
                Toast.makeText(mContext, "已复制", Toast.LENGTH_LONG).show();
            }
        }


    }


}
