/*
 * Holds the Application and gives the game one entry object. init must run first: it stores the
 * Application that getContext returns, then prepares utilcode, MMKV, the Configurator, AppMonitor
 * and the crash hook, in that order. The delegate accessors only return singletons. Role reports
 * are built as a chain on RoleReport and posted with submitting.
 */
package com.example.qiwan.sdk.main.entry

import android.app.Activity
import android.app.Application
import android.util.Log
import com.blankj.utilcode.util.Utils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.config.Configurator
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.main.app_monitor.AppMonitor
import com.example.qiwan.sdk.main.login.UserLoginDelegate
import com.example.qiwan.sdk.main.paying.PayingDelegate
import com.example.qiwan.sdk.main.update.UpdateDelegate
import com.example.qiwan.sdk.main.util.SevenPlayUtil
import com.tencent.mmkv.MMKV

/**
 * The SDK's entry: [init] runs on the Application, the rest is what the game and the SDK's own
 * screens reach through it. Both call forms are offered: `getContext()` / `context` and
 * `getConfigurator()` / `configurator`.
 */
object SevenPlaySDK {

    /**
     * lateinit: reading context or getContext before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mApp: Application
    private var mCrashRecorderInstalled = false

    @JvmStatic
    val context: Application
        /**
         * The JVM name differs so this getter does not clash with the getContext function below,
         * which has the same Java signature.
         */
        @JvmName("contextValue") get() = mApp

    @JvmStatic
    val configurator: Configurator
        @JvmName("configuratorValue") get() = Configurator.getInstance()

    @JvmStatic
    fun getContext(): Application = mApp

    @JvmStatic
    fun getConfigurator(): Configurator = Configurator.getInstance()

    /**
     * Stores the Application, starts the utilcode helpers, opens the key-value store, makes the
     * Configurator ready with the settings of `seven_play_sdk_config.xml`, starts the lifecycle
     * hooks and records crashes.
     */
    @JvmStatic
    fun init(app: Application) {
        mApp = app
        // ActivityUtils.getTopActivity (floating ball, update prompt) needs the utilcode lifecycle
        // tracker, which its manifest provider would start; that manifest is not merged here.
        Utils.init(app)
        MMKV.initialize(app)
        Configurator.getInstance()
            .withGameKey(app.getString(R.string.seven_play_game_key))
            .withApiHost(app.getString(R.string.seven_play_server_url))
            .configure()
        AppMonitor.get().initialize()
        recordCrashes()
    }

    /**
     * Saves the text of an uncaught exception (sent later by `historyClash`), then hands the crash
     * on to the previous default handler.
     */
    private fun recordCrashes() {
        // init may run more than once; without the flag, each run would wrap the previous hook
        // again and save every crash twice.
        if (mCrashRecorderInstalled) return
        mCrashRecorderInstalled = true
        // The earlier handler is captured before it is replaced, so the crash is passed on after
        // saving; when there was none, only the save happens.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            SevenPlayUtil.saveClash(Log.getStackTraceString(e))
            previous?.uncaughtException(thread, e)
        }
    }

    @JvmStatic
    fun userEvent(): UserLoginDelegate = UserLoginDelegate.getInstance()

    @JvmStatic
    fun onPaying(): PayingDelegate = PayingDelegate.getInstance()

    @JvmStatic
    fun updateEvent(): UpdateDelegate = UpdateDelegate.getInstance()

    @JvmStatic
    fun onGameRole(): GameRole = GameRole

    /** Role reports of the game. */
    object GameRole {
        fun onUpLoadRole(): RoleReport = RoleReport()
    }

    /**
     * One role report, filled as a Java chain. state: "1" role created, "2" role login,
     * "3" level up.
     */
    class RoleReport internal constructor() {
        /**
         * Insertion order is kept, and calling a setter twice keeps only the last value for that
         * key.
         */
        private val mParams = LinkedHashMap<String, String>()

        fun setLevel(level: String): RoleReport = put("level", level)
        fun setGid(gid: String): RoleReport = put("gid", gid)
        fun setName(name: String): RoleReport = put("name", name)
        fun setServer(server: String): RoleReport = put("server", server)
        fun setArea(area: String): RoleReport = put("area", area)
        fun setState(state: String): RoleReport = put("state", state)

        /**
         * apply returns this report, which is what lets the setters chain.
         */
        private fun put(key: String, value: String): RoleReport = apply { mParams[key] = value }

        /** Posts the report to `/role`; the game needs nothing from the reply. */
        @Suppress("UNUSED_PARAMETER")
        fun submitting(activity: Activity) {
            // Sends only the keys that were set; keys never set are absent from the post.
            RestClient.builder(DataConvert<String>())
                .url("/role")
                .params(mParams)
                .successJsonRaw { }
                .build().post()
        }
    }
}
