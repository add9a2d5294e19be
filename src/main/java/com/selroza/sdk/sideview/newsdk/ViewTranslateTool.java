/*
 * Builds the translation tool screen: a titled container with a two-tab bar above a ViewPager
 * whose pages are a screen-mode and an auto-mode ViewTranslateFeature, both created once up front.
 * Swiping a page updates the tab highlight, and tapping a tab moves the pager, mapping the tab
 * bar's 1-based indices to the pager's 0-based positions. The back button removes the whole
 * container from ViewHome.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.view.custom.CustomTabBar;
import com.selroza.sdk.view.custom.TabPropBean;

public final class ViewTranslateTool implements View.OnClickListener {
    private final Context context;
    public final LinearLayout containerView;
    /**
     * Both pages live as long as this tool, so the pager re-attaches the same views rather than
     * rebuilding them, and each page keeps its open list and selection.
     */
    private final ViewTranslateFeature screenPage;
    private final ViewTranslateFeature autoPage;

    public static ViewTranslateTool getInstance(Context context) {
        return new ViewTranslateTool(context);
    }

    private ViewTranslateTool(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_translate_tool"), null);
        // Passing this as the listener is how a tap on the title bar's back button reaches
        // onClick.
        AppUtil.initTitleDark(context, containerView, "翻译工具", this);
        final CustomTabBar tab = containerView.findViewById(MResource.getIdByName(context, "id", "tab"));
        TabPropBean bean = new TabPropBean();
        bean.tab_size = 2;
        bean.tab_text1 = "翻译悬浮标";
        bean.tab_text2 = "自动翻译";
        tab.initTabBar(bean);

        screenPage = ViewTranslateFeature.getInstance(context, ViewTranslateFeature.TYPE_SCREEN);
        autoPage = ViewTranslateFeature.getInstance(context, ViewTranslateFeature.TYPE_AUTO);

        final ViewPager viewPager = containerView.findViewById(MResource.getIdByName(context, "id", "viewpager"));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Position 0 is the screen page and 1 the auto page, matching the tab labels. A
                // view still attached to another parent is detached first, because adding a view
                // that already has a parent throws.
                LinearLayout view = (position == 0 ? screenPage : autoPage).containerView;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detaches the view; the feature object keeps it for the next
                // instantiateItem.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tab.onSelect(position);
            }
        });
        tab.setOnTabCLickListener(new CustomTabBar.OnTabCLickListener() {
            @Override
            public void onTabClick(int index) {
                // tab indices start at 1, pager pages at 0
                viewPager.setCurrentItem(index - 1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks on any id other than back are ignored.
        if (id == MResource.getIdByName(context, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }
    }
}
