/*
 * Container that each layer wraps its layout in. It starts GONE and links back to the layer it
 * covers and to the proxy controlling it.
 */
package com.example.qiwan.sdk.base.widgets.abs_view_holder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class ViewHolderContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The view covered by this layer, faded out on attach and back in on removal.
     */
    var mPreView: ViewHolderContentView? = null

    var mCurrentProxy: ContentViewProxy? = null

    init {
        visibility = View.GONE
    }
}
