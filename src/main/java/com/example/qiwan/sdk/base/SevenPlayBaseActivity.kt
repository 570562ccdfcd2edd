/*
 * Keeps the SDK's Fragmentation-based activities full screen by calling hideSysUI each time the
 * window gains focus.
 */
package com.example.qiwan.sdk.base

import com.example.qiwan.sdk.base.uitl.hideSysUI
import me.yokeyword.fragmentation.SupportActivity

/**
 * Base of the SDK's own activities. They run over the game in immersive mode, so the system bars
 * are hidden again whenever the window regains focus (e.g. after a popup closes).
 */
abstract class SevenPlayBaseActivity : SupportActivity() {

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus does nothing; the bars are hidden again on the next gain.
        if (hasFocus) {
            hideSysUI()
        }
    }
}
