/*
 * Draws the badge itself in onDraw from its paint, padding, offset and gravity fields; every
 * setter stores its value and calls invalidate, so changes show on the next draw. bindTarget
 * places this view, full-size, over the target inside a BadgeFrame, so onDraw positions the pill
 * within the frame's width and height. hide removes the view from its parent, after a fade when
 * asked.
 */
package com.example.qiwan.sdk.base.widgets.badge_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Draws a rounded badge with a number over the view it is bound to. [bindTarget] wraps the target
 * in a frame holding the target and this badge on top (a target already wrapped is reused).
 */
class QBadgeView(context: Context) : View(context), Badge {

    /** The frame put around a bound target. */
    private class BadgeFrame(context: Context) : FrameLayout(context)

    /**
     * Defaults: a red pill, white centred 10 sp text, 4 dp padding, and the top-end corner.
     */
    private val mBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = px(10f, true, TypedValue.COMPLEX_UNIT_SP)
    }
    private val mRect = RectF()
    private var mNumber = 0
    private var mPadding = px(4f, true, TypedValue.COMPLEX_UNIT_DIP)
    private var mOffsetX = 0f
    private var mOffsetY = 0f
    private var mGravity = Gravity.END or Gravity.TOP

    /** [value] in pixels: converted from [unit] when [scaled], else already pixels. */
    private fun px(value: Float, scaled: Boolean, unit: Int) =
        if (scaled) TypedValue.applyDimension(unit, value, resources.displayMetrics) else value

    override fun setBadgeNumber(number: Int): Badge {
        mNumber = number
        invalidate()
        return this
    }

    override fun setBadgeTextSize(size: Float, isSp: Boolean): Badge {
        mTextPaint.textSize = px(size, isSp, TypedValue.COMPLEX_UNIT_SP)
        invalidate()
        return this
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDp: Boolean): Badge {
        mOffsetX = px(offsetX, isDp, TypedValue.COMPLEX_UNIT_DIP)
        mOffsetY = px(offsetY, isDp, TypedValue.COMPLEX_UNIT_DIP)
        invalidate()
        return this
    }

    override fun setBadgePadding(padding: Float, isDp: Boolean): Badge {
        mPadding = px(padding, isDp, TypedValue.COMPLEX_UNIT_DIP)
        invalidate()
        return this
    }

    override fun setBadgeGravity(gravity: Int): Badge {
        mGravity = gravity
        invalidate()
        return this
    }

    override fun setBadgeBackgroundColor(color: Int): Badge {
        mBackgroundPaint.color = color
        invalidate()
        return this
    }

    override fun bindTarget(target: View): Badge {
        (parent as? ViewGroup)?.removeView(this)
        // A target with no ViewGroup parent is not wrapped, and the badge stays detached.
        val host = target.parent as? ViewGroup ?: return this
        // A target already inside a BadgeFrame reuses it, so binding again adds no second wrapper.
        val frame = host as? BadgeFrame ?: BadgeFrame(context).also {
            // The frame takes the target's index and layout params in the host, so the host lays
            // it out where the target was.
            val index = host.indexOfChild(target)
            val params = target.layoutParams
            host.removeView(target)
            it.addView(target, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            host.addView(it, index, params)
        }
        // Added after the target and at full size, so the badge is drawn above the target and its
        // width and height are the frame's.
        frame.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return this
    }

    override fun hide(animate: Boolean) {
        val detach = Runnable { (parent as? ViewGroup)?.removeView(this) }
        // An unanimated hide detaches at once; otherwise removal waits until alpha reaches 0.
        if (animate) animate().alpha(0f).withEndAction(detach) else detach.run()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Zero or negative numbers draw nothing, while the view stays bound.
        if (mNumber <= 0) return
        val text = mNumber.toString()
        val metrics = mTextPaint.fontMetrics
        // Example: text height 24 and padding 8 give h 40. "7", 12 wide, gives w 40, a circle;
        // "128", 36 wide, gives w 52, a pill.
        val h = metrics.descent - metrics.ascent + 2 * mPadding
        val w = maxOf(h, mTextPaint.measureText(text) + 2 * mPadding)
        // START and END resolve against the layout direction, so the default END becomes RIGHT in
        // left-to-right text; any other horizontal value centres the pill.
        val left = when (Gravity.getAbsoluteGravity(mGravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> mOffsetX
            Gravity.RIGHT -> width - mOffsetX - w
            else -> (width - w) / 2
        }
        val top = when (mGravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> mOffsetY
            Gravity.BOTTOM -> height - mOffsetY - h
            else -> (height - h) / 2
        }
        mRect.set(left, top, left + w, top + h)
        canvas.drawRoundRect(mRect, h / 2, h / 2, mBackgroundPaint)
        // Example: ascent -18 and descent 6 put the baseline at centerY + 6, which centres the
        // glyphs.
        canvas.drawText(text, mRect.centerX(), mRect.centerY() - (metrics.ascent + metrics.descent) / 2, mTextPaint)
    }
}
