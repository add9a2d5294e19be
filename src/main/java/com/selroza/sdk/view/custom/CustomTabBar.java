/*
 * Builds a tab strip of up to five fixed tabs from a layout looked up by name, with one indicator
 * view that slides under the selected tab. The two-argument constructor loads the default colors,
 * pixel text sizes, indicator width and indicator drawable. initTabBar then copies the labels,
 * binds the child views in findView and applies the first styling in initView, so it must run
 * before any click or onSelect. Clicks and onSelect both set the 1-based mCurrentIndex, restyle
 * the labels through changeState, notify the listener and animate the indicator between x
 * positions derived from the width captured in onMeasure.
 */
package com.selroza.sdk.view.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.viewanimator.ViewAnimator;

public class CustomTabBar extends LinearLayout implements View.OnClickListener{
    private static String TAG = CustomTabBar.class.getSimpleName();

    private Context mContext;
    /**
     * Result of inflating with attachToRoot true, which is this bar itself; findView binds nothing
     * while it is null, and only the two-argument constructor sets it.
     */
    private View view;

    //xml 界面
    private FrameLayout tabbar_fl;

    private RelativeLayout tabLl1;
    private RelativeLayout tabLl2;
    private RelativeLayout tabLl3;
    private RelativeLayout tabLl4;
    private RelativeLayout tabLl5;

    /**
     * The one indicator shared by all tabs: it is positioned once in the first tab's slot by the
     * layout listener in findView, and later moved only through translationX.
     */
    private View tabIv1;

    private TextView tabTv1;
    private TextView tabTv2;
    private TextView tabTv3;
    private TextView tabTv4;
    private TextView tabTv5;

    /**
     * Labels by 0-based position; initTabBar fills only as many entries as the tab count needs,
     * and initView reads the same entries.
     */
    private String[] mTexts = new String[5];
    /**
     * 1-based selected tab (1 to 5), while onSelect and simulateTabClick take 0-based positions;
     * it starts at 1, matching the first tab that initView styles as selected.
     */
    private int mCurrentIndex = 1;

    private int mTextColor;
    private int mSelectedTextColor;
    /**
     * Text sizes are in pixels and are applied with COMPLEX_UNIT_PX, so they must not be passed as
     * sp.
     */
    private float mTextSize;
    private float mSelectTextSize;
    /**
     * Pixel width of the indicator; 0 makes the indicator take the first label's measured width
     * instead.
     */
    private float mTabIndicatorWidth;
    private Drawable mDrawable;
    private int tab_background;

    /**
     * Margin that centres the indicator inside the first tab's slot; translationX then shifts it
     * by whole slots.
     */
    private int leftMargin;

    private Boolean isShowCount;
    private boolean showIndicator = true;
    /**
     * True only while onClick runs, so that a call into onSelect made from the listener during a
     * click returns without acting a second time.
     */
    private boolean clickFlag = false;

    /**
     * Number of visible tabs; it divides the width in the layout listener, onClick and onSelect,
     * so it must be at least 1.
     */
    private int mTabSize; //多少个tab
    /**
     * Set in onMeasure; until the first measure it is 0, so every computed indicator position is
     * 0.
     */
    private int parentViewWidth;

    /**
     * Indicator x offsets in pixels before and after a selection change, used as the translationX
     * start and end.
     */
    private int xPreCoordinate; //上一个坐标
    private int xAfterCoordiname; //下一个坐标

    private OnTabCLickListener onTabCLickListener;

    public CustomTabBar(Context context) {
        super(context);
    }

