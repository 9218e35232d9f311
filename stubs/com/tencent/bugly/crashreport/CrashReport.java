/*
 * Stand-in for Tencent Bugly's crash reporting SDK (com.tencent.bugly:crashreport), which no registry
 * here serves. It holds the one call MyApplication makes and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
