/*
 * Glide extensions that load a file path, rather than a URL, into an ImageView.
 */
package com.example.qiwan_sdk_album.utils

import android.widget.ImageView
import androidx.annotation.IdRes
import com.bumptech.glide.Glide
import com.example.qiwan.sdk.base.recycler.JssBaseViewHolder
import java.io.File

/**
 * Shows the local image file [path] in the ImageView [viewId]; a null path (or an unreadable file)
 * clears the image.
 */
fun JssBaseViewHolder.setImageLocalUrl(@IdRes viewId: Int, path: String?): JssBaseViewHolder {
    // Returns the same holder so calls can be chained.
    getView<ImageView>(viewId).localImage(path)
    return this
}

/** Loads the local image file [path] through Glide, decoded off the main thread at the view's size; null clears it. */
fun ImageView.localImage(path: String?) {
    // Glide.with(this) ties the load to the view's lifecycle, and a null path becomes a null
    // model.
    Glide.with(this).load(path?.let(::File)).into(this)
}
