/*
 * Builds the gift panel: a three-tab bar over a three-page ViewPager, where each page is a
 * ViewGiftItem list for one gift type, plus a quick-copy button for codes the user has already
 * claimed. The claimed codes are fetched by getMyGiftLists into myGiftLists, which the button and
 * the pages' callbacks share. The fetch runs once during construction, and again whenever a page
 * reports a claim through its CallBack. When a page asks for the quick view, the list is reloaded
 * and then the home window is hidden and the quick-copy window is opened.
 */
package com.selroza.sdk.sideview.newsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.MyGiftBean;
import com.selroza.sdk.floatwindow.WindowGiftQuickcopy;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.view.custom.CustomTabBar;
import com.selroza.sdk.view.custom.TabPropBean;

import java.util.ArrayList;
import java.util.List;

public class ViewGift implements View.OnClickListener {

    private Context mContext;
    private static ViewGift instance;
    private LayoutInflater inflater;
    public LinearLayout containerView;
    private List<MyGiftBean> myGiftLists = new ArrayList<>();
    private TextView tv_quick_copy;
    private ViewPager viewpager;
    private CustomTabBar tab;

    /**
     * Package-private, so instances come from getInstance; the layout is looked up by name through
     * MResource and must be inflated before init searches it for views.
     */
    ViewGift(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_gift"), null);
        init();
    }

    /**
     * Each call builds a new panel and overwrites the static field; an earlier instance is not
     * reused.
     */
    public static ViewGift getInstance(Context context) {
        instance = new ViewGift(context);
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init() {

        tv_quick_copy = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_quick_copy"));
        tv_quick_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only from a list loaded earlier; an empty list gives a toast instead. The
                // home window is hidden first so that the quick-copy window replaces it.
                if (myGiftLists != null && myGiftLists.size() > 0) {
                    WindowHomePageNew.instance.hideWindow();
                    WindowGiftQuickcopy.getInstance(mContext).setDatas(myGiftLists).showWindow();
                } else {
                    Toast.makeText(mContext, "暂无已领取的礼包码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tab = containerView.findViewById(MResource.getIdByName(mContext, "id", "tab"));
        TabPropBean tabPropBean = new TabPropBean();
        // Three labels, matching the adapter's fixed count of three pages.
        tabPropBean.tab_size = 3;
        tabPropBean.tab_text1 = "普通礼包";
        tabPropBean.tab_text2 = "充值礼包";
        tabPropBean.tab_text3 = "等级礼包";
        tab.initTabBar(tabPropBean);
        viewpager = containerView.findViewById(MResource.getIdByName(mContext, "id", "viewpager"));
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // This is valid because instantiateItem returns the page view itself as the key
                // object.
                return view == o;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Page 0 maps to type "1", page 1 to "2", and any other page to "3". ViewGiftItem
                // parses this string as an int for its request.
                String type = "";
                if (position == 0) {
                    type = "1";
                } else if (position == 1) {
                    type = "2";
                } else {
                    type = "3";
                }
                // Each instantiation builds a new ViewGiftItem, which starts its own first load.
                // Its callbacks both reload the claimed codes, and clickQuick also opens the
                // quick-copy window once the list arrives.
                LinearLayout itemView = ViewGiftItem.getInstance(mContext, type).setCallBack(new ViewGiftItem.CallBack() {
                    @Override
                    public void clickQuick() {
                        getMyGiftLists(true);
                    }

                    @Override
                    public void refreshMyCode() {
                        getMyGiftLists(false);
                    }
                }).containerView;
                container.addView(itemView);
                return itemView;
            }
        });
        /*** tab切换的监听器 */
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab in step when the user swipes between pages.
                if (position == 0) {
                    tab.onSelect(0);
                } else if (position == 1) {
                    tab.onSelect(1);
                } else {
                    tab.onSelect(2);
                }
            }
        });
        tab.setOnTabCLickListener(new CustomTabBar.OnTabCLickListener() {
            @Override
            public void onTabClick(int position) {
                // Tab position 1 selects page 0, 2 selects page 1, and any other position selects
                // page 2.
                if (position == 1) {
                    viewpager.setCurrentItem(0);
                } else if (position == 2) {
                    viewpager.setCurrentItem(1);
                } else {
                    viewpager.setCurrentItem(2);
                }
            }
        });

        //首次加载数据
        getMyGiftLists(false);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Fetches the current user's claimed gift codes in the background and replaces myGiftLists on
     * the main thread; quick set to true also opens the quick-copy window after a non-empty load.
     */
    public void getMyGiftLists(boolean quick) {
        new AsyncTask<Void, Void, HttpResult<List<MyGiftBean>>>() {
            @Override
            protected HttpResult<List<MyGiftBean>> doInBackground(Void... voids) {
                try {
                    // Any exception in the request becomes a null result, which is handled in
                    // onPostExecute.
                    return GetDataImpl.getInstance(mContext).getMyGiftLists(WancmsSDKAppService.userinfo.subUsername);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HttpResult<List<MyGiftBean>> mHttpResult) {
                // A null result, null data or an empty list all empty myGiftLists, so the
                // quick-copy button then shows its toast.
                if (mHttpResult != null && mHttpResult.getData() != null && mHttpResult.getData().size() > 0) {
                    myGiftLists.clear();
                    myGiftLists.addAll(mHttpResult.getData());
                    // Only the clickQuick callback passes true.
                    if(quick) {
                        if (myGiftLists != null && myGiftLists.size() > 0) {
                            WindowHomePageNew.instance.hideWindow();
                            WindowGiftQuickcopy.getInstance(mContext).setDatas(myGiftLists).showWindow();
                        }
                    }
                } else {
                    myGiftLists.clear();
                }
            }
        }.execute();
    }

}
