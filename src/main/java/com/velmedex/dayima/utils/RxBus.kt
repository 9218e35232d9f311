package com.velmedex.dayima.utils

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

/**
 * The app's one event bus. Serialized, so events may be posted from any thread, also while a
 * subscriber is handling another event.
 */
class RxBus private constructor() {
    private val bus = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    fun toFlowable(): Flowable<Any> = bus

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun get() = instance
    }
}
