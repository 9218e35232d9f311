/*
 * Application entry point: attachBaseContext installs MultiDex, then onCreate publishes the
 * instance through the companion and starts Bugly crash reporting and Umeng.
 */
package com.velmedex.dayima.app

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure

class MyApplication : MultiDexApplication() {

    companion object {
        /**
         * Stays null until onCreate runs, and only this class can assign it.
         */
        var instance :MyApplication?=null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)//bugly接入
        UMConfigure.init(applicationContext,UMConfigure.DEVICE_TYPE_PHONE,null)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

}
