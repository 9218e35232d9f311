/*
 * Click handler that posts a SwitchBackToHomePage event on the RxBus, whichever view was clicked.
 */
package com.velmedex.dayima.fragment

import android.view.View
import com.velmedex.dayima.event.SwitchBackToHomePage
import com.velmedex.dayima.utils.RxBus

object BackToHomeClickListener : View.OnClickListener{
    override fun onClick(view: View?) {
        RxBus.get().post(SwitchBackToHomePage())
    }

}
