package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.bean

/**
 * One work order; [state] "2" is finished.
 */
class MyHistoryBean(
    var orderNum: String? = null,
    var date: String? = null,
    var description: String? = null,
    var stateName: String? = null,
    var avatarImages: String? = null,
    var work_id: String? = null,
    var state: String? = null,
    private var readNum: String? = null
) {
    /** Unread count as text; null when there is nothing unread ("0"). */
    fun onReadNum(): String? = readNum?.takeIf { it != "0" }
}
