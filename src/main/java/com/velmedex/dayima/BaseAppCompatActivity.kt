/*
 * Base activity that reports each resume and pause to Umeng analytics through MobclickAgent, after
 * the framework call.
 */
package com.velmedex.dayima

import android.support.v7.app.AppCompatActivity

import com.umeng.analytics.MobclickAgent

open  class BaseAppCompatActivity:AppCompatActivity(){
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
