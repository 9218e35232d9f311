/*
 * Top-level extension helpers for Context and View: toasts that skip null or zero-length text, dp,
 * sp and px conversions based on the display metrics, launching an activity by its class, a
 * snackbar tinted with the primary color, and a notification that opens HomeActivity.
 * sendNotification first reads a boolean from the private preferences named by TAG, which defaults
 * to true, so it posts only while that flag is unset or true.
 */
package com.velmedex.dayima.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Toast

import com.velmedex.dayima.HomeActivity
import com.velmedex.dayima.R

/**
 * Also names the private preferences file that sendNotification reads its "notification" flag
 * from.
 */
val TAG = "Fover"

fun logw(msg: String?) {
}

fun loge(msg: String?) {
}

fun Context.toast(msg: String?) {
    // TextUtils.isEmpty is true for both null and zero-length text, so neither case shows a toast.
    if (!TextUtils.isEmpty(msg))
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.longToast(msg: String?) {
    if (!TextUtils.isEmpty(msg))
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}

/**
 * Multiplies by density without rounding: 16 dp at density 2.0 gives 32.0 px.
 */
fun Context.dip2px(dpValue: Int): Float {
    val scale = this.resources.displayMetrics.density
    return dpValue * scale
}

/**
 * The inverse of dip2px: 48 px at density 3.0 gives 16.0 dp.
 */
fun Context.px2dip(pxValue: Int): Float {
    val scale = this.resources.displayMetrics.density
    return pxValue.toFloat() / scale
}

fun Context.applyDpToPx(dip: Float): Float {
    val metrics = this.resources.displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics)
}

/**
 * Unlike the dp conversion, the sp unit also follows the user's font-scale setting.
 */
fun Context.applySpToPx(sp: Float): Float {
    val metrics = this.resources.displayMetrics //  android.util.DisplayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)
}

fun <T> Context.jumpTo(cls: Class<T>) {
    startActivity(Intent(this, cls))
}

fun View.showSnakeBar(message: String) {
    val snackbar = Snackbar.make(this, message, Snackbar.LENGTH_SHORT)
    snackbar.view.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
    snackbar.show()
}

fun Context.sendNotification(title: String) {
    if (getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean("notification", true)) {
        val notification =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A notification on a channel that does not exist is dropped on Android 8.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.createNotificationChannel(NotificationChannel("default",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, every call gets the same PendingIntent
        // back, updated in place rather than created anew.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, HomeActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notify = NotificationCompat.Builder(this, "default")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)
            .setContentTitle(resources.getString(R.string.app_name))
            .setContentText(title)
            .setContentIntent(pendingIntent)
            .build()
        // Assigned after build(), so this value replaces any defaults the builder set, and only
        // the default sound is requested.
        notify.defaults = Notification.DEFAULT_SOUND
        // The fixed id means each call replaces the notification already shown rather than adding
        // another.
        notification.notify(88866, notify)
    }
}
