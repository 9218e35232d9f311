/*
 * Checks the splash screen's two branches. With no FirstInit flag in preferences it opens the
 * first welcome page, whose three wheel pickers are counted; with the flag set it opens
 * HomeActivity. Both tests wait for the splash activity to finish before reading the next one
 * started.
 */
package com.velmedex.dayima

import com.aigestudio.wheelpicker.WheelPicker
import com.velmedex.dayima.app.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun freshInstallOpensTheFirstWelcomePage() {
        assertTrue(app is MyApplication)
        val splash = start(SplashActivity::class.java)
        idleUntil { splash.isFinishing }
        val welcome = next()
        assertTrue(welcome is WelComeFirstActivity)
        assertEquals(3, views(welcome.window.decorView).filterIsInstance<WheelPicker>().size)
    }

    @Test
    fun laterStartsOpenHome() {
        prefs.edit().putBoolean("FirstInit", true).commit()
        val splash = start(SplashActivity::class.java)
        idleUntil { splash.isFinishing }
        assertTrue(next() is HomeActivity)
    }
}
