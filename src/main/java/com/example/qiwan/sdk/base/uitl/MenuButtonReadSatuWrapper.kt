/*
 * Turns unread counts into a text map keyed by page id. A missing list yields an empty map, and a
 * repeated id keeps its last count.
 */
package com.example.qiwan.sdk.base.uitl

/**
 * The /menuRed reply: unread counts per user-center page.
 */
class MenuButtonReadSatuWrapper {
    var list: List<Item>? = null

    /** Page id -> unread count, both as text ("0" = nothing unread). */
    fun toMap(): Map<String, String> = list.orEmpty().associate { it.id.toString() to it.num.toString() }

    class Item {
        var id: Int = 0
        var num: Int = 0
    }
}
