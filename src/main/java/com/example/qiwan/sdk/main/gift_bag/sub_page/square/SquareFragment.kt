/*
 * Square tab: it shows only the frame with its title text and supplies the id, icon and title the
 * frame uses for this page.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.square

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageFragment

/**
 * The square page (page id 5): the page frame with its title.
 */
class SquareFragment : GiftBagSubPageFragment() {

    companion object {
        fun newInstance() = SquareFragment()
    }

    override fun getLayoutId() = R.layout.main_square_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The title view shows the same string the frame gets from title().
        view.findViewById<TextView>(R.id.mTitle).setText(title())
    }

    override fun pageId() = 5

    override fun icon() = R.drawable.main_gift_floating_square

    override fun title() = R.string.gift_floating_square
}
