/*
 * Holds one order's fields as strings that default to empty, so toMap gives no null values.
 * linkedMapOf keeps declaration order, so the parameters go out in a fixed sequence.
 */
package com.example.qiwan.sdk.base.bean.play_param

import java.io.Serializable

/**
 * One purchase: the game's order and role data, plus the channel ([payType]) and user ([uId]) the
 * pay screen adds. Serializable to travel as an Intent extra.
 */
class PlayingParam : Serializable {
    var payId: String = ""
    var info: String = ""
    var money: String = ""
    var level: String = ""
    var roleName: String = ""
    var roleId: String = ""
    var order: String = ""
    var server: String = ""
    var payType: String = ""
    var uId: String = ""

    /** The fields as request parameters, keyed by their names. */
    fun toMap(): Map<String, String> = linkedMapOf(
        "payId" to payId, "info" to info, "money" to money, "level" to level,
        "roleName" to roleName, "roleId" to roleId, "order" to order, "server" to server,
        "payType" to payType, "uId" to uId
    )
}
