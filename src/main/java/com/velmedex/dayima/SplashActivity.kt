/*
 * Shows the splash layout for one second, then opens the next screen and finishes itself, so back
 * navigation does not return to it. The target screen depends on a stored first-run flag.
 */
package com.velmedex.dayima

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.velmedex.dayima.utils.jumpTo
import com.umeng.analytics.MobclickAgent

class SplashActivity : AppCompatActivity() {
    /**
     * 欢迎页,进行初始判断
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        supportActionBar!!.hide()
        init()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    private fun init() {
        findViewById<ImageView>(R.id.splash_icon)
                .postDelayed({
                    jump()
                    finish()
                }, 1000)
    }

    private fun jump() {
        // Reads FirstInit from the private "Fover" preferences. A missing key counts as false, so
        // a fresh install goes to WelComeFirstActivity, and only a stored true opens HomeActivity.
        val isInit = getSharedPreferences("Fover", Context.MODE_PRIVATE)
                .getBoolean("FirstInit", false)
        if (isInit) {
            jumpTo(HomeActivity::class.java)
        } else {
            // 跳转到设置页
            jumpTo(WelComeFirstActivity::class.java)
        }
    }
}
