/*
 * Fragment base class that reports every resume and pause to Umeng, so subclasses get page timing
 * just by extending it.
 */
package com.velmedex.dayima.fragment

import android.support.v4.app.Fragment

import com.umeng.analytics.MobclickAgent

/**
 * 基础Fragment  主要是为了友盟数据统计的精确
 */
open class BaseFragment : Fragment() {

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(activity) //统计时长
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(activity)
    }

}
