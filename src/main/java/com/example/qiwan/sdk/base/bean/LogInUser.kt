/*
 * Gson fills these fields from server JSON, and UserInfo writes the same objects back as JSON. The
 * client-set login type and time are saved with each account this way.
 */
package com.example.qiwan.sdk.base.bean

/**
 * A signed-in account as the server returns it (/login, /token, ...); its JSON is also handed to
 * the game. [mLogInType] and [lastLogInTime] are set on the client.
 */
class LogInUser {
    /** Account name. */
    var user: String? = null
    var token: String = ""
    /**
     * The key UserInfo uses to match, replace and dedupe saved accounts.
     */
    var userid: String? = null
    /** Signed login data the game reads. */
    var info: Info? = null
    /** Latest app version; above the build's number an update is offered. */
    var version: Int = 0
    /** 1 = the update is mandatory. */
    var force: Int = 0
    /** Download URL of the update. */
    var download: String? = null
    /** Version name of the update. */
    var edition: String? = null
    /** Third-party provider of this login ("facebook", "line", "google", "TikTok", "twitter"), null otherwise. */
    var mLogInType: String? = null
    /** Time of the last login on this device, in ms. */
    var lastLogInTime: Long = 0

    /**
     * Mirrors the reply's nested info object, with its four strings as received.
     */
    class Info {
        var userid: String? = null
        var time: String? = null
        var sign: String? = null
        var msg: String? = null
    }
}
