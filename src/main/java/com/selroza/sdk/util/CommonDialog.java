/*
 * Wraps a Dialog with no title and a transparent window background, so the inflated layout's own
 * shape is all that shows. Every method returns the same instance so calls can be chained. The
 * view setters look up ids inside window, so they need setContentView first and throw
 * NullPointerException before it. Click listeners receive this wrapper, which lets them close the
 * dialog through cancel.
 */
package com.selroza.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog built in one chain: with(context).setContentView(layout) shows it (callers never call
 * show), then the setters fill and bind the views of that layout.
 */
public class CommonDialog {

    /**
     * The inflated content view.
     */
    public View window;
    private final Context context;
    private final Dialog dialog;

    private CommonDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // requestWindowFeature must come before any content is set, which is why it runs here in
        // the constructor and not in setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background removes the default frame, so rounded corners in the layout
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static CommonDialog with(Context context) {
        return new CommonDialog(context);
    }

    public CommonDialog setContentView(int layoutId) {
        // Inflated without a parent; calling it again swaps the content of the same dialog, which
        // is already shown.
        window = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(window);
        dialog.show();
        return this;
    }

    public CommonDialog setText(int viewId, CharSequence text) {
        ((TextView) window.findViewById(viewId)).setText(text);
        return this;
    }

    public CommonDialog setVisibility(int viewId, int visibility) {
        window.findViewById(viewId).setVisibility(visibility);
        return this;
    }

    public CommonDialog setOnClickListener(int viewId, OnClickListener listener) {
        // Wraps the listener so it receives this CommonDialog instead of a bare Dialog. The view
        // must exist in the layout.
        window.findViewById(viewId).setOnClickListener(v -> listener.onClick(this, v));
        return this;
    }

    public CommonDialog setSoftInputMode(int mode) {
        dialog.getWindow().setSoftInputMode(mode);
        return this;
    }

    public CommonDialog setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
        return this;
    }

    public CommonDialog setBackgroundDimAmount(float amount) {
        dialog.getWindow().setDimAmount(amount);
        return this;
    }

    public void cancel() {
        dialog.cancel();
    }

    public interface OnClickListener {
        void onClick(CommonDialog dialog, View view);
    }
}
