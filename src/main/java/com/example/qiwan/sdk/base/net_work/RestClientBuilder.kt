/*
 * Gathers a request's path, form fields, callbacks and loading context in fields that RestClient
 * reads from the builder that build hands it. Fields keep insertion order, and each key holds a
 * one-value list, so repeating a key replaces its value. build adds uid, token and game_key from
 * UserInfo and Configurator only for keys still absent, so values set by the caller win.
 */
package com.example.qiwan.sdk.base.net_work

import android.content.Context
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.config.Configurator
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.net_work.callback.ISuccessJsonRaw
import java.net.URLEncoder

/**
 * Collects one request for [RestClient]; every setter returns the builder, in any order.
 */
class RestClientBuilder<T> internal constructor(internal val dataConvert: DataConvert<T>) {
    internal var mUrl = ""
    internal val mParams = RestParams()
    internal var mSuccess: ISuccess<in T>? = null
    internal var mSuccessRaw: ISuccessJsonRaw? = null
    internal var mError: IError? = null
    internal var mFailure: IFailure? = null
    internal var mLoader: Context? = null

    /** Path under the configured host, e.g. "/login". */
    fun url(url: String) = apply { mUrl = url }

    fun params(key: String, value: Any?) = apply { mParams[key] = listOf(value) }

    fun params(map: Map<String, *>) = apply { map.forEach { (k, v) -> mParams[k] = listOf(v) } }

    fun success(success: ISuccess<in T>?) = apply { mSuccess = success }

    fun successJsonRaw(success: ISuccessJsonRaw?) = apply { mSuccessRaw = success }

    fun error(error: IError?) = apply { mError = error }

    fun failure(failure: IFailure?) = apply { mFailure = failure }

    /** Shows a loading dialog while the request runs when [context] is a live Activity. */
    fun loader(context: Context) = apply { mLoader = context }

    /** Adds `uid`, `token` and `game_key` unless they were set. */
    fun build(): RestClient<T> {
        // getOrPut checks the key, not the value inside: params("uid", null) stores listOf(null),
        // which is a non-null list, so no login uid is added.
        mParams.getOrPut("uid") { listOf(UserInfo.getUserid()) }
        mParams.getOrPut("token") { listOf(UserInfo.getToken()) }
        mParams.getOrPut("game_key") { listOf(Configurator.getInstance().gameKey) }
        return RestClient(this)
    }
}

/**
 * Form fields, each key with its values; prints as a query `k1=[v1]&k2=[v2]` (values URL-encoded, null as "").
 */
class RestParams internal constructor() : LinkedHashMap<String, List<Any?>>() {
    /**
     * Example: uid 12 and nick "a b" print as uid=[12]&nick=[a+b], because each list prints with
     * brackets and URLEncoder turns a space into +.
     */
    override fun toString() = entries.joinToString("&") { (key, values) ->
        "$key=${values.map { URLEncoder.encode(it?.toString() ?: "", "UTF-8") }}"
    }
}
