/*
 * Hosts the login flow as a stack of view holders inside a ViewHolderPanelView. The companion
 * launchers choose a mode by putting a type extra on the intent. onCreate copies that extra into
 * mType, and the is* methods and getEvent answer from it. Saved accounts, outside auth mode, lead
 * to the token login holder with an early return. Otherwise the regular login holder is shown, a
 * tap outside closes the screen, and a local login-finished receiver is registered that finishes
 * the activity. Back pops the top holder while it has a predecessor. onDestroy unregisters the
 * receiver and ends the login event.
 */
package com.example.qiwan.sdk.main.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseActivity
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ContentViewProxy
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.receiver.LogInFinishListenerReceiver
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.login.user_account_switch.TokenLoginViewHolder
import com.example.qiwan.sdk.main.login.viewholder.LoginViewHolder

class UserLoginActivity : SevenPlayBaseActivity(), ContentViewProxy, UserLoginEventProxy,
    LogInFinishListenerReceiver {

    companion object {
        const val TAG = "UserLoginActivity"

        const val auth_login = "auth_login"
        const val out_token = "out_token"
        const val switch_account = "switch_account"

        /**
         * Sets no type extra, so mType stays empty and every is* check is false. From an Activity,
         * FLAG_ACTIVITY_CLEAR_TOP clears anything above an existing instance. Other contexts need
         * FLAG_ACTIVITY_NEW_TASK to start an activity at all.
         */
        fun entry(context: Context) {
            if (context is Activity) {
                val intent = Intent(context, UserLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, UserLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        /**
         * Each of the three mode launchers sets only the type extra read in onCreate; none adds
         * launch flags.
         */
        fun athEntry(context: Context) {
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", auth_login)
            context.startActivity(intent)
        }

        fun outTokenEntry(context: Context) {
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }

        fun switchAccount(context: Context) {
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", switch_account)
            context.startActivity(intent)
        }
    }


    /**
     * Empty unless a mode launcher supplied the type extra.
     */
    private var mType = ""

    private var mRootContainer: ViewHolderPanelView? = null

    /**
     * 广播接受
     */
    private var mLogInFinishReceiver: LogInFinishReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_seven_play_login_frame)

        mType = intent.getStringExtra("type") ?: ""
        mRootContainer = findViewById(R.id.mRootContainer)
        // A non-empty list decides between the token login and regular login holders below.
        val accountList = UserInfo.getAccountList()

        // 判断是否有登陆过的账号，如果有，则展示快捷登陆页面，如果没有则展示登陆页面
        if (accountList.isNotEmpty() && mType != auth_login
        ) {
            // In this branch the early return skips the receiver registration and the outside-tap
            // handler at the end of onCreate.
            if (mRootContainer != null) {
                mRootContainer?.addViewHolder(
                    this,
                    TokenLoginViewHolder(
                        this,
                        mRootContainer as ViewGroup
                    )
                )
            }
            return
        } else {
            if (mRootContainer != null) {
                mRootContainer?.addViewHolder(
                    this, LoginViewHolder(
                        this,
                        mRootContainer as
                                ViewGroup
                    )
                )
            }
            // The mZone area acts as the outside region; tapping it closes the screen.
            findViewById<View>(R.id.mZone).setOnClickListener { finish() }
        }
        onRegisterBroadcast()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim background is applied only after the enter animation ends.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.black_06)
    }

    override fun onBackPressedSupport() {
        // If the top holder has a previous view, back removes just that holder. Otherwise the
        // default handling runs.
        val currentView = mRootContainer?.lastViewHolderContentView
        if (currentView?.mPreView != null) {
            currentView.mCurrentProxy?.removeFromParent()
            return
        }
        super.onBackPressedSupport()
    }

    /**
     * Clearing the holder stack means closing the whole screen.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun isAuthLogin(): Boolean {
        return auth_login == mType
    }

    override fun isSwitchAccount(): Boolean {
        return switch_account == mType
    }

    override fun isOutTokenEntry(): Boolean {
        return out_token == mType
    }

    /**
     * endLogin is called on every destruction, whichever mode or branch was used. Unregistering is
     * a no-op when no receiver exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        SevenPlaySDK.userEvent().endLogin()
    }

    /**
     * 注册广播
     */
    private fun onRegisterBroadcast() {
        // Unregisters any existing receiver first, so a repeat call never leaves two
        // registrations.
        if (mLogInFinishReceiver != null) {
            onUnRegisterBroadcast()
        }
        mLogInFinishReceiver = LogInFinishReceiver()
        // The listener is this activity, so a login-finished broadcast reaches onLogInFinish.
        mLogInFinishReceiver?.setListenerReceiver(this)
        LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
            .registerReceiver(mLogInFinishReceiver!!,
                LogInFinishReceiver.getIntentFilter()
            )
    }

    /**
     * 解绑广播
     */
    private fun onUnRegisterBroadcast() {
        val receiver = mLogInFinishReceiver ?: return
        // Clears the listener before unregistering so the receiver holds no reference back to a
        // destroyed activity.
        receiver.setListenerReceiver(null)
        LocalBroadcastManager.getInstance(SevenPlaySDK.getContext()).unregisterReceiver(receiver)
        mLogInFinishReceiver = null
    }

    override fun getEvent(): String {
        return mType
    }

    /**
     * Called through the local broadcast receiver once login completes.
     */
    override fun onLogInFinish() {
        finish()
    }
}
