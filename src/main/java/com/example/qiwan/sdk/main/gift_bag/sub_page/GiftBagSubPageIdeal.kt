/*
 * Contract for a gift bag sub-page: implementers supply their root view, page id and tab icon and
 * title, and the default methods fade that root view in or out with a decelerating alpha animation
 * of animateDuration milliseconds, gated by isPageOpened.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page

import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.view.ViewCompat

interface GiftBagSubPageIdeal {
    fun onRootView(): View
    fun pageId(): Int
    fun icon(): Int
    fun title(): Int

    fun animateDuration() = 500L

    fun onPageSupportVisible() {
        val v = onRootView()
        // With the default isPageOpened of false this returns before animating, so a fade-in
        // happens here only in implementers that override it.
        if (!isPageOpened()) return
        ViewCompat.animate(v)
            .setDuration(animateDuration())
            .setInterpolator(DecelerateInterpolator())
            .alpha(1f)
            .start()
    }

    fun onPageSupportInvisible() {
        val v = onRootView()
        if (isPageOpened()) return
        ViewCompat.animate(v)
            .setDuration(animateDuration())
            .setInterpolator(DecelerateInterpolator())
            .alpha(0f)
            .start()
    }

    fun isPageOpened() = false

    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onRootView().alpha = if (mOpenedStatus) 0f else 1f
    }
}
