/*
 * Runs the old side panel as one Dialog per activity whose content is a FrameLayout used as a
 * stack. Child 0 is the root menu and each later child is a pushed panel, so the top panel is
 * always the last child. getInstance shows the dialog and refreshes the account in the background.
 * Menu taps push panels through open, while remove and GoneViewshowFloat pop them. The open flag
 * keeps the close path from running twice, so onClose hears one message per show.
 */
package com.selroza.sdk.sideview;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

/**
 * The old side panel, opened by the float icon (FloatWindowManager): a window at the left of the
 * game whose root menu opens the Window* panels. Panels are pushed over one another by addView
 * and popped one a call by remove; GoneViewshowFloat takes them all off, closes the window and
 * tells the icon. The static calls may come from a web page's script thread: they run on the main
 * thread.
 */
public class WindowHomePage implements View.OnClickListener {

    /**
     * The confirm button of a tip dialog.
     */
    public interface TipsLinener {
        void sure();
    }

    /**
     * Position matters: entry i is the case that open(i) takes, so the eighth entry, index 7,
     * falls to the default branch and opens the account centre after loading the user.
     */
    private static final String[] MENU = {"活动公告", "充值平台币", "抵扣券", "返利详情", "福利礼包", "客服中心", "消息中心", "账户中心"};
    /**
     * One panel is kept for the process and replaced when getInstance sees a different Context.
     */
    private static WindowHomePage instance;
    private final Context mContext;
    private final Dialog dialog;
    private final FrameLayout container;
    private final TextView title;
    private HamePageMessage onClose;
    /**
     * True between getInstance and GoneViewshowFloat; it stops a second close and keeps a late
     * loadUser reply from pushing a page onto a closed panel.
     */
    private boolean open;

    private WindowHomePage(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout root = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_home_page"), null);
        AppUtil.initTitle(context, root, "", this);
        title = root.findViewById(MResource.getIdByName(context, "id", "title"));
        LinearLayout menu = root.findViewById(MResource.getIdByName(context, "id", "home_menu"));
        // Each item is inflated with the menu as parent but with attachToRoot false, so it gets
        // the menu's layout params and is then added by hand below.
        for (int i = 0; i < MENU.length; i++) {
            TextView item = (TextView) inflater.inflate(MResource.getIdByName(context, "layout", "window_home_item"), menu, false);
            item.setText(MENU[i]);
            final int index = i;
            item.setOnClickListener(v -> open(index));
            menu.addView(item);
        }
        container = new FrameLayout(context);
        // The root goes in first so it stays child 0, which remove and GoneViewshowFloat never
        // take off.
        container.addView(root);
        dialog = new Dialog(context, MResource.getIdByName(context, "style", "customDialog"));
        dialog.setContentView(container);
        // The back key and a tap beside the panel close it like its close button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(d -> GoneViewshowFloat());
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START);
        // The width is the screen width capped at 400dp: a screen narrower than 400dp is filled,
        // and on a wider one the panel stays 400dp wide.
        window.setLayout(Math.min(DimensionUtil.getWidth(context), DimensionUtil.dip2px(context, 400)),
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(MResource.getIdByName(context, "style", "LeftAnimStyle"));
    }

    /**
     * Shows the panel on its root menu over the activity; onClose hears when it closes.
     */
    public static WindowHomePage getInstance(Context context, HamePageMessage onClose) {
        // The identity comparison rebuilds the panel for a new activity, because the Dialog and
        // its views are tied to the Context they were made with.
        if (instance == null || instance.mContext != context) {
            instance = new WindowHomePage(context);
        }
        // Each call replaces the listener, so only the latest caller hears the close.
        instance.onClose = onClose;
        // The flag is set before the load starts, so the open check in the load's reply sees this
        // show.
        instance.open = true;
        instance.title.setText("账号：" + WancmsSDKAppService.userinfo.username);
        instance.dialog.show();
        // Passing false keeps a failed refresh silent here; only the account-centre menu path
        // shows a toast.
        instance.loadUser(false);
        return instance;
    }

