package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean

/**
 * One question and answer shown under the binding rows.
 */
class AccountBandSettingQuestion(var title: String? = null, var description: String? = null)
