/*
 * Supplies a pull-to-refresh header for a SmartRefreshLayout that grows and then spins a circular
 * icon. The layout is inflated from a resource found by name through MResource. While the user
 * drags, onMoving scales the icon by the pull fraction. When the state becomes Refreshing the icon
 * starts a continuous rotation, and onFinish cancels it. The rotation animator is created on first
 * use and kept in ivAnimator for reuse.
 */
package com.selroza.sdk.view.refresh;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selroza.sdk.util.MResource;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.selroza.sdk.util.viewanimator.ViewAnimator;

@SuppressLint("RestrictedApi")
public class MyRefreshHeader extends LinearLayout implements RefreshHeader {

    private ImageView ivCircle;

    public MyRefreshHeader(Context context){
        this(context,null);
    }

    public MyRefreshHeader(Context context, @Nullable AttributeSet attrs){
        this(context,attrs,0);
    }

    public MyRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflate(context,MResource.getIdByName(context,"layout","wancms_loading_header"),this);
        ivCircle = view.findViewById(MResource.getIdByName(context,"id","iv_circle"));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only Refreshing starts the spinner; the dragging states are shown through the scaling in
        // onMoving instead.
        switch (newState){
            case Refreshing:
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

    private ViewAnimator ivAnimator;
    /**
     * Lazily builds a 500 ms linear full turn that repeats forever. Later calls restart the stored
     * animator instead of stacking a new one.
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

    /**
     * Has no effect until startAnimation has run at least once.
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
        // The icon follows the pull fraction only while it is below a full pull. At percent 0.5 it
        // is drawn at half size; from 1 onward the last scale set below 1 stays in place.
        if(percent < 1f) {
            ivCircle.setScaleX(percent);
            ivCircle.setScaleY(percent);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Stops the rotation on both success and failure; returning 0 asks the layout for no extra
        // finish delay.
        if (ivCircle != null) {
            stopAnimation();
        }
        return 0;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate keeps the header moving with the content during the pull.
        return SpinnerStyle.Translate;
    }
}
