/*
 * Saves the current login under one key and the device's accounts under another, both as Gson JSON
 * in ConfigUtil. Nothing is cached: each getter reads and parses the stored text again, so every
 * call sees the latest save.
 */
package com.example.qiwan.sdk.base.bean

import com.example.qiwan.sdk.base.global.SevenWAppGlobals
import com.example.qiwan.sdk.main.util.user_info.ConfigUtil
import com.google.gson.Gson
import com.pribetra.plugin.identity.IdProvider

/**
 * The signed-in user and the accounts used on this device, kept as JSON in [ConfigUtil].
 */
object UserInfo {
    private const val KEY_USER = "seven_play_log_in_user"
    private const val KEY_ACCOUNTS = "seven_play_account_list"
    private val gson = Gson()

    /** Same as [getUserid], for property-style callers. */
    val userid: String?
        @JvmName("useridValue") get() = getUserid()

    /**
     * The property's getter is renamed useridValue because this function already takes the JVM
     * name getUserid.
     */
    @JvmStatic
    fun getUserid(): String? = getLogInUser()?.userid

    @JvmStatic
    fun getToken(): String? = getLogInUser()?.token

    @JvmStatic
    fun getLogInUser(): LogInUser? = read(KEY_USER)?.let { gson.fromJson(it, LogInUser::class.java) }

    /** True when nobody is signed in. */
    @JvmStatic
    fun isLoginOut(): Boolean = getLogInUser() == null

    /** Makes [user] the signed-in user and records it, stamped now, in the account list. */
    @JvmStatic
    fun saveLogInUser(user: LogInUser?) {
        user ?: return
        // Stamped before serializing, so the signed-in copy and the list copy carry the same time.
        user.lastLogInTime = System.currentTimeMillis()
        store().storeShareDataWithCommit(KEY_USER, gson.toJson(user))
        // Any older record with the same userid is dropped and the new one appended: saving a
        // newer B over [A, B] stores [A, newer B].
        setAccounts(getAccountList().filter { it.userid != user.userid } + user)
    }

    /** A fresh, mutable copy of the saved accounts. */
    @JvmStatic
    fun getAccountList(): MutableList<LogInUser> =
        read(KEY_ACCOUNTS)?.let { gson.fromJson(it, Array<LogInUser>::class.java).toMutableList() } ?: mutableListOf()

    /** Replaces the saved accounts; the signed-in account is stored with its latest record. */
    @JvmStatic
    fun setAccounts(list: List<LogInUser>) {
        val current = getLogInUser()
        // An entry with the signed-in userid is swapped for the stored login record, so a stale
        // copy in the list cannot overwrite its token.
        val accounts = list.map { if (current != null && it.userid == current.userid) current else it }
        store().storeShareDataWithCommit(KEY_ACCOUNTS, gson.toJson(accounts))
    }

    /** Signs out; the account list stays. */
    @JvmStatic
    fun exitLogin() {
        store().removeShareData(KEY_USER)
    }

    /** Stable id of this device. */
    @JvmStatic
    fun getUuid(): String = IdProvider.getCachedId(SevenWAppGlobals.getContext(), false)

    private fun store() = ConfigUtil.ins(SevenWAppGlobals.getContext())

    /**
     * An empty stored string counts as absent, so Gson is never asked to parse it.
     */
    private fun read(key: String): String? = store().getStringShareData(key)?.takeIf { it.isNotEmpty() }
}