    /**
     * Shows the panel over the others.
     */
    public static void addView(View panel) {
        // A panel that already has a parent, such as one still on the stack from an earlier tap,
        // is not added again, because Android throws when a view with a parent is added. Before
        // any panel is built the call does nothing.
        if (instance != null && panel.getParent() == null) {
            instance.container.addView(panel);
        }
    }

    /**
     * Takes off the top panel; the root menu stays.
     */
    public static void remove() {
        // Off the main thread the call is posted and stops at the first test, and the posted run
        // repeats it on the main thread. With three children (the root and two panels) the child
        // at index 2 goes and two remain; with only the root nothing happens.
        if (onMainThread(WindowHomePage::remove) && instance != null && instance.container.getChildCount() > 1) {
            instance.container.removeViewAt(instance.container.getChildCount() - 1);
        }
    }

    /**
     * Takes off every panel, closes the window and tells the float icon, when it is open.
     */
    public static void GoneViewshowFloat() {
        if (onMainThread(WindowHomePage::GoneViewshowFloat) && instance != null && instance.open) {
            // The flag is cleared first so a second close, such as the cancel listener after the
            // close button, finds the panel shut and returns.
            instance.open = false;
            // This removes count minus one children from index 1 on, leaving the root menu so the
            // next show starts there; with only the root the count is zero.
            instance.container.removeViews(1, instance.container.getChildCount() - 1);
            instance.dialog.dismiss();
            instance.onClose.sendMessage(true);
        }
    }

    /**
     * True on the main thread; elsewhere the call is posted to it.
     */
    private static boolean onMainThread(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        // A new Handler on the main looper is made each time, and the posted Runnable runs later,
        // so the work is not done when this returns false.
        new Handler(Looper.getMainLooper()).post(call);
        return false;
    }

    /**
     * The account's details: its uid for unbinding, the referer that WeChat top-ups send, and the
     * account centre, opened with them when asked.
     */
    private void loadUser(final boolean openSetting) {
        // getUserInfo runs on a background thread, and the reply is handled on the main thread,
        // where views and shared state are touched.
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).getUserInfo();
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                // A missing reply, body or user block ends the load; the toast shows only when the
                // user asked for the account centre.
                if (result == null || result.getC() == null || result.getC().getUinfo() == null) {
                    if (openSetting) {
                        Toast.makeText(mContext, "获取账户信息失败", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                MainfragmentResult.CBean.UinfoBean uinfo = result.getC().getUinfo();
                WancmsSDKAppService.userinfo.uid = uinfo.getUid();
                // An empty referer leaves the earlier value in place instead of clearing it.
                if (!TextUtils.isEmpty(result.getC().getReferer())) {
                    WancmsSDKAppService.referer = result.getC().getReferer();
                }
                // If the panel was closed while the request ran, open is false and no page is
                // pushed.
                if (openSetting && open) {
                    addView(WindowSetting.getInstance(mContext, uinfo));
                }
            }
        }.execute();
    }

    private void open(int index) {
        switch (index) {
            case 0:
                addView(WindowActivity.getInstance(mContext));
                break;
            case 1:
                // The top-up result is not used here, because the callback does nothing.
                addView(WindowChargePtb.getInstance(mContext, isSuccess -> { }));
                break;
            case 2:
                addView(WindowCoupon.getInstance(mContext));
                break;
            case 3:
                addView(WindowFanli.getInstance(mContext));
                break;
            case 4:
                addView(WindowGift.getInstance(mContext));
                break;
            case 5:
                addView(WindowKefu.getInstance(mContext));
                break;
            case 6:
                addView(WindowMessage.getInstance(mContext));
                break;
            default:
                // Index 7, and any other value, loads the user first, because the account-centre
                // page is built from the returned user block.
                loadUser(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The root's back and close both close the panel.
        GoneViewshowFloat();
    }
}
