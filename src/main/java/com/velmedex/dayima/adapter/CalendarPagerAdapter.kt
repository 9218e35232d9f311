/*
 * Builds an endless ViewPager from three reused CalendarSView pages. getCount reports
 * Integer.MAX_VALUE, and instantiateItem maps each position onto the list given to setData with
 * position modulo 3. The same three view objects are reattached as the user swipes, and
 * destroyItem detaches only views that a new list has replaced.
 */
package com.velmedex.dayima.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.velmedex.dayima.view.canlendar.CalendarSView
import java.util.LinkedList

class CalendarPagerAdapter : PagerAdapter() {

    private var mList = LinkedList<CalendarSView>()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    fun setData(list: List<CalendarSView>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter what instantiateItem
     * serves.
     */
    fun getData(): LinkedList<CalendarSView> {
        return mList
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // For example, position 7 gives index 1. The list must hold at least three views, or this
        // lookup throws.
        val index = position % 3
        val view = mList[index]
        val parent = view.parent
        // A reused view may still be attached to this container, so it is removed first to avoid
        // adding a child that already has a parent.
        if (container == parent) {
            container.removeView(view)
        }
        container.addView(view)
        return view
    }

    // After setData the pager takes every page afresh from the new list.
    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        //页面视图循环复用：仍在列表中的视图将在别的位置复用，这里只移除已被替换的视图
        if (!mList.contains(`object`)) container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return Integer.MAX_VALUE
    }
}
