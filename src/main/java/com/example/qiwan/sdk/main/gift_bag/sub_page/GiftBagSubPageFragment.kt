/*
 * Base for the frame's tab pages: it forwards the fragment's visibility changes to the page hooks
 * and keeps the opened flag that the frame sets.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page

import android.os.Bundle
import android.view.View
import com.example.qiwan.sdk.base.SevenPlayBaseFragment

/**
 * A page of the user center frame: a tab root (Back goes to the host) that fades in and out as
 * [GiftBagSubPageIdeal] describes.
 */
abstract class GiftBagSubPageFragment : SevenPlayBaseFragment(), GiftBagSubPageIdeal {

    private var onViewOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the flag is already in place before any Back press reaches this page.
        mSuperBackPressedSupport = false
    }

    override fun onRootView(): View = requireView()

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened() = onViewOpened

    /**
     * The base handling runs first, then the page's own hook.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    /**
     * As on show, the base handling runs before the page's own hook.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }
}
