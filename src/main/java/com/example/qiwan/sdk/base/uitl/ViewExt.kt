package com.example.qiwan.sdk.base.uitl

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.example.qiwan.sdk.base.acache.ACache
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

private const val ANIM_DURATION = 250L

/** Shows the view, fading it in. */
fun View?.visibleAlphaAnimation() {
    this ?: return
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
        alpha = 1f
    }.start()
}

/** Shows the view, sliding it in from the left edge. */
fun View.visibleFromLeftAnimation() = slideIn(-1f)

/** Shows the view, sliding it in from the right edge. */
fun View.visibleFromRightAnimation() = slideIn(1f)

private fun View.slideIn(side: Float) {
    animate().cancel()
    alpha = 1f
    visibility = View.VISIBLE
    translationX = side * (if (width > 0) width else resources.displayMetrics.widthPixels)
    animate().translationX(0f).setDuration(ANIM_DURATION).start()
}

/** Hides the status and navigation bars of the Activity behind this context (swipe shows them briefly). */
fun Context.hideSysUI() {
    var context: Context? = this
    while (context is ContextWrapper && context !is Activity) context = context.baseContext
    val window = (context as? Activity)?.window ?: return
    WindowInsetsControllerCompat(window, window.decorView).apply {
        hide(WindowInsetsCompat.Type.systemBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

private val imageClient by lazy { OkHttpClient() }
private val imageExecutor = Executors.newCachedThreadPool { Thread(it, "seven-play-image").apply { isDaemon = true } }
private val mainHandler = Handler(Looper.getMainLooper())

/** Loads the image at [url] (from [ACache], else downloaded) into the view; null or "" loads nothing. */
fun ImageView?.netUrl(url: String?) {
    val view = this ?: return
    if (url.isNullOrEmpty()) return
    imageExecutor.execute {
        val bytes = imageBytes(url) ?: return@execute
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@execute
        mainHandler.post { view.setImageBitmap(bitmap) }
    }
}

/** Downloads the image at [url] into [ACache] in the background. */
fun onCacheImg(url: String) {
    if (url.isEmpty()) return
    imageExecutor.execute { imageBytes(url) }
}

/** The cached bytes of [url], or downloads and caches them; null when the download fails. */
private fun imageBytes(url: String): ByteArray? {
    val cache = ACache.get()
    cache.getAsBinary(url)?.let { return it }
    return try {
        imageClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) null else response.body?.bytes()?.also { cache.put(url, it) }
        }
    } catch (e: Exception) {
        null
    }
}
