package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean

/**
 * Reply of `/accountList`.
 */
class AccountBandSettingData(
    var list: List<AccountBandSettingList>? = null,
    var questionList: List<AccountBandSettingQuestion>? = null
)
