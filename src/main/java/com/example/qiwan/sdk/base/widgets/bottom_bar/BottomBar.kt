/*
 * Keeps its tabs in a list parallel to its children. Taps and direct calls both go through
 * setCurrentItem, which swaps the selected state and notifies the listener. mCurrentPosition
 * starts at 0, so the first tab added is selected without any callback.
 */
package com.example.qiwan.sdk.base.widgets.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of [BottomBarTab]s of equal width; one is selected at a time.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs = mutableListOf<BottomBarTab>()
    private var mCurrentPosition = 0
    private var mListener: OnTabSelectedListener? = null

    init {
        orientation = HORIZONTAL
    }

    /** Appends [tab]; the first tab starts selected. */
    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        // Each tab's click selects its own index, captured when the tab is added.
        tab.setOnClickListener { setCurrentItem(position) }
        tab.isSelected = position == mCurrentPosition
        mTabs.add(tab)
        // Width 0 with weight 1 splits the row evenly among the tabs.
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        mListener = listener
    }

    /** Selects the tab at [index] as a tap on it would, telling the listener. */
    fun setCurrentItem(index: Int) {
        // Out-of-range indexes are ignored, including any call made before tabs are added.
        if (index !in mTabs.indices) return
        if (index == mCurrentPosition) {
            mListener?.onTabReselected(index)
            return
        }
        val pre = mCurrentPosition
        mCurrentPosition = index
        mTabs[pre].isSelected = false
        mTabs[index].isSelected = true
        // Example: with tab 1 current, tapping tab 3 unselects tab 1, selects tab 3, then calls
        // onTabSelected(3, 1) before onTabUnselected(1). Tapping tab 3 again only calls
        // onTabReselected(3).
        mListener?.onTabSelected(index, pre)
        mListener?.onTabUnselected(pre)
    }
}
