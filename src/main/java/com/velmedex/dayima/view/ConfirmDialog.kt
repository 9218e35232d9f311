/*
 * Shows a dialog that offers to move the start time of the latest stored record to the current
 * moment. When the view is created, a background coroutine reads that record and puts its month
 * and day into the prompt on the UI thread. Submit overwrites the record's startTime, saves it,
 * posts a SettingUpdateRecord on RxBus and then closes the dialog. Cancel only closes it, and both
 * buttons wait 300 ms first.
 */
package com.velmedex.dayima.view

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velmedex.dayima.R
import com.velmedex.dayima.app.MyApplication
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.event.SettingUpdateRecord
import com.velmedex.dayima.utils.RxBus

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

import org.joda.time.DateTime

class ConfirmDialog : DialogFragment() {


    /**
     * Set in onAttach and cleared in onDetach. The prompt load reads it with !!, so it needs the
     * fragment to be attached. The cast requires the host to be an AppCompatActivity.
     */
    private var mActivity: AppCompatActivity? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mActivity = context as AppCompatActivity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog)
    }

    /**
     * Caches the inflated layout, so later onCreateView calls return the same view instead of
     * inflating it again.
     */
    private var mRootView: View? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val confirmCancel = view.findViewById<TextView>(R.id.confire_cancel)
        confirmCancel.setOnClickListener {
            launch(UI) {
                // Suspends for 300 ms without blocking the main thread before closing.
                delay(300, TimeUnit.MILLISECONDS)
                dismiss()
            }
        }

        val confirmSubmit = view.findViewById<TextView>(R.id.confire_submit)
        confirmSubmit.setOnClickListener {
            // The write runs on CommonPool; dismiss runs back on the main thread.
            launch(UI) {
                withContext(CommonPool) {
                    delay(300, TimeUnit.MILLISECONDS)
                    val yimaDao = MyDataBase.getInstance(MyApplication.instance!!.applicationContext).getYimaDao()
                    // Takes element 0 of the latest-record list. An empty list throws here, before
                    // any write or event.
                    val yimaEntity = yimaDao.getLatestRecord()[0]
                    // DateTime() with no arguments is the current instant, and millis stores it as
                    // epoch milliseconds.
                    yimaEntity.startTime = DateTime().millis
                    yimaDao.updateRecord(yimaEntity)

                    // Posted from the pool thread, only after updateRecord has returned.
                    RxBus.get().post(SettingUpdateRecord())
                }
                dismiss()
            }

        }
        val confirmContent = view.findViewById<TextView>(R.id.confire_content)
        launch(CommonPool) {
            withContext(CommonPool) {
                val yimaEntity = MyDataBase.getInstance(mActivity!!).getYimaDao().getLatestRecord()[0]
                val startTime = DateTime(yimaEntity.startTime)
                // Views are changed only on the main thread, so the text is set from a UI
                // coroutine. Joda months are 1-based, so a start on 5 March fills in month 3 and
                // day 5.
                launch(UI) {
                    val text = "您已在${startTime.monthOfYear}月${startTime.dayOfMonth}日记录了经期开始， 确定要把开始日期改为今天吗？"
                    confirmContent.setText(text)
                }
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.dialog_confirm,
                    container, false)
            return mRootView
        } else {
            return mRootView
        }
    }
}
