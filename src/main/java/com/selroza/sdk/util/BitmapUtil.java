/*
 * Turns a laid-out view into a bitmap and stores a bitmap as a PNG in the shared image collection
 * through MediaStore, so a page can capture itself and save the result.
 */
package com.selroza.sdk.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Draws the laid-out view into a new bitmap.
     */
    public static Bitmap getViewBitmap(View view) {
        // The view must already be measured and laid out, because a width or height of 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG in the gallery; throws when it could not be saved.
     */
    public static void saveImageToGallery2(Context context, Bitmap bitmap) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The time in milliseconds keeps the name of each saved file distinct.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("no gallery");
        }
        // openOutputStream can return null, and compress returns false when it fails; both become
        // IOException, and the stream is closed either way.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("not saved");
            }
        }
    }
}
