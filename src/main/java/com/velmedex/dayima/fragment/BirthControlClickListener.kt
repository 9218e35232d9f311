/*
 * Click handler that asks in a two-item dialog whether birth control is used, then stores the
 * answer through the fragment and shows it in biyum_tv.
 */
package com.velmedex.dayima.fragment

import android.app.AlertDialog
import android.view.View
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

class BirthControlClickListener(private val fragment:CalendarFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        val items = arrayOf<CharSequence>("有", "无")
        val builder = AlertDialog.Builder(fragment.mActivity)
        builder.setTitle("您是否有避孕?")
        // which is the index into items: 0 stores true for "有", 1 stores false for "无".
        builder.setItems(items) { dialog, which ->
            when(which){
                0-> launch(UI) {
                    // The store runs on the CommonPool background pool while the UI coroutine
                    // suspends, so the label changes only after the update returns.
                    withContext(CommonPool) {
                        fragment.updateBirthControl(true)
                    }
                    fragment.biyum_tv.setText("有");
                }
                1->launch(UI) {
                    withContext(CommonPool) {
                        fragment.updateBirthControl(false)
                    }
                    fragment.biyum_tv.setText("无");
                }
            }

        }
        // Dismissing the dialog without picking an item leaves both the stored value and the label
        // unchanged.
        builder.show()
    }
}
