/*
 * A SpannableString that styles one chosen slice. first stores the start and end of a substring,
 * and bold, textColor and onClick each add a span over that slice through span. Calling first
 * again moves the slice, and spans already set stay.
 */
package com.example.qiwan.sdk.base.uitl

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Text whose styles apply to the range picked by [first]; every call returns this text.
 */
class JssSpannableString(private val context: Context, text: String) : SpannableString(text) {
    private var start = 0
    private var end = 0

    /** Picks the first occurrence of [target] (nothing when absent). */
    fun first(target: String) = apply {
        // Example: in "Read the Terms", first("Terms") finds 9, giving start 9 and end 14. A
        // missing or empty target leaves end equal to start, so later styles add nothing.
        val index = toString().indexOf(target)
        start = maxOf(index, 0)
        end = if (index >= 0) index + target.length else start
    }

    fun bold() = apply { span(StyleSpan(Typeface.BOLD)) }

    fun textColor(@ColorRes colorId: Int) = apply { span(ForegroundColorSpan(ContextCompat.getColor(context, colorId))) }

    /**
     * Makes the range tappable, drawn in [textColorId] (0 = the link colour) without underline. The
     * caller gives [textView] a LinkMovementMethod.
     */
    fun onClick(textView: TextView, @ColorRes textColorId: Int = 0, listener: () -> Unit) = apply {
        // Clears the highlight that TextView draws behind a pressed link.
        textView.highlightColor = Color.TRANSPARENT
        span(object : ClickableSpan() {
            override fun onClick(widget: View) = listener()

            override fun updateDrawState(ds: TextPaint) {
                // Replaces the default link look, which would apply the link colour and an
                // underline.
                ds.color = if (textColorId != 0) ContextCompat.getColor(context, textColorId) else ds.linkColor
                ds.isUnderlineText = false
            }
        })
    }

    private fun span(what: Any) {
        // Before any call to first, start and end are both 0, so nothing is styled.
        if (end > start) setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
