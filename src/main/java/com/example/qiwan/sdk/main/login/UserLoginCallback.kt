package com.example.qiwan.sdk.main.login

/**
 * 登陆接口回调
 */
interface UserLoginCallback {

    /**
     * 登陆成功
     */
    fun onLoginSuccess(res: String)


}
