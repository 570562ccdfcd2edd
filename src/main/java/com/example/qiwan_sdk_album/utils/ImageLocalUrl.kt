package com.example.qiwan_sdk_album.utils

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.annotation.IdRes
import com.example.qiwan.sdk.base.recycler.JssBaseViewHolder

/** Longest side, in pixels, a local picture is decoded down to (thumbnails only). */
private const val MAX_SIDE = 256

/**
 * Shows the local image file [path] in the ImageView [viewId], decoded at a reduced size; a null
 * path (or an unreadable file) clears the image.
 */
fun JssBaseViewHolder.setImageLocalUrl(@IdRes viewId: Int, path: String?): JssBaseViewHolder {
    val image = getView<ImageView>(viewId)
    if (path == null) {
        image.setImageDrawable(null)
        return this
    }
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, options)
    var sample = 1
    while (maxOf(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
        sample *= 2
    }
    options.inJustDecodeBounds = false
    options.inSampleSize = sample
    image.setImageBitmap(BitmapFactory.decodeFile(path, options))
    return this
}
