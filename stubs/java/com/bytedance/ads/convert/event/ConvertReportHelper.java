package com.bytedance.ads.convert.event;

import android.util.Log;

/**
 * Stand-in for the ad platform's conversion reporting, an ad service that is not rebuilt: it logs
 * the event that the SDK reports.
 */
public class ConvertReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i("ConvertReportHelper", "register " + method + " " + isSuccess);
    }
}
