package com.velmedex.dayima.fragment

import com.velmedex.dayima.event.SettingUpdateRecord
import io.reactivex.functions.Consumer

/**
 * One shared instance; accept takes events of any type.
 */
object RxbusConsumer : Consumer<Any> {
    override fun accept(o: Any) {
        o is SettingUpdateRecord
    }
}
