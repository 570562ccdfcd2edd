/*
 * Shows the account-and-password login form, gets its views from the inflated layout in initView
 * and routes taps through onClick. Edits in either field re-run check(), which marks the login
 * button selected only when both fields have text. A login tap first consults onPolicyAgree, then
 * posts the credentials to /login. On success onLogInUser sends a local broadcast, saves the user,
 * reports it to the SDK and finishes the host, so mContext must be an Activity. Register and
 * forgot-password taps only call the lambdas the owner assigned.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.UserLoginEventProxy
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.lxj.xpopup.XPopup

class AccountV2LoginViewHolder constructor(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener {


    private var btnLogin: TextView? = null
    private var loginAccount: EditTextWithDeleteV2? = null
    private var loginPass: EditTextWithDeleteV2? = null

    var registerAction: (() -> Unit)? = null
    var forgetAction: (() -> Unit)? = null
    var onPolicyAgree: (() -> Boolean)? = null

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.seven_play_pass)
        loginAccount = mContentView?.findViewById(R.id.seven_play_account)
        // The first saved account is prefilled only when the host context is a UserLoginEventProxy
        // reporting isAuthLogin(). Otherwise, or with no saved accounts, the field stays as
        // inflated.
        if (mContext is UserLoginEventProxy) {
            if (mContext.isAuthLogin()) {
                val accountList = UserInfo.getAccountList()
                if (accountList.isNotEmpty()) {
                    loginAccount?.setText(accountList[0].user ?: "")
                }
            }
        }
        // Both listeners run the same two-field check, so clearing either field deselects the
        // button.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        mContentView?.run {
            for (id in intArrayOf(
                R.id.contact_sever,
                R.id.ll_forget,
                R.id.ll_register,
                R.id.btn_login
            )) {
                // The lookup is null-safe, so an id absent from the layout simply gets no
                // listener.
                findViewById<View>(id)?.setOnClickListener(this@AccountV2LoginViewHolder)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.main_account_v2_login_view_holder

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    /**
     * Keeps the base params and overrides only gravity and width, so the form is centered and
     * spans the parent horizontally.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils.isValid drops repeated taps on this view within its debounce
                // window, so rapid taps open one popup.
                if (DebouncingUtils.isValid(v))
                    showContactSever()
            }

            R.id.ll_forget -> {
                this.forgetAction?.invoke()
            }
            R.id.ll_register -> {
                this.registerAction?.invoke()
            }
            R.id.btn_login -> {
                // The button stays clickable when deselected, so this check is what blocks a
                // request with an empty account or password.
                if (check()) {
                    onLogin()
                }
            }
        }
    }

    private fun showContactSever() {
        XPopup.Builder(mContext)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(ContactSeverPop(mContext))
            .show()
    }

    private fun check(): Boolean {
        return !loginPass?.getTextString().isNullOrEmpty() && !loginAccount?.getTextString().isNullOrEmpty()
    }

    private fun onLogin() {
        // A null onPolicyAgree lets login go ahead, while a callback returning false stops it
        // before any request is built.
        onPolicyAgree?.let {
            if (!it.invoke()) {
                return
            }
        }
        RestClient.builder(DataConvert(LogInUser::class.java, false))
            .url("/login")
            .params("user", loginAccount?.getTextString() ?: "")
            .params("pass", loginPass?.getTextString() ?: "")
            .loader(mContext)
            .success(ISuccess { logInUser ->
                this@AccountV2LoginViewHolder.onLogInUser(logInUser)
            })
            .error(IError { _, msg ->
                ToastView.toastInfo(mContext, msg)
            })
            .failure(IFailure {
                ToastView.toastInfo(
                    mContext,
                    SevenPlaySDK.getContext()
                        .getString(R.string.str_network_intgerruption_and_check__hint)
                )
            })
            .build()
            .post()
    }

    /**
     * Runs four steps in order: broadcast, save locally, pass the user as JSON to the SDK event
     * callback, finish the host. The cast throws ClassCastException if mContext is not an
     * Activity.
     */
    private fun onLogInUser(response: LogInUser) {
        LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
            .sendBroadcast(Intent(SevenPlaySDK.getContext(), LogInFinishReceiver::class.java).apply {
                // LocalBroadcastManager delivers by matching registered IntentFilters, so
                // receivers must register for this exact action string to see the finish flag.
                action = "LogInFinishReceiver"
                putExtra("LogInFinish", true)
            })

        //保存账号
        UserInfo.saveLogInUser(response)
        //通知SDK 用户已经登录成功
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()

    }

}
