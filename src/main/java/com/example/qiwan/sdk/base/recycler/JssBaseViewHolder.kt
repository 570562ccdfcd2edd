/*
 * Adds chainable helpers to BRVAH's holder: one switches a child between VISIBLE and GONE, the
 * other loads a URL through the ImageView netUrl extension.
 */
package com.example.qiwan.sdk.base.recycler

import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qiwan.sdk.base.uitl.netUrl

/**
 * Item holder of [JssBaseQuickAdapter]; BRVAH creates it by reflection through the (View) constructor.
 */
open class JssBaseViewHolder(view: View) : BaseViewHolder(view) {

    /** VISIBLE when [visible], otherwise GONE. */
    fun setJsVisible(@IdRes viewId: Int, visible: Boolean): JssBaseViewHolder {
        // GONE frees the view's space in the item layout, unlike INVISIBLE.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /** Loads a network image into the ImageView [viewId]. */
    fun setImageNetUrl(@IdRes viewId: Int, url: String?): JssBaseViewHolder {
        getView<ImageView>(viewId).netUrl(url)
        return this
    }
}
