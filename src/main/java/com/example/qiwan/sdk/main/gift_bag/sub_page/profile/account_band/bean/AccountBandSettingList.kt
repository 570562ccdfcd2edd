package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean

/**
 * One binding row: [id] "1" Facebook, "2" Line, "3" Google, "4" mobile, "5" Twitter; [logIn] and
 * [noLogin] are the icon URLs of the bound and unbound states.
 */
class AccountBandSettingList(
    var id: String? = null,
    var name: String = "",
    private var login: String? = null,
    var logIn: String? = null,
    var noLogin: String? = null
) {
    /** "1" when the account is bound. */
    fun isLogin(): String? = login
}
