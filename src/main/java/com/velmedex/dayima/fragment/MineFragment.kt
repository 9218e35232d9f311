/*
 * Inflates the fragment_mine layout and wires its two rows so that a tap on each opens its own
 * activity through the jumpTo extension on the inflater's context.
 */
package com.velmedex.dayima.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velmedex.dayima.AboutUsActivity
import com.velmedex.dayima.R
import com.velmedex.dayima.SettingActivity
import com.velmedex.dayima.utils.jumpTo

/**
 * 我的: the entries to the settings and about pages.
 */
class MineFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        view.findViewById<View>(R.id.mine_setting).setOnClickListener { inflater.context.jumpTo(SettingActivity::class.java) }
        view.findViewById<View>(R.id.mine_about).setOnClickListener { inflater.context.jumpTo(AboutUsActivity::class.java) }
        return view
    }
}
