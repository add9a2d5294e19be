/*
 * Builds its UI in onCreate from layout and view names that MResource resolves at run time rather
 * than from R constants. It exposes title and nick to subclasses and sends a non-empty nickname to
 * confirm. Subclasses override confirm to do their own work before calling back.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.sideview.WindowTrumpet;
import com.selroza.sdk.util.MResource;

/**
 * Asks for the nickname of a new sub-account and hands it to the callback, which adds it.
 */
public class TrumpetAddDialog extends AlertDialog {
    /**
     * This receives the chosen nickname; it is never checked for null.
     */
    protected final WindowTrumpet.sendMessage callback;
    /**
     * These are null until onCreate has run, so subclasses may touch them only after
     * super.onCreate.
     */
    protected TextView title, nick;

    public TrumpetAddDialog(Context context, WindowTrumpet.sendMessage callback) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "window_add_trumpet_dialog"));
        title = findViewById(MResource.getIdByName(getContext(), "id", "tv_title"));
        nick = findViewById(MResource.getIdByName(getContext(), "id", "et_nick"));
        findViewById(MResource.getIdByName(getContext(), "id", "tv_cancel")).setOnClickListener(v -> dismiss());
        findViewById(MResource.getIdByName(getContext(), "id", "tv_confirm")).setOnClickListener(v -> {
            // An empty nickname keeps the dialog open.
            if (nick.getText().toString().trim().isEmpty()) {
                Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // The check trims the text, but the untrimmed text is passed on, so "  a " arrives
            // with its spaces.
            confirm(nick.getText().toString());
        });
    }

    /**
     * By default the dialog hands the nickname over and closes at once; ChangeTrumpetName
     * overrides this to wait for the server first.
     */
    protected void confirm(String nickname) {
        callback.send(nickname);
        dismiss();
    }
}
