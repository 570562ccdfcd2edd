/*
 * Every setter finds its view with findViewById on each call and returns this, so one item is set
 * up in a single chain. Every id must exist in the item's layout: a missing one gives a null view,
 * and the setter throws when it uses it.
 */
package com.example.qiwan_sdk_base.widgets.xview.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.example.qiwan.sdk.base.uitl.netUrl

/**
 * Item holder of `CommAdapter`: chainable setters on the views of one item.
 */
class XQuickViewHolder(val itemView: View) {

    fun setText(@IdRes id: Int, text: CharSequence?): XQuickViewHolder {
        itemView.findViewById<TextView>(id).text = text
        return this
    }

    /** Loads a network image. */
    fun setImgNet(@IdRes id: Int, url: String?): XQuickViewHolder {
        // A null url is handed to netUrl unchanged.
        itemView.findViewById<ImageView>(id).netUrl(url)
        return this
    }

    /** Shows [placeholder] until the network image (none for "") has loaded. */
    fun setImgNet(@IdRes id: Int, url: String, @DrawableRes placeholder: Int): XQuickViewHolder =
        setImgRes(id, placeholder).setImgNet(id, url)

    /**
     * The same as the url-first overload with the last two arguments swapped. Since one is Int and
     * the other String, the two signatures stay distinct.
     */
    fun setImgNet(@IdRes id: Int, @DrawableRes placeholder: Int, url: String): XQuickViewHolder =
        setImgNet(id, url, placeholder)

    fun setImgRes(@IdRes id: Int, @DrawableRes res: Int): XQuickViewHolder {
        itemView.findViewById<ImageView>(id).setImageResource(res)
        return this
    }

    /** VISIBLE when [visible], otherwise GONE. */
    fun setVisible(@IdRes id: Int, visible: Boolean): XQuickViewHolder {
        // GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
        itemView.findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /** Click on the whole item. */
    fun setOnClickListener(listener: View.OnClickListener): XQuickViewHolder {
        // Replaces any listener the item view had before.
        itemView.setOnClickListener(listener)
        return this
    }

    fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener): XQuickViewHolder {
        // Acts on the child view with this id, not on the whole item.
        itemView.findViewById<View>(id).setOnClickListener(listener)
        return this
    }
}
