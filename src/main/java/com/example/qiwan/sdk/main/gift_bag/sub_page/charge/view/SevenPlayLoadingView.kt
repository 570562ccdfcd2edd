package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view

import android.content.Context
import com.example.qiwan.sdk.R
import com.lcodecore.tkrefreshlayout.IBottomView

/**
 * Load-more footer: the same text line as the refresh header, shown while the next page loads.
 */
class SevenPlayLoadingView(context: Context) :
    SevenPlaySinaRefreshView(context, R.string.center_loading), IBottomView
