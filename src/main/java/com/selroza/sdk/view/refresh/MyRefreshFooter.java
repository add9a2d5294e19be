/*
 * Supplies a load-more footer for a SmartRefreshLayout list that switches between a spinning-icon
 * loading row and a no-more-data row. The layout is inflated from a resource found by name through
 * MResource. The refresh layout drives the footer through the RefreshFooter callbacks:
 * onStateChanged starts the icon rotation when the state becomes Loading, onFinish cancels it, and
 * setNoMoreData chooses which row is visible. The rotation animator is built on first use and then
 * kept, so startAnimation and stopAnimation share the ivAnimator field.
 */
package com.selroza.sdk.view.refresh;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selroza.sdk.util.MResource;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.selroza.sdk.util.viewanimator.ViewAnimator;

@SuppressLint("RestrictedApi")
public class MyRefreshFooter extends LinearLayout implements RefreshFooter {

    private ImageView ivCircle;
    private LinearLayout llLoad, llEmpty;
    private TextView tvEmpty;
    public static enum RefreshType{
        Type_Loading,Type_No_More_Data
    }
    public static enum FooterLoadType{
        Type_Loading,Type_No_More_Data
    }
    public MyRefreshFooter(Context context){
        this(context,null);
    }

    public MyRefreshFooter(Context context, @Nullable AttributeSet attrs){
        this(context,attrs,0);
    }

    public MyRefreshFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views are looked up by resource name rather than R constants, and the inflated layout is
        // attached to this view, so the ids below are searched inside it.
        View view = inflate(context,MResource.getIdByName(context,"layout","wancms_loading_footer"),this);
        ivCircle = view.findViewById(MResource.getIdByName(context,"id","iv_circle"));
        llLoad = view.findViewById(MResource.getIdByName(context,"id","ll_load"));
        llEmpty = view.findViewById(MResource.getIdByName(context,"id","ll_empty"));
        tvEmpty = view.findViewById(MResource.getIdByName(context,"id","tv_empty"));
        // Starts on the loading row, so the spinner row shows until setNoMoreData(true) is called.
        setType(RefreshType.Type_Loading);
    }

    /**
     * Each call leaves exactly one of the two rows visible. The default label has no break and
     * falls into the loading case, so any unmatched value shows the loading row.
     */
    private void setType(RefreshType type){
        switch (type){
            default:
            case Type_Loading:
                llLoad.setVisibility(VISIBLE);
                llEmpty.setVisibility(GONE);
                break;
            case Type_No_More_Data:
                llEmpty.setVisibility(VISIBLE);
                llLoad.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only the Loading state is handled here; the animation is stopped in onFinish, not on a
        // later state change.
        switch (newState){
            case Loading:
                if (ivCircle != null) {
                    startAnimation();
                }
                break;
            default:break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        Log.i("MyRefreshFooter","setNoMoreData"+noMoreData);
        // true shows the no-more-data row and false restores the loading row; the layout is told
        // false in both cases.
        setType(noMoreData? RefreshType.Type_No_More_Data : RefreshType.Type_Loading);
        return false;
    }

    private ViewAnimator ivAnimator;
    /**
     * The first call builds a linear 360-degree rotation of ivCircle that lasts 500 ms and repeats
     * without end. Later calls restart that same animator instead of creating another one.
     */
    public void startAnimation() {
        if (ivAnimator == null) {
            ivAnimator = ViewAnimator.animate(ivCircle)
                    .rotation(360.0f)
                    .duration(500)
                    .interpolator(new LinearInterpolator())
                    .repeatCount(ValueAnimator.INFINITE)
                    .start();
        } else ivAnimator.start();
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    /**
     * Has no effect before the first startAnimation, because ivAnimator is still null until then.
     */
    public void stopAnimation() {
        if (ivCircle != null) {
            if (ivAnimator != null) ivAnimator.cancel();
        }
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Stops the spinner on both success and failure; the 0 returned is the finish delay handed
        // back to the layout.
        if (ivCircle != null) {
            stopAnimation();
        }
        return 0;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        // This applies to the whole host layout and replaces whatever value was set on it before
        // this footer was initialized.
        kernel.getRefreshLayout().setEnableAutoLoadMore(true);//开启自动加载功能
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // With Translate, the footer moves along with the content as it is pulled instead of
        // staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    /**
     * Sets the message on the no-more-data row and returns this for chaining; it does not change
     * which row is visible.
     */
    public MyRefreshFooter setEndText(String text){
        tvEmpty.setText(text);
        return this;
    }
}
