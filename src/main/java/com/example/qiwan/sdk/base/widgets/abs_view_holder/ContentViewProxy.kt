/*
 * Attach and detach operations for view layers; each defaults to doing nothing.
 */
package com.example.qiwan.sdk.base.widgets.abs_view_holder

interface ContentViewProxy : ViewHolderLifecycleOb {

    fun addToParent(mProxy: ContentViewProxy? = null) {}
    fun addToParent(mPreView: ViewHolderContentView? = null) {}

    fun removeFromParent() {}

    fun removeAllFromParent() {}

}
