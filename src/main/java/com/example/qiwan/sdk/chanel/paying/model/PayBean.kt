package com.example.qiwan.sdk.chanel.paying.model

/**
 * One pay channel: [payType] goes into the order's `payType`, [name] is shown to the user.
 */
class PayBean(var payType: String? = null, var name: String? = null)
