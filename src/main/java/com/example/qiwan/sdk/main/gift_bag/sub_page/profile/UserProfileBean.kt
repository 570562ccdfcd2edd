package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

/**
 * Reply of `/userMainCenter`: the header data and the profile rows.
 */
class UserProfileBean(
    var list: List<UserProfileFun>? = null,
    var userAvatarImages: String? = null,
    var backgroundImages: String? = null,
    var systemMessageImages: String? = null,
    var messageNum: Int? = null,
    var money: String? = null,
    var currency: String? = null,
    var nick: String? = null,
    var uid: String? = null
)
