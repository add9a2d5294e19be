/*
 * Reads the current display metrics, so sizes follow the current orientation, and converts dp to
 * pixels by density.
 */
package com.selroza.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels and dp conversion.
 */
public class DimensionUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest value for positive input: 375dp at
        // density 2.75 is 1031.25, which gives 1031.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen width, at most 375dp.
     */
    public static int getWidthWithMin375(Context context) {
        // Caps the width at 375dp: on a 1080px-wide screen of density 3 that is min(1080, 1125) =
        // 1080.
        return Math.min(getWidth(context), dip2px(context, 375));
    }

    public static int getHeightWithMin375(Context context) {
        // The same cap, applied to the height.
        return Math.min(getHeight(context), dip2px(context, 375));
    }
}
