/*
 * Shows a summary of stored records: a RecyclerView listing every record, a button that switches
 * the list adapter into and out of edit mode, and text fields plus a two-bar view that show the
 * latest record's month, interval and duration. onCreateView inflates the layout once and returns
 * the cached root on later calls. onViewCreated wires the list and the toggle, reads records
 * through MyDataBase's dao in a background coroutine, and hands the results to a UI coroutine. It
 * then subscribes to RxBus, so later CountValueEvent values overwrite the same summary fields. The
 * subscription lives in mRxbus and is disposed in onDestroyView.
 */
package com.velmedex.dayima.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velmedex.dayima.R
import com.velmedex.dayima.adapter.CountAdapter
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.event.CountValueEvent
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.utils.dip2px
import com.velmedex.dayima.utils.loge
import com.velmedex.dayima.view.twobar.TwobarView

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import kotlinx.coroutines.experimental.android.UI

import org.joda.time.DateTime

class CountFragment : BaseFragment() {

    /**
     * Holds the current view's bus subscription; registerRxBus must assign it before onDestroyView
     * runs, or the lateinit access throws.
     */
    private lateinit var mRxbus: Disposable

    private var mActivity: AppCompatActivity? = null
    /**
     * Cached root, so repeated onCreateView calls return the same inflated hierarchy instead of
     * inflating it again.
     */
    private var mRootView: View? = null
    private var isInit = false
    private lateinit var mAdapter: CountAdapter
    /**
     * Flipped after each click, so the button's label and the adapter's mode stay in step.
     */
    private var isEditMode = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws ClassCastException; mActivity
        // stays null again after onDetach.
        mActivity = context as AppCompatActivity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_count, container, false)
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When setup is skipped, a bus subscription is still made, because onDestroyView always
        // disposes one.
        if (mRootView == null || isInit) {
            registerRxBus()
            return
        }
        getView()!!.findViewById<RecyclerView>(R.id.count_recycle_view).run {
            layoutManager = LinearLayoutManager(mActivity)
            mAdapter = CountAdapter()
            adapter = mAdapter
        }

        // A click leaves edit mode by restoring the icon, the label and the 43dp left padding, or
        // enters it by showing a centred cancel label with no icon.
        getView()!!.findViewById<TextView>(R.id.count_recycle_edit).setOnClickListener {
            if (isEditMode) {
                mAdapter.setEditMode(false)
                getView()!!.findViewById<TextView>(R.id.count_recycle_edit).run {
                    val drawable = this@CountFragment.context!!.resources.getDrawable(R.mipmap.ic_edit)
                    // The icon is sized to 20dp square in pixels; setCompoundDrawables draws with
                    // the drawable's own bounds, so without setBounds the icon would not be sized.
                    drawable.setBounds(0, 0, mActivity!!.dip2px(20).toInt(), mActivity!!.dip2px(20).toInt())
                    setCompoundDrawables(drawable, null, null, null)

                    text = "编辑记录"
                    setPadding(mActivity!!.dip2px(43).toInt(), 0, 0, 0)
                    gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                }
            } else {
                mAdapter.setEditMode(true)
                getView()!!.findViewById<TextView>(R.id.count_recycle_edit).run {
                    text = "取消"
                    gravity = Gravity.CENTER
                    setPadding(0, 0, 0, 0)
                    setCompoundDrawables(null, null, null, null)
                }
            }
            isEditMode = !isEditMode
        }

        // load the records off the main thread, then fill the views on the UI thread
        launch(CommonPool) {
            withContext(CommonPool) {
                // The icon is prepared in the background block, so the UI block only has to apply
                // it.
                val drawable = mActivity!!.resources.getDrawable(R.mipmap.ic_edit)
                drawable.setBounds(0, 0, mActivity!!.dip2px(20).toInt(), mActivity!!.dip2px(20).toInt())

                val yimaDao = MyDataBase.getInstance(mActivity!!).getYimaDao()
                val all = yimaDao.getAllRecord()
                val latest = yimaDao.getLatestRecord()

                // The first element of getLatestRecord() feeds the summary views; without a record
                // nothing is posted to the UI and the views keep their layout state.
                if (latest.isEmpty()) return@withContext
                val latestEntity = latest[0]
                val time = DateTime(latestEntity.startTime)
                // View changes must run on the main thread, so a UI coroutine is launched from the
                // background block. Any RuntimeException thrown inside it, including a null
                // getView() after the view is gone, is logged and dropped.
                launch(UI) {
                    try {
                        getView()!!.findViewById<TextView>(R.id.count_recycle_edit).run {
                            text = "编辑记录"
                            setCompoundDrawables(drawable, null, null, null)

                            setPadding(activity!!.dip2px(43).toInt(), 0, 0, 0)
                            gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                        }

                        mAdapter.setData(all)
                        // Shows the year, then 年, then the month number without padding, then 月;
                        // for example, month 3 appears as 3 rather than 03.
                        getView()!!.findViewById<TextView>(R.id.count_time).text = time.year.toString() + "年" + time.monthOfYear + "月"
                        getView()!!.findViewById<TextView>(R.id.count_interval).text = latestEntity.interval.toString() + "天"
                        getView()!!.findViewById<TextView>(R.id.count_duration).text = latestEntity.duration.toString() + "天"
                        // interval and duration are nullable on the entity. If either is null,
                        // this line throws and the catch below handles it, after the labels above
                        // have already been set.
                        getView()!!.findViewById<TwobarView>(R.id.count_twobar).setValue(latestEntity.interval!!, latestEntity.duration!!)
                    } catch (e: RuntimeException) {
                        loge("emmm count_recycle_edit is null")
                    }
                }
            }
        }

        registerRxBus()
    }

    private fun registerRxBus() {
        // Every value posted to the bus reaches this subscriber; only a CountValueEvent changes
        // the four summary views, and any other value is ignored.
        mRxbus = RxBus.get().toFlowable().subscribe {
            if (it is CountValueEvent) {
                val time = DateTime(it.time)

                getView()!!.findViewById<TextView>(R.id.count_time).text = time.year.toString() + "年" + time.monthOfYear + "月"
                getView()!!.findViewById<TextView>(R.id.count_interval).text = it.interval.toString() + "天"
                getView()!!.findViewById<TextView>(R.id.count_duration).text = it.duration.toString() + "天"
                getView()!!.findViewById<TwobarView>(R.id.count_twobar).setValue(it.interval, it.duration)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each view's onViewCreated subscribes once, so each subscription ends with its view.
        mRxbus.dispose()
    }
}
