/*
 * Holds only the status fields; code is 0 and message is null until filled.
 */
package com.example.qiwan.sdk.base.net_work.bean

/**
 * The reply envelope `{code, message, data}` without its payload; code 200 is success.
 */
class CommonBean {
    var code: Int = 0
    var message: String? = null
}
