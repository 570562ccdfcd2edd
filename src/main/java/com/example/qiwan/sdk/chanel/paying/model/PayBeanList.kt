package com.example.qiwan.sdk.chanel.paying.model

/**
 * Reply of `/payments`: the pay channels offered for the order's amount.
 */
class PayBeanList(var list: List<PayBean>? = null)
