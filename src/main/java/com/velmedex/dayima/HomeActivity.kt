/*
 * Hosts the main screen. A bottom navigation bar swaps four tab fragments into home_container, and
 * RxBus events can switch that container to a calendar or back to the home tab. The tab fragments
 * are made once in onCreate and reused on every switch, so each tab keeps one instance for the
 * activity's life. onCreate must build the fragments before selecting the home tab, because that
 * selection runs the listener, which reads mFragments. The bus subscription lives from onCreate to
 * onDestroy.
 */
package com.velmedex.dayima

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.MenuItem

import com.velmedex.dayima.event.CancelEvent
import com.velmedex.dayima.event.SwitchBackToHomePage
import com.velmedex.dayima.event.SwitchToCalendar
import com.velmedex.dayima.fragment.AlarmFragment
import com.velmedex.dayima.fragment.CalendarFragment
import com.velmedex.dayima.fragment.CountFragment
import com.velmedex.dayima.fragment.HomePageFragment
import com.velmedex.dayima.fragment.MineFragment
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.utils.showSnakeBar

import io.reactivex.disposables.Disposable

class HomeActivity : BaseAppCompatActivity() {

    private lateinit var mRxBus: Disposable
    /**
     * Each menu id maps to a fixed index in mFragments: home 0, alarm 1, count 2 and mine 3.
     * Returning true marks the item as selected, while an unknown id returns false.
     */
    private val mOnNavigationItemSelectedListener by lazy{ object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home ->
                    {
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.home_container, mFragments[0])
                                .commitAllowingStateLoss()
                        return true
                    }
                R.id.navigation_alarm ->
                    {
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.home_container, mFragments[1])
                                .commitAllowingStateLoss()
                        return true
                    }
                R.id.navigation_count ->
                    {
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.home_container, mFragments[2])
                                .commitAllowingStateLoss()
                        return true
                    }
                R.id.navigation_mine ->
                    {
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.home_container, mFragments[3])
                                .commitAllowingStateLoss()
                        return true
                    }
            }
            return false
        }
    }}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initFragments()
        // The listener is attached before selectedItemId is set below, so that assignment shows
        // the home fragment.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        supportActionBar!!.hide()
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home

        registerRxBus()
    }
    private fun registerRxBus() {
        // Events other than the two switch types are ignored. Each SwitchToCalendar event creates
        // a new CalendarFragment, while SwitchBackToHomePage reuses the stored home fragment.
        mRxBus = RxBus.get().toFlowable()
                .subscribe{
                    if (it is SwitchToCalendar) {
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.home_container, CalendarFragment())
                                .commit()
                    } else if (it is SwitchBackToHomePage) {
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.home_container, mFragments[0])
                                .commit()
                    }
                }
    }

    /**
     * Disposing stops this activity from receiving bus events once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRxBus.dispose()
    }

    /**
     * Filled by initFragments; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mFragments: Array<Fragment>
    private fun initFragments() {
        mFragments = arrayOf(
                HomePageFragment(),AlarmFragment(), CountFragment(),MineFragment())
    }

    // 点击再按一次退出, 方便点击
    private var lastPress: Long = 0
    /**
     * Two presses within 2000 ms exit. lastPress starts at 0, so the first press always takes the
     * else branch: it records the time, shows the hint and posts CancelEvent.
     */
    override fun onBackPressed() {
        // For example, a press at 10000 ms sets lastPress. A second press at 11500 ms gives 1500 ≤
        // 2000 and exits, while one at 12500 ms gives 2500 and only restarts the wait.
        if (System.currentTimeMillis() - lastPress <= 2000) {
            super.onBackPressed()
        } else {
            lastPress = System.currentTimeMillis()
            findViewById<BottomNavigationView>(R.id.navigation).showSnakeBar("再按一次退出程序~")
            RxBus.get().post(CancelEvent())
        }
    }
}