    public CustomTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attaching to this LinearLayout makes the inflated tabs its children; resources are
        // resolved by name through MResource, not by generated ids.
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(mContext, "layout", "wancms_custom_tabbar"), this, true);

        mTextColor = mContext.getResources().getColor(MResource.getIdByName(mContext,"color","common_primary_text_m"));
        mSelectedTextColor = mContext.getResources().getColor(MResource.getIdByName(mContext,"color","green3"));
        tab_background = mContext.getResources().getColor(MResource.getIdByName(mContext,"color","tranparent"));
        // Both sizes default to the same 12dp in pixels, so by default selection changes only
        // color and weight.
        mTextSize = DimensionUtil.dip2px(context, 12);
        mSelectTextSize = DimensionUtil.dip2px(context, 12);
        mTabIndicatorWidth = DimensionUtil.dip2px(context, 36);
        mDrawable = context.getResources().getDrawable(MResource.getIdByName(mContext,"drawable","wancms_indicator_green"));
        isShowCount = false;
        showIndicator = true;

    }

    public CustomTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //设置tab切换时样式变化
    private void changeState() {
        // Each case gives the selected label the selected color, selected size and bold, and
        // resets every other label, including hidden ones; an index outside 1 to 5 leaves all
        // labels unchanged.
        switch (mCurrentIndex) {
            case 1:
                tabTv1.setTextColor(mSelectedTextColor);
                tabTv2.setTextColor(mTextColor);
                tabTv3.setTextColor(mTextColor);
                tabTv4.setTextColor(mTextColor);
                tabTv5.setTextColor(mTextColor);

                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                tabTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

                tabTv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabTv2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                break;
            case 2:
                tabTv1.setTextColor(mTextColor);
                tabTv2.setTextColor(mSelectedTextColor);
                tabTv3.setTextColor(mTextColor);
                tabTv4.setTextColor(mTextColor);
                tabTv5.setTextColor(mTextColor);

                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                tabTv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

                tabTv1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabTv3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                break;
            case 3:
                tabTv1.setTextColor(mTextColor);
                tabTv2.setTextColor(mTextColor);
                tabTv3.setTextColor(mSelectedTextColor);
                tabTv4.setTextColor(mTextColor);
                tabTv5.setTextColor(mTextColor);

                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                tabTv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

                tabTv1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabTv4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                break;
            case 4:
                tabTv1.setTextColor(mTextColor);
                tabTv2.setTextColor(mTextColor);
                tabTv3.setTextColor(mTextColor);
                tabTv4.setTextColor(mSelectedTextColor);
                tabTv5.setTextColor(mTextColor);

                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                tabTv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

                tabTv1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabTv5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                break;
            case 5:
                tabTv1.setTextColor(mTextColor);
                tabTv2.setTextColor(mTextColor);
                tabTv3.setTextColor(mTextColor);
                tabTv4.setTextColor(mTextColor);
                tabTv5.setTextColor(mSelectedTextColor);

                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tabTv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);

                tabTv1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTv5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                break;
        }
    }

    private void findView() {
        if(view != null){

            // Every lookup goes through view, so findView must run after the layout has been
            // inflated.
            tabbar_fl = view.findViewById(MResource.getIdByName(mContext,"id","tabbar_fl"));

            tabLl1 = view.findViewById(MResource.getIdByName(mContext, "id","tab_ll_1"));
            // All five containers get this bar as click listener, even those that initView later
            // hides.
            tabLl1.setOnClickListener(this);

            tabLl2 = view.findViewById(MResource.getIdByName(mContext, "id","tab_ll_2"));
            tabLl2.setOnClickListener(this);

            tabLl3 = view.findViewById(MResource.getIdByName(mContext,"id", "tab_ll_3"));
            tabLl3.setOnClickListener(this);

            tabLl4 = view.findViewById(MResource.getIdByName(mContext,"id", "tab_ll_4"));
            tabLl4.setOnClickListener(this);

            tabLl5 = view.findViewById(MResource.getIdByName(mContext,"id", "tab_ll_5"));
            tabLl5.setOnClickListener(this);

            tabTv1 = view.findViewById(MResource.getIdByName(mContext, "id", "tab_tv_1"));
            tabTv2 = view.findViewById(MResource.getIdByName(mContext, "id", "tab_tv_2"));
            tabTv3 = view.findViewById(MResource.getIdByName(mContext, "id", "tab_tv_3"));
            tabTv4 = view.findViewById(MResource.getIdByName(mContext, "id", "tab_tv_4"));
            tabTv5 = view.findViewById(MResource.getIdByName(mContext, "id", "tab_tv_5"));

            tabIv1= view.findViewById(MResource.getIdByName(mContext, "id","tab_iv_1"));
            // The indicator is still positioned below even when hidden.
            if (!showIndicator)
                tabIv1.setVisibility(GONE);

            // Waits for the first layout pass, because the first label's width is 0 before it.
            tabTv1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the indicator is sized and offset only once.
                    tabTv1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabIv1.getLayoutParams();
                    int width;

                    //确认小下标的长度
                    if (mTabIndicatorWidth == 0) {
                        // Each tab's slot is parentViewWidth / mTabSize wide, and half of the
                        // space left around the indicator becomes the margin.
                        leftMargin = (parentViewWidth - mTabSize * tabTv1.getWidth()) / (mTabSize* 2);
                        width = tabTv1.getWidth();
                    } else {
                        // Example: width 1080, 4 tabs, indicator 108 px gives (1080 - 432) / 8 =
                        // 81, which centres 108 px in a 270 px slot.
                        leftMargin = (int) (parentViewWidth - mTabSize * mTabIndicatorWidth) / (mTabSize * 2);
                        width = (int) mTabIndicatorWidth;
                    }

                    params.width = width;
                    //缩进
                    params.leftMargin = leftMargin;
                    tabIv1.setLayoutParams(params);
                }
            });
        }
    }

    private void initView() {
        // Applies the stored colors and sizes, so the setters below must be called before
        // initTabBar to affect this first pass.
        tabbar_fl.setBackgroundColor(tab_background);

        tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tabTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tabTv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tabTv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tabTv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // Only the first label is made bold because mCurrentIndex starts at 1.
        tabTv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Each case hides the unused containers, sets the labels and marks tab 1 as selected; a
        // count outside 1 to 5 changes neither texts nor visibility.
        switch (mTabSize) {
            case 1:
                tabLl2.setVisibility(GONE);
                tabLl3.setVisibility(GONE);
                tabLl4.setVisibility(GONE);
                tabLl5.setVisibility(GONE);
                tabIv1.setBackground(mDrawable);
                tabTv1.setText(mTexts[0]);
                tabTv1.setTextColor(mSelectedTextColor);
                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                break;
            case 2:
                tabLl3.setVisibility(GONE);
                tabLl4.setVisibility(GONE);
                tabLl5.setVisibility(GONE);
                tabIv1.setBackground(mDrawable);
                tabTv1.setText(mTexts[0]);
                tabTv2.setText(mTexts[1]);
                tabTv1.setTextColor(mSelectedTextColor);
                tabTv2.setTextColor(mTextColor);
                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                break;
            case 3:
                tabLl4.setVisibility(GONE);
                tabLl5.setVisibility(GONE);
                tabIv1.setBackground(mDrawable);
                tabTv1.setText(mTexts[0]);
                tabTv2.setText(mTexts[1]);
                tabTv3.setText(mTexts[2]);
                tabTv1.setTextColor(mSelectedTextColor);
                tabTv2.setTextColor(mTextColor);
                tabTv3.setTextColor(mTextColor);
                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                break;
            case 4:
                tabLl5.setVisibility(GONE);
                tabIv1.setBackground(mDrawable);
                tabTv1.setText(mTexts[0]);
                tabTv2.setText(mTexts[1]);
                tabTv3.setText(mTexts[2]);
                tabTv4.setText(mTexts[3]);
                tabTv1.setTextColor(mSelectedTextColor);
                tabTv2.setTextColor(mTextColor);
                tabTv3.setTextColor(mTextColor);
                tabTv4.setTextColor(mTextColor);
                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                break;
            case 5:
                tabIv1.setBackground(mDrawable);
                tabTv1.setText(mTexts[0]);
                tabTv2.setText(mTexts[1]);
                tabTv3.setText(mTexts[2]);
                tabTv4.setText(mTexts[3]);
                tabTv5.setText(mTexts[4]);
                tabTv1.setTextColor(mSelectedTextColor);
                tabTv2.setTextColor(mTextColor);
                tabTv3.setTextColor(mTextColor);
                tabTv4.setTextColor(mTextColor);
                tabTv5.setTextColor(mTextColor);
                tabTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the 1-based index, not the 0-based pager position.
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Same 1-based value as getCurrentIndex.
     */
    public int getSelected() {
        return mCurrentIndex;
    }

    public void initTabBar(TabPropBean tabPropBean) {
        // Set first, because initView and the layout listener read it.
        mTabSize = tabPropBean.tab_size;

        // The bean's toString supplies the logged text.
        Log.e("gmh", "prop = " + tabPropBean);
        if (mTabSize == 1){
            mTexts[0] = tabPropBean.tab_text1;
        }else if (mTabSize == 2){
            mTexts[0] = tabPropBean.tab_text1;
            mTexts[1] = tabPropBean.tab_text2;
        }else if (mTabSize == 3){
            mTexts[0] = tabPropBean.tab_text1;
            mTexts[1] = tabPropBean.tab_text2;
            mTexts[2] = tabPropBean.tab_text3;
        }else if (mTabSize == 4){
            mTexts[0] = tabPropBean.tab_text1;
            mTexts[1] = tabPropBean.tab_text2;
            mTexts[2] = tabPropBean.tab_text3;
            mTexts[3] = tabPropBean.tab_text4;
        }else{
            mTexts[0] = tabPropBean.tab_text1;
            mTexts[1] = tabPropBean.tab_text2;
            mTexts[2] = tabPropBean.tab_text3;
            mTexts[3] = tabPropBean.tab_text4;
            mTexts[4] = tabPropBean.tab_text5;
        }

        // Views must be bound before initView styles them.
        findView();

        initView();
    }


    @Override
    public void onClick(View view) {
        clickFlag = true;
        // Index i maps to (2i - 2) half-slots, that is (i - 1) whole slots; the half-slot width is
        // divided first, so it rounds down.
        xPreCoordinate = mCurrentIndex * 2 - 2;
        // Example: width 1000 and 3 tabs give a half-slot of 166, so tab 3 sits at 166 * 4 = 664
        // rather than 666.
        xPreCoordinate = parentViewWidth / (mTabSize * 2) * xPreCoordinate;
        int id = view.getId();
        // Resource ids are looked up by name on each click; a view whose id matches none of the
        // tabs keeps the current index.
        if (id == MResource.getIdByName(mContext, "id","tab_ll_1")) {
            mCurrentIndex = 1;
        } else if (id == MResource.getIdByName(mContext, "id","tab_ll_2")) {
            mCurrentIndex = 2;
        } else if (id == MResource.getIdByName(mContext, "id","tab_ll_3")) {
            mCurrentIndex = 3;
        } else if (id == MResource.getIdByName(mContext, "id","tab_ll_4")) {
            mCurrentIndex = 4;
        } else if (id == MResource.getIdByName(mContext, "id","tab_ll_5")) {
            mCurrentIndex = 5;
        }

        changeState();
        // The listener is notified even when the already selected tab is clicked again.
        if (onTabCLickListener != null) {
            onTabCLickListener.onTabClick(mCurrentIndex);
        }
        xAfterCoordiname = mCurrentIndex * 2 - 2;
        xAfterCoordiname = parentViewWidth / (mTabSize * 2) * xAfterCoordiname;
        Log.e("gmh", "xPreCoordinate" + xPreCoordinate + "xAfterCoordiname" + xAfterCoordiname);
        // The 150 ms slide runs only when the position changes, from the old offset to the new
        // one.
        if (xPreCoordinate != xAfterCoordiname)
            ViewAnimator.animate(tabIv1).translationX(xPreCoordinate, xAfterCoordiname).duration(150).start();
        // Cleared after the listener and animation, so onSelect acts normally again afterwards.
        clickFlag = false;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the width the parent offers, whatever the measure mode; the position math treats
        // it as the full width of the tab strip.
        parentViewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    public void onSelect(int viewPagerPosition) {
        Log.e("gmh", "viewPagerPosition" + viewPagerPosition + "mTabSize" + mTabSize
        + "mCurrentIndex" + mCurrentIndex);
        // Skips a selection that arrives while a click is still being handled.
        if (clickFlag) return;
        // Uses the same half-slot formula as onClick, so clicks and pager changes place the
        // indicator at the same x positions.
        xPreCoordinate = mCurrentIndex * 2 - 2;
        xPreCoordinate = parentViewWidth / (mTabSize * 2) * xPreCoordinate;
        // A position outside 0 to 4 keeps the current index but still restyles the labels and
        // notifies the listener.
        switch (viewPagerPosition) {
            case 0:
                mCurrentIndex = 1;
                break;
            case 1:
                mCurrentIndex = 2;
                break;
            case 2:
                mCurrentIndex = 3;
                break;
            case 3:
                mCurrentIndex = 4;
                break;
            case 4:
                mCurrentIndex = 5;
                break;
        }
        changeState();
        if (onTabCLickListener != null) {
            onTabCLickListener.onTabClick(mCurrentIndex);
        }

        xAfterCoordiname = mCurrentIndex * 2 - 2;
        xAfterCoordiname = parentViewWidth / (mTabSize * 2) * xAfterCoordiname;
        Log.e("gmh", "xPreCoordinate" + xPreCoordinate + "xAfterCoordiname" + xAfterCoordiname);
        if (xPreCoordinate != xAfterCoordiname)
            ViewAnimator.animate(tabIv1).translationX(xPreCoordinate, xAfterCoordiname).duration(150).start();
    }

    public void setOnTabCLickListener(OnTabCLickListener onTabCLickListener) {
        this.onTabCLickListener = onTabCLickListener;
    }

    public void setTabImg(int tabImageId) {
        // Only stored; initView applies it to the indicator, so it takes effect only if called
        // before initTabBar.
        mDrawable = getResources().getDrawable(tabImageId);
    }

    /**
     * Selected color comes first; if called after initTabBar, the new colors show only at the next
     * changeState.
     */
    public void setTextColor(int tabSelectedTextColor, int tabTextColor) {
        this.mTextColor = tabTextColor;
        this.mSelectedTextColor = tabSelectedTextColor;
    }

    public void simulateTabClick(int index) {
        RelativeLayout tabLayout = tabLl1;
        // Takes a 0-based position; values outside 0 to 4 return without clicking.
        switch (index){
            case 0:
                tabLayout = tabLl1;
                break;
            case 1:
                tabLayout = tabLl2;
                break;
            case 2:
                tabLayout = tabLl3;
                break;
            case 3:
                tabLayout = tabLl4;
                break;
            case 4:
                tabLayout = tabLl5;
                break;
            default:
                return;
        }
        // performClick runs onClick, so the restyle, the listener call and the animation all
        // happen as for a real tap.
        tabLayout.performClick();
    }

    /**
     * Receives the 1-based index from both onClick and onSelect.
     */
    public interface OnTabCLickListener {
        void onTabClick(int index);
    }

    public interface TabSelectListener {
        void onTabSelect(int position);
    }
}
