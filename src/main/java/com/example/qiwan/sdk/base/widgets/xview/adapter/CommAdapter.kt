/*
 * Holds items in a list and turns each one into a newly inflated view that the subclass binds.
 * getView inflates a new view and holder on every call, and the grid asks for every view again on
 * each rebuild. Changes reach the screen only through the notify calls in replaceAll and clear;
 * changeAll and addData leave that to the caller.
 */
package com.example.qiwan.sdk.base.widgets.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.qiwan_sdk_base.widgets.xview.adapter.XQuickViewHolder

/**
 * List adapter for [com.example.qiwan.sdk.base.widgets.xview.XGridLayout]: each item inflates
 * [layoutId] and is bound in [convert].
 */
abstract class CommAdapter<T>(
    private val context: Context,
    private val layoutId: Int
) : XBaseAdapter() {

    val data: MutableList<T> = ArrayList()

    abstract fun convert(holder: XQuickViewHolder?, item: T?, position: Int)

    override fun getCount(): Int = data.size

    override fun getView(position: Int, parent: ViewGroup): View {
        // With attachToRoot false, the layout params are read against the parent, but adding the
        // view is left to the grid.
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        convert(XQuickViewHolder(view), data[position], position)
        return view
    }

    /** Replaces the items (null: none) and refreshes. */
    fun replaceAll(list: List<T>?) {
        changeAll(list ?: emptyList())
        notifyDataSetChanged()
    }

    /** Replaces the items; the caller refreshes. */
    fun changeAll(list: List<T>) {
        data.clear()
        data.addAll(list)
    }

    /** Appends the items; the caller refreshes. */
    fun addData(list: List<T>) {
        data.addAll(list)
    }

    /** Removes every item and refreshes. */
    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }
}
