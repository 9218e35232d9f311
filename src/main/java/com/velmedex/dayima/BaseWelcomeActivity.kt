/*
 * Provides the shared shell for welcome screens. It hides the action bar, shows a greeting with
 * the app name, and reports resume and pause to MobclickAgent. Subclasses call setLayout after
 * super.onCreate to put their own content into the shell.
 */
package com.velmedex.dayima

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent

@SuppressLint("Registered")
open class BaseWelcomeActivity : AppCompatActivity() {


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_welcome)
        supportActionBar!!.hide()
        findViewById<TextView>(R.id.base_welcome_tip).text = "欢迎使用" + resources.getString(R.string.app_name)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * The view is added to welcome_base_container with MATCH_PARENT on both axes, so any layout
     * params it was inflated with are not used.
     */
    fun setLayout(view: View) {
        val ll = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        findViewById<LinearLayout>(R.id.welcome_base_container)
        .addView(view,ll)
    }
}
