/*
 * Static helpers the SDK's pages call directly, with no instance. They fill title bars and empty
 * views from resources looked up by name through MResource. They load network pictures on a
 * background thread and hand them to the view's UI thread, check installed packages through
 * PackageManager, and start other apps with the signed-in user. The account and logout helpers
 * read and change the session held in WancmsSDKAppService's static fields, so they assume a user
 * is set there. Besides mChannelType, the only state of its own is the time isFrequentlyClick
 * keeps.
 */
package com.selroza.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.LogoutcallBack;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Helpers shared by the SDK's pages: title bars, the no-data view, images, the box app, the saved
 * account and logout.
 */
public class AppUtil {

    /**
     * The possible values of mChannelType.
     */
    public enum ChannelType {
        DouYin
    }

    /**
     * The channel the game was published on; null for none.
     */
    public static ChannelType mChannelType;

    /**
     * Time in milliseconds of the last isFrequentlyClick call that passed; it starts at 0, so the
     * first call always passes.
     */
    private static long lastClickTime;

    /**
     * Told the name and password once saveUserInfo has stored them.
     */
    public interface SaveCallBack {
        void success(String username, String password);
    }

    /**
     * A random id made on the first call and kept.
     */
    public static String getUniqueId(Context context) {
        String id = SharedPrefs.getValue(context, "unique_id", "");
        // A missing value comes back as the default, which is what starts a new id; later calls
        // return the stored one.
        if (id.isEmpty()) {
            // A random UUID without its four dashes, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPrefs.putValue(context, "unique_id", id);
        }
        return id;
    }

