/*
 * Runs the SDK's init work, choosing requests by the intent's action. The config action posts
 * /config, then /menuRed for a signed-in user and /error when clash info is stored. The GAME_API
 * action posts /api, and the refresh action only sets a flag. Replies are kept on SevenPlaySDK's
 * configurator, and waiting screens are told through CallbackManager under GAME_API and "BgView".
 * A successful /api reply starts the config work again, so config runs after the API reply is
 * stored.
 */
package com.example.qiwan.sdk.main.init

import android.content.Context
import android.content.Intent
import android.util.Log

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.ApiEntity
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.net_work.callback.ISuccessJsonRaw
import com.example.qiwan.sdk.base.uitl.GameConfigBean
import com.example.qiwan.sdk.base.uitl.MenuButtonReadSatuWrapper
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.uitl.onCacheImg
import com.example.qiwan.sdk.chanel.paying.PayHelper
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.util.SevenPlayUtil
import com.example.qiwan.sdk.main.util.callback.CallbackManager

/**
 * A null intent or an action not listed here does nothing. The three config requests are set up
 * one after another, and none of them uses another's reply.
 */
fun onHandleWork(context: Context, intent: Intent?) {
    when (intent?.action) {
        GameSdkServiceDelegate.Seven_PlAY_CONFIG -> {
            sevenPlayConfig()
            //消息红点
            msgReadCount()
            //发送历史报错
            historyClash()
        }

        GameSdkServiceDelegate.GAME_API -> {
            gameApi(context)
        }

        GameSdkServiceDelegate.REFRESH_TOKEN -> {
            refreshToken(context = context)
        }
    }
}

/**
 * The stored text is cleared by saving "" only after a successful raw reply. After an error or a
 * failure it stays, so it is sent again on the next config run.
 */
fun historyClash() {
    val clashInfo = SevenPlayUtil.getClashInfo()
    if (clashInfo.isEmpty()) {
        return
    }
    RestClient.builder(DataConvert())
        .url("/error")
        .params("error", clashInfo)
        .successJsonRaw(object : ISuccessJsonRaw {
            override fun onSuccess(response: String?) {
                SevenPlayUtil.saveClash("")
            }
        }).build().post()
}

/**
 * The reply is stored even when it is null, and it replaces the earlier red-dot state.
 */
fun msgReadCount() {
    // 如果用户没有登录 则不调用消息接口
    if (SevenPlaySDK.userEvent().isLogOut()) {
        return
    }

    RestClient.builder(DataConvert(MenuButtonReadSatuWrapper::class.java))
        .url("/menuRed")
        .success(object : ISuccess<MenuButtonReadSatuWrapper?> {
            override fun onSuccess(response: MenuButtonReadSatuWrapper?) {
                onSaveReadSatu(response)
            }
        }).build().post()
}

/**
 * A null reply is dropped, so the pay version and background config keep their earlier values.
 */
fun sevenPlayConfig() {
    RestClient.builder(DataConvert(GameConfigBean::class.java))
        .url("/config")
        .success(object : ISuccess<GameConfigBean?> {
            override fun onSuccess(response: GameConfigBean?) {
                if (response != null) {
                    onSaveImg(response)
                }
            }
        }).build().post()
}

/**
 * The pay version and the whole config are stored first. Images are cached and "BgView" gets true
 * only after that, and only when gameBackground is set.
 */
private fun onSaveImg(config: GameConfigBean) {
    //记录支付版本号
    PayHelper.getInstance().onPayIngVersion(config.googlePayNews)
    SevenPlaySDK.getConfigurator().withGameBackground(config)
    // This passes only for a non-empty string, so both null and "" skip the caching and the
    // callback. Under the same check, sdkBackGround is cached with null handed on as "".
    if (config.gameBackground?.isEmpty() != true && config.gameBackground != null) {
        onCacheImg(config.gameBackground ?: "")
        onCacheImg(config.sdkBackGround ?: "")
        CallbackManager.getInstance().getCallback("BgView")?.executeCallback(true)
    }
}

private fun onSaveReadSatu(response: MenuButtonReadSatuWrapper?) {
    SevenPlaySDK.getConfigurator().withGameMsgRead(response)
}

/**
 * On success the reply, even a null one, is stored, GAME_API gets true and config is requested
 * again. A server error toasts the server's message and a failure toasts a fixed network text, and
 * both hand false to the same callback.
 */
private fun gameApi(context: Context) {
    RestClient.builder(DataConvert(ApiEntity::class.java))
        .url("/api")
        .loader(context)
        .success(object : ISuccess<ApiEntity?> {
            override fun onSuccess(response: ApiEntity?) {
                Log.d("requestGameApiUrl","requestGameApiUrl onSuccess = " + response)
                SevenPlaySDK.getConfigurator().withGameApiUrl(response)
                val callbackGameApi =
                    CallbackManager.getInstance().getCallback(GameSdkServiceDelegate.GAME_API)
                callbackGameApi?.executeCallback(true)
                //重新配置
                GameSdkServiceDelegate.sevenPlayConfig(context)
            }
        }).error(object : IError {
            override fun onError(code: Int, msg: String) {
                // Without an SDK context the toast is skipped, but the callback still runs.
                SevenPlaySDK.getContext()?.let {
                    ToastView.toastInfo(
                        it,
                        msg
                    )
                }
                val callbackGameApi =
                    CallbackManager.getInstance().getCallback(GameSdkServiceDelegate.GAME_API)
                callbackGameApi?.executeCallback(false)
            }
        }).failure(object : IFailure {
            override fun onFailure() {
                SevenPlaySDK.getContext()?.let {
                    ToastView.toastInfo(
                        it,
                        SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
                val callbackGameApi =
                    CallbackManager.getInstance().getCallback(GameSdkServiceDelegate.GAME_API)
                callbackGameApi?.executeCallback(false)

            }
        }).build().post()
}

/**
 * 刷新token
 */
private fun refreshToken(context: Context) {
    // Makes no request and leaves context unused; it only marks the token refresh as over.
    SevenPlaySDK.getConfigurator().withReFreshTokenOver(true)
}

private fun onLogInUser(response: LogInUser) {
    UserInfo.saveLogInUser(response)
}
