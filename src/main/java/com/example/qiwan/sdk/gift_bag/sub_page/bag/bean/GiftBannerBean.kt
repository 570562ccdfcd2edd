package com.example.qiwan.sdk.gift_bag.sub_page.bag.bean

/**
 * One banner of the gift page; [images] is the image URL.
 */
class GiftBannerBean(var images: String? = null)
