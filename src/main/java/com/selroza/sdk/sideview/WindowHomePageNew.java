/*
 * Keeps one Dialog per activity, with a tab bar over a FrameLayout that holds one page at a time.
 * pages[i] caches the page of tab i+1. showWindow clears that cache, builds a fresh home and shows
 * the dialog; tab clicks go to showPage, which builds a missing page and swaps it in. hideWindow
 * is the single close path for the close button, the back key and an outside tap, and the open
 * flag makes it report once per show.
 */
package com.selroza.sdk.sideview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.selroza.sdk.sideview.newsdk.ViewActivity;
import com.selroza.sdk.sideview.newsdk.ViewCoupon;
import com.selroza.sdk.sideview.newsdk.ViewGift;
import com.selroza.sdk.sideview.newsdk.ViewHome;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.view.custom.CustomTabBar;
import com.selroza.sdk.view.custom.TabPropBean;

import java.util.Arrays;

/**
 * The new side panel, opened by the float icon (WindowFloat): a window at the left of the game
 * with the tabs 首页, 礼包, 抵扣券 and 活动. The home is built anew on each show, so its balances
 * and unread dot are fresh; the other tabs' pages are built the first time they are opened in a
 * show. Pages that wait for the server cover the panel with its loading layer meanwhile.
 */
public class WindowHomePageNew {

    /**
     * Hears when the panel closes.
     */
    public interface CallBack {
        void onClose(boolean flag);
    }

    /**
     * Replaced by getInstance whenever the Context changes.
     */
    public static WindowHomePageNew instance;
    private final Context mContext;
    private final Dialog dialog;
    private final CustomTabBar tab;
    private final FrameLayout fl_page;
    private final View rl_load;
    /**
     * The slot index is the tab number minus one: tab 1 uses pages[0] and tab 4 uses pages[3].
     */
    private final View[] pages = new View[4];
    private CallBack callBack;
    private boolean open;

    private WindowHomePageNew(Context context) {
        mContext = context;
        View root = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "window_home_page_new"), null);
        fl_page = root.findViewById(MResource.getIdByName(context, "id", "fl_page"));
        rl_load = root.findViewById(MResource.getIdByName(context, "id", "rl_load"));
        tab = root.findViewById(MResource.getIdByName(context, "id", "tab"));
        TabPropBean tabPropBean = new TabPropBean();
        tabPropBean.tab_size = 4;
        tabPropBean.tab_text1 = "首页";
        tabPropBean.tab_text2 = "礼包";
        tabPropBean.tab_text3 = "抵扣券";
        tabPropBean.tab_text4 = "活动";
        tab.initTabBar(tabPropBean);
        tab.setOnTabCLickListener(this::showPage);
        root.findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(v -> hideWindow());
        dialog = new Dialog(context, MResource.getIdByName(context, "style", "customDialog"));
        dialog.setContentView(root);
        // The back key and a tap beside the panel close it like its close button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(d -> hideWindow());
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START);
        window.setLayout(DimensionUtil.getWidthWithMin375(context), ViewGroup.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(MResource.getIdByName(context, "style", "LeftAnimStyle"));
    }

    /**
     * The panel over this activity; a new one when the activity changed.
     */
    public static WindowHomePageNew getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new WindowHomePageNew(context);
        }
        return instance;
    }

    /**
     * Returns this so showWindow can be chained after it; a null callback is allowed, and
     * hideWindow then tells no one.
     */
    public WindowHomePageNew setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Shows the panel on a new home page.
     */
    public void showWindow() {
        // Drops the last show's pages so the gift, coupon and activity pages are rebuilt on their
        // first use.
        Arrays.fill(pages, null);
        pages[0] = ViewHome.getInstance(mContext).containerView;
        // A loading layer left on by a page in the last show would otherwise cover the new one.
        hideLoadSelf();
        // When the bar already reports 1, the fresh home is put in directly; any other index goes
        // through the bar's simulateTabClick(0) instead.
        if (tab.getCurrentIndex() == 1) {
            showPage(1);
        } else {
            tab.simulateTabClick(0);
        }
        // The flag is set before the dialog shows, so a close during the show animation still runs
        // the body of hideWindow.
        open = true;
        dialog.show();
    }

    /**
     * Closes the panel and tells the callback, when it is open.
     */
    public void hideWindow() {
        // dismiss does not fire the cancel listener, and this flag stops a second call from
        // telling the callback twice.
        if (!open) {
            return;
        }
        open = false;
        dialog.dismiss();
        if (callBack != null) {
            callBack.onClose(true);
        }
    }

    /**
     * Called by pages that wait for the server; only hideLoadSelf and the next showWindow hide the
     * layer again.
     */
    public void showLoadSelf() {
        rl_load.setVisibility(View.VISIBLE);
    }

    public void hideLoadSelf() {
        rl_load.setVisibility(View.GONE);
    }

    /**
     * Shows the page of a tab (1 to 4).
     */
    private void showPage(int index) {
        // Only tabs 2 to 4 are built here; showWindow fills slot 0, so the final branch serves tab
        // 4.
        if (pages[index - 1] == null) {
            if (index == 2) {
                pages[1] = ViewGift.getInstance(mContext).containerView;
            } else if (index == 3) {
                pages[2] = ViewCoupon.getInstance(mContext).containerView;
            } else {
                pages[3] = ViewActivity.getInstance(mContext).containerView;
            }
        }
        // Only one page is shown at a time; removing the old one first also detaches a cached page
        // before it is added back, since a view can have only one parent.
        fl_page.removeAllViews();
        fl_page.addView(pages[index - 1]);
    }
}
