package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean

/**
 * Reply of `/transferPayList`: one page of orders and the label of the apply button.
 */
class StoreExChangeBeanWrapper(var list: List<StoreExChangeBean>? = null, var submitName: String? = null)
