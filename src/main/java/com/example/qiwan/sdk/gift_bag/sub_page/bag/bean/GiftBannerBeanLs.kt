package com.example.qiwan.sdk.gift_bag.sub_page.bag.bean

/**
 * Reply of `/packageGameBanner`.
 */
class GiftBannerBeanLs(var list: List<GiftBannerBean>? = null)
