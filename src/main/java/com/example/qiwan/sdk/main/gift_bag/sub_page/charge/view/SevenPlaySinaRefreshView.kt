/*
 * A TextView used as the refresh header: it shows its text only while the animation runs and
 * clears it on reset. The load-more footer reuses it with another string.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.lcodecore.tkrefreshlayout.IHeaderView

/**
 * Refresh header: a line of text ([mTextId]) shown while a refresh runs.
 */
open class SevenPlaySinaRefreshView(
    context: Context,
    private val mTextId: Int = R.string.center_refreshing
) : TextView(context), IHeaderView {

    init {
        gravity = Gravity.CENTER
        // Padding is in pixels, not dp.
        setPadding(0, 24, 0, 24)
        setTextColor(0xFF888888.toInt())
    }

    override fun getView(): View = this

    override fun startAnim() {
        setText(mTextId)
    }

    override fun reset() {
        text = ""
    }
}
