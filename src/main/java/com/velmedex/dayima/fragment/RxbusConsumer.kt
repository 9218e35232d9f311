package com.velmedex.dayima.fragment

import com.velmedex.dayima.event.SettingUpdateRecord
import io.reactivex.functions.Consumer

/**
 * One per calendar page; accept takes events of any type and reloads the page's months when a
 * record changed.
 */
class RxbusConsumer(private val fragment: CalendarFragment) : Consumer<Any> {
    override fun accept(o: Any) {
        if (o is SettingUpdateRecord) fragment.reloadCalendar()
    }
}
