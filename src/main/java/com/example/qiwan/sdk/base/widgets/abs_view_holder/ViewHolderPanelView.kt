/*
 * A FrameLayout whose children stack in the order they are added, later ones drawn over earlier
 * ones. The top layer is found by scanning the children and keeping the last
 * ViewHolderContentView; other child types are ignored, and a panel without one gives null.
 */
package com.example.qiwan.sdk.base.widgets.abs_view_holder

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Container of stacked view-holder layers ([ViewHolderContentView]s).
 */
class ViewHolderPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The top-most layer, or null when the panel holds none. */
    val lastViewHolderContentView: ViewHolderContentView?
        get() = (0 until childCount).map { getChildAt(it) }
            .filterIsInstance<ViewHolderContentView>().lastOrNull()

    /**
     * Adds [holder] as the bottom layer; removing that layer calls [proxy]'s removeAllFromParent.
     */
    fun addViewHolder(proxy: ContentViewProxy?, holder: AbsViewHolder) {
        // The panel does not pass itself here: the holder's addToParent decides where the holder
        // goes, given proxy, which may be null.
        holder.addToParent(proxy)
    }
}
