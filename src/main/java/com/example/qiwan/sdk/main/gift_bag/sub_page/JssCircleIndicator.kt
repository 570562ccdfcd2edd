/*
 * Banner page indicator that draws the current page as a filled circle and every other page as a
 * stroked ring. Chainable setters resolve color and dimension resources through
 * SevenPlaySDK.context and write them into indicatorConfig; the selected color also goes to the
 * fill paint mPaint and the normal color to the outline paint mStrokePaint. onMeasure derives the
 * radii and overall size from config, and onDraw places the circles left to right using those
 * radii. With one indicator or none, both return right after the superclass call.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.youth.banner.constant.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

import kotlin.math.max

class JssCircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CircleIndicator(context, attrs, defStyleAttr) {
    private val mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        overDraw = true
        mStrokePaint.style = Paint.Style.STROKE
        // The ring outline width comes from the dp_1 dimension resource.
        mStrokePaint.strokeWidth = SevenPlaySDK.context.resources.getDimension(R.dimen.dp_1)
    }

    /**
     * Returns this so the setters can be chained.
     */
    fun onSelectedColor(@ColorRes selectedColor: Int) = apply {
        indicatorConfig.selectedColor = ContextCompat.getColor(SevenPlaySDK.context, selectedColor)
        mPaint.color = indicatorConfig.selectedColor
    }

    fun onNormalColor(@ColorRes mNormalColor: Int) = apply {
        indicatorConfig.normalColor = ContextCompat.getColor(SevenPlaySDK.context, mNormalColor)
        mStrokePaint.color = indicatorConfig.normalColor
    }

    fun onNormalWidth(@DimenRes normalWidth: Int) = apply {
        // Dimensions are truncated to whole pixels by toInt, here and in the two setters below.
        indicatorConfig.normalWidth = SevenPlaySDK.context.resources.getDimension(normalWidth).toInt()
    }

    fun onSelectedWidth(@DimenRes selectedWidth: Int) = apply {
        indicatorConfig.selectedWidth = SevenPlaySDK.context.resources.getDimension(selectedWidth).toInt()
    }

    fun onIndicatorSpace(@DimenRes indicatorSpace: Int) = apply {
        indicatorConfig.indicatorSpace = SevenPlaySDK.context.resources.getDimension(indicatorSpace).toInt()
    }

    fun onMargins(mMargins: IndicatorConfig.Margins) = apply {
        indicatorConfig.margins = mMargins
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val indicatorCount = config.indicatorSize
        if (indicatorCount <= 1) {
            return
        }
        // Integer halving, so an odd width of 9 px gives a radius of 4.
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        this.maxRadius = max(mSelectedRadius, mNormalRadius)
        // One space before, between and after each dot, with one slot widened to the selected
        // width; for 3 dots, normal 10, selected 16 and space 6: 30 + 24 + 6 = 60 px.
        val width =
            indicatorCount * config.normalWidth + (indicatorCount + 1) * config.indicatorSpace + config.selectedWidth - config.normalWidth
        // maxRadius serves as the shared vertical center of all circles.
        val height = max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(width, height)
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val indicatorCount = config.indicatorSize
        if (indicatorCount <= 1) {
            return
        }
        // Starts one space in, matching the leading space counted in the measured width.
        var translateX: Float = config.indicatorSpace * 1f
        for (i in 0 until indicatorCount) {
            val indicatorWidth: Int = if (config.currentPosition == i) config.selectedWidth else config.normalWidth
            val radius: Int = if (config.currentPosition == i) mSelectedRadius else mNormalRadius
            if (config.currentPosition == i) {
                canvas?.drawCircle(translateX + radius, maxRadius.toFloat(), radius.toFloat(), mPaint)
            } else {
                canvas?.drawCircle(translateX + radius, maxRadius.toFloat(), radius.toFloat(), mStrokePaint)
            }
            // Continuing the example with dot 0 selected: slots start at 6, 28 and 44, the last
            // ends at 54, and the trailing space reaches 60.
            translateX += (indicatorWidth + config.indicatorSpace)
        }
    }
}
