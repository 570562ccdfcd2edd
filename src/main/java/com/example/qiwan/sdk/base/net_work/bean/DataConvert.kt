/*
 * Parses the envelope's data into the class given at construction, using one shared Gson. Without
 * a class it always yields null.
 */
package com.example.qiwan.sdk.base.net_work.bean

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * Turns the envelope's `data` into [clazz] (nothing is parsed without a class).
 * [acceptNull] false: a success reply without data goes to IFailure instead of ISuccess(null).
 */
class DataConvert<T> @JvmOverloads constructor(
    private val clazz: Class<T>? = null,
    val acceptNull: Boolean = true
) {
    /** The parsed value, or null when there is no data or no class; throws on unreadable data. */
    fun convert(data: JsonElement?): T? =
        if (data == null || data.isJsonNull || clazz == null) null else gson.fromJson(data, clazz)

    /**
     * One Gson serves every converter and is created once, on first use; Gson instances can be
     * shared across threads.
     */
    private companion object {
        val gson = Gson()
    }
}
