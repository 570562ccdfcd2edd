/*
 * Service tab: a container page whose only work is to load the issue history as its root child,
 * with this tab's title as the history's title.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service

import android.os.Bundle
import android.view.View
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment

/**
 * The service page (page id 2): hosts the issue history, from which the chat and the new-issue
 * pages open in this page's container.
 */
class ServiceV2Fragment : GiftBagSubPageFragment() {

    companion object {
        fun newInstance() = ServiceV2Fragment()
    }

    /**
     * The layout supplies the mServiceContent container that the history is loaded into.
     */
    override fun getLayoutId() = R.layout.main_service_v2_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Loaded as a root, outside the back stack, so the history's own back button cannot
        // remove it.
        loadMultipleRootFragment(R.id.mServiceContent, 0, MyHistoryFragment.newInstance(getString(title())))
    }

    /**
     * Page id 2 of the frame; the store exchange page uses 3 and the square page 5.
     */
    override fun pageId() = 2

    override fun icon() = R.drawable.main_gift_floating_service

    override fun title() = R.string.gift_floating_service
}
