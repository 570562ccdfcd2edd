/*
 * Extensions for 250 ms fade and slide animations, system-bar hiding and Glide image loading. Each
 * animation cancels the view's running one before setting its start state, so the newest call
 * wins.
 */
package com.example.qiwan.sdk.base.uitl

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bumptech.glide.Glide
import com.example.qiwan.sdk.base.acache.ACache
import com.example.qiwan.sdk.base.global.SevenWAppGlobals

private const val ANIM_DURATION = 250L

/** Shows the view, fading it in. */
fun View?.visibleAlphaAnimation() {
    this ?: return
    // Cancelling a fade-out also stops its end action, which would otherwise set GONE after this
    // shows the view.
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(ANIM_DURATION).start()
}

/** Fades the view out, then hides it (GONE, alpha restored). */
fun View?.goneAlphaAnimation() {
    this ?: return
    animate().cancel()
    animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction {
        visibility = View.GONE
        // Restores alpha so that a later plain VISIBLE shows the view opaque.
        alpha = 1f
    }.start()
}

/** Shows the view, sliding it in from the left edge. */
fun View.visibleFromLeftAnimation() = slideIn(-1f)

/** Shows the view, sliding it in from the right edge. */
fun View.visibleFromRightAnimation() = slideIn(1f)

private fun View.slideIn(side: Float) {
    animate().cancel()
    // A cancelled fade may have left alpha below 1.
    alpha = 1f
    visibility = View.VISIBLE
    // Example: sliding from the left with width 300 starts at -300 and moves to 0. Before layout,
    // width is 0, so the screen width is used.
    translationX = side * (if (width > 0) width else resources.displayMetrics.widthPixels)
    animate().translationX(0f).setDuration(ANIM_DURATION).start()
}

/** Hides the status and navigation bars of the Activity behind this context (swipe shows them briefly). */
fun Context.hideSysUI() {
    var context: Context? = this
    // Activity is itself a ContextWrapper, so the loop unwraps until it reaches one. An
    // application context ends without an Activity, and nothing happens.
    while (context is ContextWrapper && context !is Activity) context = context.baseContext
    val window = (context as? Activity)?.window ?: return
    WindowInsetsControllerCompat(window, window.decorView).apply {
        hide(WindowInsetsCompat.Type.systemBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

/** Loads the image at [url] into the view through Glide; null or "" loads nothing. */
fun ImageView?.netUrl(url: String?) {
    if (this == null || url.isNullOrEmpty()) return
    // Glide.with(view) ties the request to the lifecycle of the view's host.
    Glide.with(this).load(url).into(this)
}

/** Downloads the image at [url] into Glide's disk cache (the one [ACache] shows) in the background. */
fun onCacheImg(url: String) {
    if (url.isEmpty()) return
    // Uses the app context, so the download is not tied to any screen.
    Glide.with(SevenWAppGlobals.getContext()).downloadOnly().load(url).preload()
}
