/*
 * Shows a ConfirmDialog tagged "a" through the activity's fragment manager, and does nothing when
 * the fragment's activity is null.
 */
package com.velmedex.dayima.fragment

import com.velmedex.dayima.view.ConfirmDialog

fun showConfirmDialog(fragment:CalendarFragment) {
    val activity = fragment.mActivity
    if (activity != null) {
        val dialog = ConfirmDialog()
        dialog.show(activity.supportFragmentManager, "a")
    }
}
