package com.example.qiwan.sdk.base.bean

/**
 * The /api reply: first-launch agreement text and the contact channels shown by the service popup.
 */
data class ApiEntity(
    var protocol: String? = null,
    var email: List<String>? = null,
    var line: List<String>? = null,
    var wechat: List<String>? = null
)
