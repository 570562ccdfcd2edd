package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.bean

/**
 * Reply of `/serviceWorkOrderList`.
 */
class MyHistoryListBean(var list: List<MyHistoryBean>? = null)
