/*
 * Setters return the badge for chaining. In QBadgeView, their boolean flag means the value is in
 * sp or dp rather than raw pixels. hide returns nothing, so it ends a chain.
 */
package com.example.qiwan.sdk.base.widgets.badge_view

import android.view.View

/**
 * A number badge drawn over a target view; the setters chain.
 */
interface Badge {
    fun setBadgeNumber(number: Int): Badge
    fun setBadgeTextSize(size: Float, isSp: Boolean): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDp: Boolean): Badge
    fun setBadgePadding(padding: Float, isDp: Boolean): Badge
    fun setBadgeGravity(gravity: Int): Badge
    fun setBadgeBackgroundColor(color: Int): Badge
    fun bindTarget(target: View): Badge
    fun hide(animate: Boolean)
}
