package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

/**
 * One profile row: [id] "1" account setting, "2" password, "3" account binding, "4" my issues,
 * "5" cache (its [description] is replaced by the cache size).
 */
class UserProfileFun(
    var id: String? = null,
    var images: String? = null,
    var name: String? = null,
    var description: String? = null
)
