/*
 * Builds a tip dialog with one button entirely in its constructor. It sets a fixed title and the
 * given message, hides cancel, and sends confirm to listener.sure(). Nothing here dismisses the
 * dialog, so the listener must do that.
 */
package com.selroza.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.util.MResource;

/**
 * A notice with the server's message and one button, which hands on to the listener.
 */
public class XHHSDialog extends Dialog {

    public XHHSDialog(Context context, WindowHomePage.TipsLinener listener, String message) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        setContentView(MResource.getIdByName(context, "layout", "window_common_tip"));
        ((TextView) findViewById(MResource.getIdByName(context, "id", "tv_title"))).setText("温馨提示");
        ((TextView) findViewById(MResource.getIdByName(context, "id", "tv_content"))).setText(message);
        // With cancel hidden, confirm is the only button. Back still cancels, because cancelable
        // is left at its default.
        findViewById(MResource.getIdByName(context, "id", "tv_cancel")).setVisibility(View.GONE);
        findViewById(MResource.getIdByName(context, "id", "tv_confirm")).setOnClickListener(v -> listener.sure());
    }
}
