/*
 * Hosts the gift bag sub-pages under a bottom tab bar. It builds one instance of each of five
 * candidate pages, keeps those whose pageId matches a button in the SDK configurator's button list
 * that is not hidden, and adds one tab per kept page. The kept list mFragments is shared by tab
 * setup, loadMultipleRootFragment and onTabSelected, so a tab's position is used as an index into
 * that list. When opened with mUserCenter set, the page with id 4 is shown first; otherwise index
 * 0 is. A tab switch shows the new fragment, hides the old one and passes each page its opened
 * status.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page

import android.os.Bundle
import android.view.View

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.widgets.bottom_bar.BottomBar
import com.example.qiwan.sdk.base.widgets.bottom_bar.BottomBarTab
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.bag.GiftBagFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.StoreExChangeV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.ProfileFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.ServiceV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.square.SquareFragment

class GiftBagV2FrameFragment : SevenPlayBaseFragment(), BottomBar.OnTabSelectedListener {
    companion object {
        /**
         * The flag travels in the fragment arguments, and onCreate reads it back.
         */
        fun newInstance(mUserCenter: Boolean) = GiftBagV2FrameFragment().apply {
            arguments = Bundle().apply {
                putBoolean("mUserCenter", mUserCenter)
            }
        }
    }

    private var mUserCenter = false
    private var mShowIndex = 0
    private var mBottomBar: BottomBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the field keeps its default of false.
        mUserCenter = arguments?.getBoolean("mUserCenter") ?: mUserCenter
    }

    override fun getLayoutId() = R.layout.main_gift_bag_v2_frame_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mBottomBar = view.findViewById(R.id.mBottomBar)
        pageLs().apply {
            // The outer loop runs over buttons, so kept pages follow the button list's order
            // rather than pageLs order; a button id listed twice adds the same fragment twice, and
            // a null list leaves mFragments empty.
            for (button in (SevenPlaySDK.configurator.gameBackground?.buttonConfigLs
                ?: emptyList())) {
                for (page in this) {
                    if ((page as GiftBagSubPageIdeal).pageId() == button.id && !button.isOnHide) {
                        mFragments.add(page)
                    }
                }
            }
        }
        // Unread flags are keyed by pageId as a string; a tab shows its marker unless its entry is
        // exactly "0", so a missing key also shows it.
        val map = SevenPlaySDK.configurator.gameReadSatu?.toMap() ?: emptyMap()
        var showIndex = mShowIndex
        for (page in mFragments) {
            // showIndex counts every kept page from zero; for example, with kept page ids [1, 4,
            // 5] and mUserCenter true, mShowIndex becomes 1.
            if (mUserCenter && (page as GiftBagSubPageIdeal).pageId() == 4) {
                mShowIndex = showIndex
            }
            showIndex++
            _mActivity?.let {
                mBottomBar?.addItem(
                    BottomBarTab(it)
                        .setIconRes((page as GiftBagSubPageIdeal).icon())
                        .setTitleRes(page.title())
                        .setUnreadCountVisible(map[page.pageId().toString()] != "0")
                )
            }
        }
    // Must run after mFragments is filled; all kept pages load into mFragmentContent with the one
    // at mShowIndex shown.
    loadMultipleRootFragment(R.id.mFragmentContent, mShowIndex, *mFragments.toTypedArray())
        mBottomBar?.setOnTabSelectedListener(this)
        mBottomBar?.setCurrentItem(mShowIndex)
    }

    /**
     * Filled only in onInitView.
     */
    private val mFragments = mutableListOf<SevenPlayBaseFragment>()

    /**
     * Each call creates fresh instances, and any page that matches no button is dropped.
     */
    private fun pageLs(): List<SevenPlayBaseFragment> = listOf(
        GiftBagFragment.newInstance(),
        ServiceV2Fragment.newInstance(),
        StoreExChangeV2Fragment.newInstance(),
        SquareFragment.newInstance(),
        ProfileFragment.newInstance()
    )

    /**
     * Both positions index mFragments directly, and each page must implement GiftBagSubPageIdeal
     * or the casts throw ClassCastException.
     */
    override fun onTabSelected(position: Int, prePosition: Int) {
        val curFragment = mFragments[position]
        val preFragment = mFragments[prePosition]
        showHideFragment(curFragment, preFragment)
        (curFragment as GiftBagSubPageIdeal).onPageOpenedStatus(true)
        (preFragment as GiftBagSubPageIdeal).onPageOpenedStatus(false)
    }

    override fun onTabReselected(position: Int) {}

    override fun onTabUnselected(position: Int) {}
}