    /**
     * Fills a page's title bar: its title, and the listener on its back and close buttons.
     */
    public static void initTitle(Context context, View container, String title, View.OnClickListener listener) {
        ((TextView) container.findViewById(MResource.getIdByName(context, "id", "title"))).setText(title);
        // The title view must exist, since its lookup above is cast and used unchecked. The back
        // and close buttons are optional and share one listener, which must tell them apart by
        // view id if it needs to.
        for (String name : new String[]{"back", "close"}) {
            View button = container.findViewById(MResource.getIdByName(context, "id", name));
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    /**
     * Same handling as initTitle.
     */
    public static void initTitleDark(Context context, View container, String title, View.OnClickListener listener) {
        initTitle(context, container, title, listener);
    }

    /**
     * Fills the page's empty view with the named picture and the text.
     */
    public static void initNoData(Context context, View container, String drawableName, String text) {
        // The container must hold a view group with id v_empty, or the loop fails on null. Only
        // its direct children are filled: every ImageView gets the picture, and every TextView
        // gets the text, including a Button, since it is a TextView.
        ViewGroup empty = container.findViewById(MResource.getIdByName(context, "id", "v_empty"));
        for (int i = 0; i < empty.getChildCount(); i++) {
            View child = empty.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageResource(MResource.getIdByName(context, "drawable", drawableName));
            } else if (child instanceof TextView) {
                ((TextView) child).setText(text);
            }
        }
    }

    /**
     * Loads the picture at url into the view off the main thread. type: 0 as it is, 1 round,
     * 2 with rounded corners.
     */
    public static void loadImage(String url, ImageView imageView, int type) {
        // A new thread for each call with no cache, so the same url is fetched again every time.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading each give up after 5 seconds; the failure is logged below
                // and the view keeps its old picture.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // decodeStream returns null for data that is not an image, and the view is then
                // left as it was.
                if (bitmap == null) {
                    return;
                }
                // Any type other than 0 and 1 takes the rounded-corner path, the same as 2.
                Bitmap shown = type == 0 ? bitmap : round(bitmap, type == 1);
                // post runs the setter on the view's UI thread, because views may only be touched
                // there.
                imageView.post(() -> imageView.setImageBitmap(shown));
            } catch (Exception e) {
                // Every failure ends here, a bad url included; nothing reaches the caller.
                Logger.msg("loadImage " + url + ": " + e);
            }
        }).start();
    }

    /**
     * Draws the source through a clamped shader into a transparent bitmap of the same size, so
     * only the pixels inside the rounded rectangle remain.
     */
    private static Bitmap round(Bitmap source, boolean circle) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Worked: a 200x100 picture gets radius 50 as a circle, which gives a pill shape unless
        // the picture is square, and radius 12.5 for rounded corners.
        float radius = Math.min(w, h) / (circle ? 2f : 8f);
        new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return out;
    }

    public static boolean isAppInstalledBox(Context context) {
        // The same lookup as getVersionCode, with UConstants.URL_APP_BOX used as the package name.
        return getVersionCode(context, UConstants.URL_APP_BOX) > 0;
    }

    /**
     * Whether the package is installed.
     */
    public static boolean isQQClientAvailable(Context context, String packageName) {
        return getVersionCode(context, packageName) > 0;
    }

    public static boolean checkAliPayInstalled(Context context) {
        return getVersionCode(context, "com.eg.android.AlipayGphone") > 0;
    }

    /**
     * The installed version of the package, 0 when it is absent.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Math.max lifts a versionCode of 0 or less to 1, so an installed package never reads
            // as absent; only NameNotFoundException gives 0.
            return Math.max(1, context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Offers the box app when it is missing: confirm opens its download page.
     */
    public static void showInstallWindow(Activity activity) {
        // The dialog is shown as soon as setContentView runs. The cancel button keeps the layout's
        // own text and only closes the dialog.
        CommonDialog.with(activity)
                .setContentView(MResource.getIdByName(activity, "layout", "window_common_tip"))
                .setText(MResource.getIdByName(activity, "id", "tv_title"), "温馨提示")
                .setText(MResource.getIdByName(activity, "id", "tv_content"), "此功能需要安装盒子App，是否前往下载？")
                .setText(MResource.getIdByName(activity, "id", "tv_confirm"), "去下载")
                .setOnClickListener(MResource.getIdByName(activity, "id", "tv_cancel"), (dialog, view) -> dialog.cancel())
                .setOnClickListener(MResource.getIdByName(activity, "id", "tv_confirm"), (dialog, view) -> {
                    dialog.cancel();
                    // Opens the download address with the agent id appended in whatever app
                    // handles it; with no handler, startActivity throws ActivityNotFoundException.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://m.box.example/box?tgid=" + WancmsSDKAppService.agentid)));
                });
    }

    public static void openOtherAppWithUserInfo(Context context, String packageName, String activityName) {
        // The same call with no page type, so the type extra is null.
        openOtherAppWithUserInfoAndType(context, packageName, activityName, null);
    }

    /**
     * Opens the other app's activity with the signed-in user, and the page it should show.
     */
    public static void openOtherAppWithUserInfoAndType(Context context, String packageName, String activityName, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(packageName, activityName));
        // WancmsSDKAppService.userinfo must be set, or these lines throw NullPointerException.
        intent.putExtra("username", WancmsSDKAppService.userinfo.username);
        intent.putExtra("uid", WancmsSDKAppService.userinfo.uid);
        intent.putExtra("token", WancmsSDKAppService.userinfo.token);
        intent.putExtra("type", type);
        // Starting an activity from a context that is not an Activity without
        // FLAG_ACTIVITY_NEW_TASK makes startActivity throw, so services and the application
        // context get the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The first frame of the video file, or null.
     */
    public static Bitmap getVideoFirstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The time is in microseconds, so 0 asks for the frame at the start. A missing or
            // unreadable file makes setDataSource throw a RuntimeException such as
            // IllegalArgumentException, which is caught and gives null.
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // release may itself throw. That is ignored so the frame or null still comes back.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * True when called again within half a second of the last call that passed.
     */
    public static synchronized boolean isFrequentlyClick() {
        long now = System.currentTimeMillis();
        // Worked: a call at 1000 passes and sets lastClickTime. A call at 1300 returns true and
        // leaves the time as it is, so a call at 1500 passes again.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Logs the user out of the SDK and tells the game through the logout listener, once.
     */
    public static void loginOut() {
        // Without a listener only isLogin changes. Clearing the listener after its call keeps a
        // second logout silent until the game sets one again; userinfo must be set when a listener
        // is present.
        if (WancmsSDKAppService.logoutlistener != null) {
            LogoutcallBack data = new LogoutcallBack();
            data.username = WancmsSDKAppService.userinfo.username;
            WancmsSDKAppService.logoutlistener.logoutSuccess(data);
            WancmsSDKAppService.logoutlistener = null;
        }
        WancmsSDKAppService.isLogin = false;
    }

    /**
     * Saves the account under name, with the session's password, first in the saved accounts.
     */
    public static void saveUserInfo(Context context, String name, SaveCallBack callBack) {
        // The password comes from the current session rather than from the caller, so userinfo
        // must be filled. The callback runs on the calling thread right after the save returns.
        String password = WancmsSDKAppService.userinfo.password;
        UserLoginInfoDao.getInstance(context).saveUserLogin(name, password);
        callBack.success(name, password);
    }
}
