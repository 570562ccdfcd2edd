/*
 * Activity lifecycle observer whose onStateChanged does nothing by default, so implementers
 * override it only when they need events.
 */
package com.example.qiwan.sdk.base.widgets.abs_view_holder

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * <pre>
 * desc   : AppCompatActivity 的生命周期事件监听
 * </pre>
 */
interface ViewHolderLifecycleOb : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}

}
