/*
 * Starts the SDK's background init tasks. Each entry point builds an intent whose action names the
 * task, then sends it to the job service on Android 8.0 and later or to the plain service below
 * that. Both services pass it to the same onHandleWork, so callers only pick a method. Only
 * getGameApi is guarded: it skips the work when the configurator is not ready or already holds a
 * game API URL.
 */
package com.example.qiwan.sdk.main.init

import android.content.Context
import android.content.Intent
import android.os.Build

import com.example.qiwan.sdk.base.bean.ApiEntity
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

class GameSdkServiceDelegate {

    companion object {
        const val Seven_PlAY_CONFIG: String = "com.sdk.app.global.action.Seven_PlAY_CONFIG"

        const val GAME_API: String = "GameApi"

        const val REFRESH_TOKEN: String = "Refresh_Token"


        /**
         * 游戏API配置请求
         */
        @JvmStatic
        fun getGameApi(context: Context) {
            // Nothing is queued until the configurator reports ready, so a later call has to
            // request the game API again.
            if (!SevenPlaySDK.getConfigurator()
                    .isReady()
            ) {
                return
            }
            val config: ApiEntity? = SevenPlaySDK.getConfigurator().getGameApiUrl()
            // A non-null URL means the config is already loaded, so the request is not repeated.
            if (config != null) {
                return
            }


            //获取游戏初始配置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(
                    context,
                    GameInitIntentServiceJob::class.java
                )
                intent.action = GAME_API
                GameInitIntentServiceJob.onStart(context, intent)
            } else {
                val intent = Intent(
                    context,
                    GameInitIntentService::class.java
                )
                intent.action = GAME_API
                GameInitIntentService.onStart(context, intent)
            }

        }

        /**
         * 获取sdk的配置请求
         */
        @JvmStatic
        fun sevenPlayConfig(context: Context) {
            // Unlike getGameApi, this has no ready or cached check, so each call queues another
            // config request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(
                    context,
                    GameInitIntentServiceJob::class.java
                )
                intent.action = Seven_PlAY_CONFIG
                GameInitIntentServiceJob.onStart(context, intent)
            } else {
                val intent = Intent(
                    context,
                    GameInitIntentService::class.java
                )
                intent.action = Seven_PlAY_CONFIG
                GameInitIntentService.onStart(context, intent)
            }
        }

        /**
         * 刷新token
         */
        @JvmStatic
        fun refreshToken(context: Context) {
            // This is also unguarded, so every call queues one more refresh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(
                    context,
                    GameInitIntentServiceJob::class.java
                )
                intent.action = REFRESH_TOKEN
                GameInitIntentServiceJob.onStart(context, intent)
            } else {
                val intent = Intent(
                    context,
                    GameInitIntentService::class.java
                )
                intent.action = REFRESH_TOKEN
                GameInitIntentService.onStart(context, intent)
            }
        }
    }
}
