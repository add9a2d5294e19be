/*
 * Resolves resource ids by type and name at runtime. It checks the host app's package first and
 * the SDK's own package second, and it loads drawables through that same lookup.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

final class AiquRes {

    private static final String SDK_PACKAGE = "com.selroza.toolbox";

    private AiquRes() {
    }

    /**
     * Returns 0 for a null activity or a null or empty type or name. It also returns 0 when
     * neither package has the resource, and logs an error in that case.
     */
    static int id(Activity activity, String type, String name) {
        if (activity == null || type == null || name == null
                || type.length() == 0 || name.length() == 0) {
            return 0;
        }
        Resources res = activity.getResources();
        String hostPackage = activity.getPackageName();
        int resId = res.getIdentifier(name, type, hostPackage);
        if (resId != 0) {
            return resId;
        }
        resId = res.getIdentifier(name, type, SDK_PACKAGE);
        if (resId == 0) {
            AiquSpeedDebug.e("AiquRes missing " + type + "/" + name + " host=" + hostPackage);
        }
        return resId;
    }

    static int drawable(Activity activity, String name) {
        return id(activity, "drawable", name);
    }

    static Drawable drawableObject(Activity activity, String name) {
        int resId = drawable(activity, name);
        // A zero id means the lookup failed, so no load is tried; a load that throws is logged and
        // also gives null.
        if (resId == 0 || activity == null) {
            return null;
        }
        try {
            return activity.getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            AiquSpeedDebug.e("AiquRes drawable load failed drawable/" + name, e);
            return null;
        }
    }
}
