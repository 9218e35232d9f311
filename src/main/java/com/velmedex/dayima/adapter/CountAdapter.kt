/*
 * Shows period records as list rows with start date, duration and interval. bind reads the shared
 * highLightIndex and isEditMode, and every setter rebinds all rows through notifyDataSetChanged.
 * Tapping a row moves the highlight and posts a CountValueEvent on RxBus. In edit mode a delete
 * icon removes the record first from the in-memory list and then from the database on a background
 * pool.
 */
package com.velmedex.dayima.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velmedex.dayima.R
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.db.YimaEntity
import com.velmedex.dayima.event.CountValueEvent
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.utils.showSnakeBar
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import org.joda.time.DateTime
import java.util.LinkedList

class CountAdapter : RecyclerView.Adapter<CountAdapter.ViewHolder>() {

    //经期记录列表
    private var mList = LinkedList<YimaEntity>()

    //是否处于删除模式
    private var isEditMode: Boolean = false

    //第几条数据被选中
    private var highLightIndex: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_count, parent, false))
    }

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position], position)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind(record: YimaEntity, index: Int) {

            val time = DateTime(record.startTime)
            // The stored startTime becomes a Joda DateTime, and the month and day are padded to
            // two digits by generatorZero.
            itemView.findViewById<TextView>(R.id.count_ad_start).text = "${time.year}.${generatorZero(time.monthOfYear)}.${generatorZero(time.dayOfMonth)}"
            itemView.findViewById<TextView>(R.id.count_ad_duration).text = "${record.duration}天"
            itemView.findViewById<TextView>(R.id.count_ad_interval).text = "${record.interval}天"

            // Both branches set the colour because rows are recycled. A row that once held the
            // highlight must be reset to grey.
            if (index == highLightIndex) {
                val color = itemView.resources.getColor(R.color.colorPrimary)
                itemView.findViewById<TextView>(R.id.count_ad_start).setTextColor(color)
                itemView.findViewById<TextView>(R.id.count_ad_duration).setTextColor(color)
                itemView.findViewById<TextView>(R.id.count_ad_interval).setTextColor(color)
            } else {
                val color = Color.parseColor("#BEB7B9")
                itemView.findViewById<TextView>(R.id.count_ad_start).setTextColor(color)
                itemView.findViewById<TextView>(R.id.count_ad_duration).setTextColor(color)
                itemView.findViewById<TextView>(R.id.count_ad_interval).setTextColor(color)
            }

            if (isEditMode) {
                itemView.findViewById<ImageView>(R.id.count_ad_del).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.count_ad_del).visibility = View.GONE
            }
            // The delete label copies the icon's visibility, so the two appear together only in
            // edit mode.
            itemView.findViewById<TextView>(R.id.count_ad_del_text).visibility = itemView.findViewById<ImageView>(R.id.count_ad_del).visibility

            itemView.findViewById<ImageView>(R.id.count_ad_del).setOnClickListener {
                // At least one record must remain, so deleting the only one shows a snackbar
                // instead.
                if (mList.size != 1) {
                    // index is the position captured at bind time. The full rebind that follows
                    // gives later clicks fresh positions.
                    mList.removeAt(index)
                    notifyDataSetChanged()
                    // The database delete runs on CommonPool after the row is already gone from
                    // the list, so the UI does not wait for it.
                    launch(CommonPool) {
                        withContext(CommonPool) {
                            MyDataBase.getInstance(itemView.context).getYimaDao().delRecord(record)
                        }
                    }
                } else {
                    itemView.showSnakeBar("最后一条记录不能移除哦~")
                }
            }

            itemView.setOnClickListener {
                highLightIndex = index
                notifyDataSetChanged()
                // interval, duration and startTime must be non-null here, or the !! operators
                // throw when the row is tapped.
                RxBus.get().post(CountValueEvent(record.interval!!, record.duration!!, record.startTime!!))
            }
        }

    }

    /**
     * A single digit gets a leading zero: 5 becomes "05", while 12 stays "12".
     */
    private fun generatorZero(number: Int): String = if (number < 10) "0" + number else number.toString()

    fun setEditMode(editMode: Boolean) {
        this.isEditMode = editMode
        this.notifyDataSetChanged()
    }

    fun setHighLightIndex(index: Int) {
        this.highLightIndex = index
        this.notifyDataSetChanged()
    }

    fun setData(list: List<YimaEntity>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Unlike setData, this appends to the current records without clearing them first.
     */
    fun addData(list: LinkedList<YimaEntity>) {
        mList.addAll(list)
        notifyDataSetChanged()
    }

}
