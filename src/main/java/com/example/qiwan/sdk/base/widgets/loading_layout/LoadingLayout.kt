/*
 * Gives StateLayout the setter names its callers use, passing each straight to the StateLayout
 * method; the retry lambda is wrapped as the Runnable the error view runs when tapped.
 */
package com.example.qiwan.sdk.base.widgets.loading_layout

import android.content.Context
import android.util.AttributeSet
import com.example.qiwan.sdk.base.widgets.statelayout.StateLayout

/**
 * The [StateLayout] under the names used by list pages and popups.
 */
class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateLayout(context, attrs, defStyleAttr) {

    fun setMErrorText(text: String) = setErrorText(text)

    /** [listener] runs when the error view is tapped. */
    fun setMRetryListener(listener: () -> Unit) = setMRetryAction { listener() }
}
