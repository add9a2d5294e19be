/*
 * Builds a two-page coupon screen: a tab bar above a ViewPager whose pages are two ViewCouponItem
 * lists, type "1" (coupons to claim) and type "2" (my coupons). Swiping the pager moves the tab
 * highlight, and tab clicks move the pager. Claiming a coupon on the first list triggers a reload
 * of the second. Callers attach containerView themselves and can pick the starting tab with
 * setCurrentTab.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selroza.sdk.util.MResource;
import com.selroza.sdk.view.custom.CustomTabBar;
import com.selroza.sdk.view.custom.TabPropBean;

//抵扣券界面
public class ViewCoupon implements View.OnClickListener {
    // 上下文对象
    private Context mContext;
    // 布局加载器
    private LayoutInflater inflater;
    // 布局容器
    public LinearLayout containerView;
    // 当前类实例对象
    private static ViewCoupon instance;
    // 导航页
    private CustomTabBar tab;
    // 切换页签
    private ViewPager viewpager;
    // 抵扣券列表
    private ViewCouponItem couponView1;
    // 我的抵扣券
    private ViewCouponItem couponView2;

    /**
     * The layout is inflated with no parent, so the caller must attach containerView. init needs
     * that inflated layout, so it runs last.
     */
    ViewCoupon(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
                mContext, "layout", "view_coupon"), null);
        init();
    }

    // 获取当前类实例对象
    public static ViewCoupon getInstance(Context mContext) {
        // Each call builds a new object and overwrites the static field, so earlier screens are
        // never reused.
        instance = new ViewCoupon(mContext);
        return instance;
    }

    // 页面初始化
    private void init() {
        tab = containerView.findViewById(MResource
                .getIdByName(mContext, "id", "tab"));
        TabPropBean propBean = new TabPropBean();
        propBean.tab_size = 2;
        propBean.tab_text1 = "抵扣券列表";
        propBean.tab_text2 = "我的抵扣券";
        tab.initTabBar(propBean);
        // The first page's callback reloads the second page after a successful claim. couponView2
        // is only assigned on the next statement, hence the null check. A claim needs a user tap,
        // so by then the field is already set.
        couponView1 = ViewCouponItem.getInstance(mContext, "1").setCallBack(
                new ViewCouponItem.CallBack() {
                    @Override
                    public void receiveCouponSuccess() {
                        if(couponView2 != null){
                            couponView2.refreshData();
                        }
                    }
                });
        couponView2 = ViewCouponItem.getInstance(mContext, "2");
        // 开启适配器
        viewpager = containerView.findViewById(MResource
                .getIdByName(mContext, "id", "viewpager"));
        // Only the two prebuilt item containers are shown, with no per-position inflation.
        // destroyItem detaches a view and instantiateItem reattaches the same one.
        // isViewFromObject can use identity because the view itself is returned as the page key.
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ViewCouponItem couponItem = position == 0 ? couponView1 : couponView2;
                LinearLayout layout = couponItem.containerView;
                container.addView(layout);
                return layout;
            }
        });
        // 页码变化处理tab导航样式
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights tab 0; every other page highlights tab 1.
                if (position == 0) {
                    tab.onSelect(0);
                } else {
                    tab.onSelect(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 点击tab控制页码变化
        tab.setOnTabCLickListener(new CustomTabBar.OnTabCLickListener() {
            @Override
            public void onTabClick(int position) {
                if (position == 1) {
                    viewpager.setCurrentItem(0);
                } else {
                    viewpager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Required by View.OnClickListener; clicks on this screen do nothing here.
     */
    @Override
    public void onClick(View v) {
    }

    // 刷新我的抵扣券列表
    public void refreshMyCouponList(){
        // Refreshing resets the second list to page 1 and refetches it.
        if(couponView2 != null){
            couponView2.refreshData();
        }
    }

    // 手动控制tab切换
    public ViewCoupon setCurrentTab(int position) {
        // The switch runs 100 ms later through a Handler bound to the calling thread's Looper, so
        // this must be called on a thread that has one. Any position other than 0 maps to tab 1;
        // for example, setCurrentTab(5) simulates a click on tab 1. It returns this for chaining.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tab.simulateTabClick(position == 0 ? 0 : 1);
            }
        }, 100);
        return this;
    }
}
