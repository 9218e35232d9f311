package com.velmedex.dayima

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.db.YimaDao
import com.velmedex.dayima.db.YimaEntity
import com.velmedex.dayima.view.PopupDialogV.PopupDialogView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Collections

/**
 * Runs the app in Robolectric with Joda's clock fixed at [now]; activities started here are
 * destroyed and the database singleton dropped after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    open val now = DateTime(2018, 3, 15, 10, 0)
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("Fover", Context.MODE_PRIVATE)!!
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /** What would crash the app on a device: exceptions no thread or coroutine caught. */
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())

    @Before
    fun fixClock() {
        DateTimeUtils.setCurrentMillisFixed(now.millis)
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    @After
    fun tearDown() {
        val uncaught = crashes.toList()
        controllers.reversed().forEach {
            try {
                it.pause().stop().destroy()
            } catch (e: RuntimeException) {
                // already gone
            }
        }
        DateTimeUtils.setCurrentMillisSystem()
        val field = MyDataBase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
        (field.get(null) as MyDataBase?)?.close()
        field.set(null, null)
        assertEquals("uncaught", emptyList<Throwable>(), uncaught)
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    /** Starts the activity the app asked for last, as the system would. */
    fun next(): Activity {
        val intent = shadowOf(app).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Runs the main looper (and its clock) until cond holds, while CommonPool work goes on; fails if it never does. */
    fun idleUntil(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("waited 5 s in vain", cond())
    }

    /** Lets posted work settle, for checks that something did not happen. */
    fun settle() {
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    }

    fun <R> dao(block: (YimaDao) -> R): R = runBlocking(CommonPool) { block(MyDataBase.getInstance(app).getYimaDao()) }

    fun addRecord(start: DateTime, duration: Int, interval: Int) = dao {
        it.addRecord(YimaEntity().apply {
            startTime = start.millis
            endTime = start.plusDays(duration).millis
            this.duration = duration
            this.interval = interval
            birthControl = false
        })
    }

    /** Drags the wheel up by rows (down for negative rows). */
    fun drag(wheel: WheelPicker, rows: Int) {
        val y = 100f - rows * wheel.itemTextSize * 2f
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    fun shows(activity: Activity, text: String) =
            views(activity.window.decorView).any { it is TextView && it.text.toString() == text }

    /** Taps the row, drags the wheels of the picker it opens by the given rows and taps button. */
    fun pick(activity: Activity, row: Int, button: Int, vararg rows: Int) {
        activity.findViewById<View>(row).performClick()
        val dialog = views(activity.window.decorView).filterIsInstance<PopupDialogView>().last()
        views(dialog).filterIsInstance<WheelPicker>().forEachIndexed { i, wheel -> drag(wheel, rows[i]) }
        dialog.findViewById<View>(button).performClick()
    }

    /** root and every view under it, in layout order. */
    fun views(root: View): List<View> = listOf(root) +
            if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()
}
