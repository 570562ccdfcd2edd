package com.example.qiwan.sdk.base.uitl.otherlogin

/**
 * A third-party sign-in result: the provider's user id, the nickname, and the provider type
 * ("facebook", "line", "google", "TikTok" or "twitter").
 */
class LoginData(
    var mOpenID: String? = null,
    var mNickName: String? = null,
    var mType: String? = null
)
