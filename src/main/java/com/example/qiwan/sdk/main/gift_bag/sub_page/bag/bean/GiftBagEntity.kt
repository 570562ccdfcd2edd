package com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean

/**
 * Reply of `/package`: the gift packages on offer and the user's float-window flags.
 */
class GiftBagEntity(var gift: List<GiftBagPackage>? = null, var user: GiftBagUser? = null) {

    /** One gift package; [icon] is an image URL, [id] is claimed through `/packageReceive`. */
    class GiftBagPackage(
        var id: String? = null,
        var icon: String? = null,
        var name: String? = null,
        var info: String? = null
    )

    /** Flags handed to the float window. */
    class GiftBagUser(var yz: Int = 0, var vip: Int = 0)
}
