package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean

/**
 * One store exchange order; [state] is "1", "2" or "3" and picks the colour of [stateName].
 */
class StoreExChangeBean(
    var orders_num: String? = null,
    var coinMoney: String? = null,
    var coinMoneyUsd: String? = null,
    var date: String? = null,
    var stateName: String? = null,
    var state: String? = null
)
