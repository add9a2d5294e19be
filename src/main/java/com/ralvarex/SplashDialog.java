/*
 * Sets up a dialog with no title that shows the privacy layout from its constructor and can't be
 * dismissed by back or by a touch outside it.
 */
package com.ralvarex;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.almevio.wsdk.R;

/**
 * The consent dialog of SplashActivity. Its content is set here, so its views can be looked up
 * before show(); it can't be cancelled, so the only ways out are its two buttons.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context);
        // This must come before setContentView, because asking for a window feature after content
        // has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
