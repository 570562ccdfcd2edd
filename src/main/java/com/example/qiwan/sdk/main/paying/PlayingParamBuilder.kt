/*
 * Each setter writes one field of a single PlayingParam and returns the builder, so calls chain in
 * any order. startPaying then adds the user id and opens PayingActivity with that same object.
 */
package com.example.qiwan.sdk.main.paying

import android.app.Activity
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.bean.play_param.PlayingParam

/**
 * Collects the game's order (called as a Java chain from MainAgent.pay) and opens the pay screen.
 */
class PlayingParamBuilder {

    /**
     * Shared by every setter and by startPaying, so the last value set for a field wins.
     */
    private val mParam = PlayingParam()

    fun payId(payId: String) = apply { mParam.payId = payId }

    fun info(info: String) = apply { mParam.info = info }

    fun money(money: String) = apply { mParam.money = money }

    fun level(level: String) = apply { mParam.level = level }

    fun roleName(roleName: String) = apply { mParam.roleName = roleName }

    fun roleId(roleId: String) = apply { mParam.roleId = roleId }

    fun order(order: String) = apply { mParam.order = order }

    fun server(server: String) = apply { mParam.server = server }

    /**
     * The pay type is chosen on the pay screen; the user id is the signed-in user's.
     */
    fun startPaying(activity: Activity) {
        // When no user is signed in (a null id), the order is sent with "" as its uId.
        mParam.uId = UserInfo.getUserid() ?: ""
        PayingActivity.entry(activity, mParam)
    }
}
