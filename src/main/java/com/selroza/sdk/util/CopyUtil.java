/*
 * Puts plain text on the system clipboard under the label "text", either with a short toast
 * confirming it or with none.
 */
package com.selroza.sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class CopyUtil {

    public static void copy(Context context, String text) {
        copyWithNoToast(context, text);
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
    }

    public static void copyWithNoToast(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
