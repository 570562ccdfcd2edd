/*
 * Builds its views in code: a 24 dp icon in a frame with an 8 dp oval dot pinned to its top-end
 * corner, and an 11 sp title below, all stacked and centred. Selection shows only through alpha in
 * setSelected, so the icon, title and dot fade together.
 */
package com.example.qiwan.sdk.base.widgets.bottom_bar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.example.qiwan.sdk.R

/**
 * One tab of [BottomBar]: an icon with an unread red dot over its corner, and a title below.
 * The selected tab is drawn opaque, the others faded.
 */
class BottomBarTab(context: Context) : LinearLayout(context) {

    private val mIcon = ImageView(context)
    private val mTitle = TextView(context)
    private val mDot = View(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Density turns dp into pixels: at 2.0, the icon is 48 px and the dot 16 px.
        val dp = resources.displayMetrics.density
        val iconFrame = FrameLayout(context)
        iconFrame.addView(mIcon, FrameLayout.LayoutParams((24 * dp).toInt(), (24 * dp).toInt()))
        mDot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.seven_play_FF0000))
        }
        mDot.visibility = GONE
        // Added after the icon, so the dot is drawn over the icon's corner.
        iconFrame.addView(mDot, FrameLayout.LayoutParams((8 * dp).toInt(), (8 * dp).toInt(), Gravity.TOP or Gravity.END))
        addView(iconFrame, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        mTitle.textSize = 11f
        mTitle.setTextColor(ContextCompat.getColor(context, R.color.base_text))
        addView(mTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Goes through the override below, so a new tab starts at alpha 0.5 until BottomBar
        // selects it.
        isSelected = false
    }

    fun setIconRes(@DrawableRes res: Int): BottomBarTab {
        mIcon.setImageResource(res)
        return this
    }

    fun setTitleRes(@StringRes res: Int): BottomBarTab {
        mTitle.setText(res)
        return this
    }

    /** Shows or hides the unread red dot. */
    fun setUnreadCountVisible(visible: Boolean): BottomBarTab {
        mDot.visibility = if (visible) VISIBLE else GONE
        return this
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Selected tabs get alpha 1, others 0.5; the colours and icon stay the same.
        alpha = if (selected) 1f else 0.5f
    }
}
