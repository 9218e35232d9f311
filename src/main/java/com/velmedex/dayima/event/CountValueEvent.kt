/*
 * Carries interval, duration and time as read-only constructor values.
 */
package com.velmedex.dayima.event

class CountValueEvent(val interval: Int, val duration: Int, val time: Long)
