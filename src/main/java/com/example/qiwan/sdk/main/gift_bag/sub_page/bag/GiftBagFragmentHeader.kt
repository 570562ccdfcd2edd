/*
 * Provides the list header: a LinearLayout that inflates a layout holding a frame and a Banner.
 * init creates a single GiftBagHeaderAdapter over an empty list, gives the banner a
 * JssCircleIndicator styled from color and dimension resources, and attaches the adapter. The
 * fragment hides or shows the banner with setBannerVisibility and fills it through the adapter
 * property.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.gift_bag.sub_page.bag.bean.GiftBannerBean
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.JssCircleIndicator
import com.youth.banner.Banner
import com.youth.banner.constant.IndicatorConfig

class GiftBagFragmentHeader @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * All three are assigned in init, right after inflation, so they are set before any other
     * member can run.
     */
    private lateinit var mFrame: LinearLayout
    private lateinit var mBanner: Banner<GiftBannerBean, GiftBagHeaderAdapter>
    private lateinit var mAdapter: GiftBagHeaderAdapter

    init {
        inflate(context, R.layout.main_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)
        mAdapter = GiftBagHeaderAdapter(ArrayList(), context)
        // The indicator receives resource ids; only the bottom margin is resolved here, read from
        // the SDK context as pixels and truncated to Int.
        mBanner.setIndicator(JssCircleIndicator(context)
            .onNormalColor(R.color.gift_bag_banner_normal_color)
            .onSelectedColor(R.color.gift_bag_banner_selected_color)
            .onNormalWidth(R.dimen.gift_bag_banner_normal_width)
            .onSelectedWidth(R.dimen.gift_bag_banner_selected_width)
            .onIndicatorSpace(R.dimen.gift_bag_banner_indicator_space)
            .onMargins(
                IndicatorConfig.Margins(
                0,
                0,
                0,
            SevenPlaySDK.getContext().resources.getDimension(R.dimen.gift_bag_banner_margins).toInt()
                )
            ))
        mBanner.setAdapter(mAdapter)
    }

    /**
     * Frame and banner always get the same visibility.
     */
    fun setBannerVisibility(visibility: Int) {
        mFrame.visibility = visibility
        mBanner.visibility = visibility

    }

    /**
     * Exposes the single adapter created in init; the fragment's banner request pushes new items
     * through it.
     */
    val adapter: GiftBagHeaderAdapter
        get() = mAdapter

}
