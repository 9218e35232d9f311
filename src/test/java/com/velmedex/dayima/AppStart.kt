/*
 * A single Robolectric test that follows the app's own start. It builds the launcher activity from
 * the package manager's launch intent and runs the main looper for two seconds. If that activity
 * started another, it builds that one too, repeating until none is started. It then prints the
 * last screen's class and visible texts and renders its decor view into a PNG file.
 */
package com.velmedex.dayima

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start in its host: launches the manifest's launcher activity, lets the splash pass,
 * prints the screen it reaches with its texts and saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity? = null
        // The loop ends on an intent without an explicit component, or when nothing new was
        // started.
        while (intent.component != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(cls, intent).setup().get()
            // Two seconds of looper time let timed work, such as a splash delay, run before
            // checking for a next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            intent = shadowOf(app).nextStartedActivity ?: break
        }
        println("Screen: " + screen!!.javaClass.simpleName)
        printTexts(screen.window.decorView)
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/start-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start-screen.png")
    }

    private fun printTexts(view: View) {
        // Hidden views are skipped together with all their children; a wheel prints only its
        // selected row.
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextView -> if (view.text.isNotEmpty()) println("  " + view.text)
            is WheelPicker -> println("  wheel: " + view.data[view.currentItemPosition])
            is ViewGroup -> for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }
}
