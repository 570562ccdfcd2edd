/*
 * Runs the login screen. A radio group switches a ViewSwitcher between a mobile-login panel and an
 * account-login panel, and a row of buttons starts third-party sign-in or the fast-login dialog.
 * Each of those buttons first passes through onBeforeLogin, which checks the policy checkbox and,
 * on first launch, an agreement dialog. Provider results go through onSuccessData, and tourist
 * login goes through touristLogin; both end in onLogInUser. The policy checkbox is shared state:
 * the child panels read it through onPolicyAgree, and the register screen and fast-login dialog
 * write their own checked value back into it.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResultLauncher
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.config.ApiPath
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.uitl.otherlogin.LoginData
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.chanel.common_util.ChannelUtil
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.SevenPlayTwitterManager
import com.example.qiwan.sdk.chanel.third_log_in.TiktokManager
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.FastLoginDialog
import com.example.qiwan.sdk.main.login.LoginAlertDialog
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.util.HttpImpl
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * Acts as the click listener for every id in initListener and as the radio group's change
 * listener, so both onClick and onCheckedChanged receive only this screen's events.
 */
class LoginViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    private var mLogin: RadioGroup? = null
    private var mViewSwitcher: ViewSwitcher? = null
    /**
     * Index of the ViewSwitcher child now on screen. It starts at 0 to match the switcher's first
     * child, and showLayer compares it with the checked tab to choose how to switch.
     */
    private var showIndex: Int = 0
    private var mCheckbox: CheckBox? = null

    private var mLoginFl: FrameLayout? = null

    /**
     * Released and set to null by onUnRegisterForSignInResult whenever this holder is removed from
     * its parent.
     */
    private var mSignInResultLauncher: ActivityResultLauncher<String>? = null

    private var mMobileLogin: MobileV2LoginViewHolder? = null
    private var mAccount: AccountV2LoginViewHolder? = null

    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_login
    }

    override fun initView() {
        mLogin = mContentView?.findViewById<RadioGroup>(R.id.seven_play_login)
        mViewSwitcher = mContentView?.findViewById<ViewSwitcher>(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById<CheckBox>(R.id.checkbox)
        mLoginFl = mContentView?.findViewById<FrameLayout>(R.id.seven_play_login_fl)
        // Wires clicks and applies the channel and tourist visibility rules before the child
        // panels are built.
        initListener()
        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileV2LoginViewHolder(mContext, it).apply {
                // Returns the checkbox state. An unchecked or missing checkbox yields false and
                // shows the tip toast, so the panel can stop its own login.
                onPolicyAgree = {
                    (this@LoginViewHolder.mCheckbox?.isChecked == true).also { result ->
                        if (!result) {
                            ToastView.toastInfo(
                                this@LoginViewHolder.mContext,
                                this@LoginViewHolder.mContext.getString(R.string.tip)
                            )
                        }
                    }
                }
            }
            // Attaches the mobile panel with this holder as its parent.
            mMobileLogin?.addToParent(this@LoginViewHolder)
        }
        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountV2LoginViewHolder(mContext, it).apply {
                addToParent(this@LoginViewHolder)
                onPolicyAgree = {
                    (this@LoginViewHolder.mCheckbox?.isChecked == true).also { result ->
                        if (!result) {
                            ToastView.toastInfo(
                                this@LoginViewHolder.mContext,
                                this@LoginViewHolder.mContext.getString(R.string.tip)
                            )
                        }
                    }
                }
                // Register and forget screens open as holders stacked over this content rather
                // than as panels inside the switcher.
                registerAction = {
                    this@LoginViewHolder.onRegister()
                }
                forgetAction = {
                    this@LoginViewHolder.onForget()
                }
            }
        }
        // Syncs the switcher with whichever tab starts checked. This runs before the change
        // listener is attached, so the initial sync does not trigger the clear calls in
        // onCheckedChanged.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    private fun onForget() {
        // Built on mParentView but attached over mContentView, so it covers the login screen.
        ForgetPassWordV2ViewHolder(mContext, mParentView).addToParent(mContentView)
    }

    private fun onRegister() {
        // Hands the register screen the current checkbox value, or false if there is no checkbox;
        // the callback copies the register screen's choice back.
        RegisterAccountV2ViewHolder(mContext, mParentView).onDealInit(mCheckbox?.isChecked ?: false) {
            mCheckbox?.isChecked = it
        }.addToParent(mContentView)
    }

    /**
     * Any tab change switches the panel and clears both forms, so text typed in one tab is gone
     * when the user returns to it.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    /**
     * Position is the index of the first checked RadioButton among all of the group's children.
     * Non-radio children still count toward the index, so the switcher's child order must follow
     * the group's. If nothing is checked, the position is 0.
     */
    private fun showLayer() {
        val login = mLogin ?: return
        var showPos = 0
        if (login.childCount > 0) {
            for (index in 0 until login.childCount) {
                val childAt = login.getChildAt(index)
                if (childAt is RadioButton && childAt.isChecked) {
                    showPos = index
                    break
                }
            }
        }
        // Switching from tab 0 to 1 gives 1 - 0 = 1 and calls showNext; going back gives -1 and
        // calls showPrevious, so the switcher animates in the matching direction. Any larger jump
        // sets displayedChild directly.
        if (showPos - showIndex == 1) {
            mViewSwitcher?.showNext()
        } else if (showPos - showIndex == -1) {
            mViewSwitcher?.showPrevious()
        } else if (showPos - showIndex != 0) {
            mViewSwitcher?.displayedChild = showPos
        }
        showIndex = showPos
    }

    private fun initListener() {
        // Falls back to false when there is no game background config, which hides the other-login
        // entry.
        val tourist2 = SevenPlaySDK.getConfigurator().getGameBackground()?.isTourist_2() ?: false
        val listen = intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip, R.id.tv_server,
            R.id.tv_policy,
            R.id.seven_play_google,
            R.id.seven_play_facebook,
            R.id.seven_play_twitter,
            R.id.seven_play_line,
            R.id.seven_play_tiktok
        )

        // Every listed view gets this click listener even if a rule below hides it. The two hiding
        // rules are independent, and a view matched by either rule ends up GONE.
        for (id in listen) {
            val view = mContentView?.findViewById<View>(id)
            view?.setOnClickListener(this)
            // Google 渠道下隐藏 Facebook、Twitter、Line 登录
            if (HttpImpl.getInstance().isGoogleChanel() && googleChannelHiddenIds().contains(id)) {
                view?.visibility = View.GONE
            }
            // Without the tourist_2 flag, the entry to the fast-login dialog, and with it the
            // tourist login, is hidden.
            if (!tourist2 && touristHiddenIds().contains(id)) {
                view?.visibility = View.GONE
            }

        }
    }

    /**
     * Both id lists are built fresh on each call, and initListener calls them once per id.
     */
    private fun touristHiddenIds(): ArrayList<Int> = arrayListOf(
        R.id.tv_other_login,
    )

    private fun googleChannelHiddenIds(): ArrayList<Int> = arrayListOf(
        R.id.seven_play_facebook, R.id.seven_play_twitter, R.id.seven_play_line
    )

    /**
     * Makes the screen fill its parent, centered.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Third-party buttons are gated by onBeforeLogin. Other-login passes true to skip the checkbox
     * check, because the fast-login dialog receives the checkbox state itself. The policy and
     * service links are debounced so that a fast double tap does not open two web holders.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_tiktok -> {
                onBeforeLogin {
                    enterTiktok()
                }
            }
            R.id.tv_other_login -> {
                onBeforeLogin(true) {
                    showFastLoginDialog()
                }
            }
            R.id.seven_play_google -> {
                onBeforeLogin {
                    onSignByGoogle(v.id)
                }
            }
            R.id.seven_play_facebook -> {
                onBeforeLogin {
                    onFacebookLogIn()
                }
            }
            R.id.seven_play_twitter -> {
                onBeforeLogin {
                    onTwitterLogIn()
                }
            }
            R.id.seven_play_line -> {
                onBeforeLogin {
                    onLineLogIn()
                }
            }
            R.id.btn_tip, R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
        }
    }

    private fun onTwitterLogIn() {
        // Requires mContext to be an Activity; the cast throws otherwise. The same holds for the
        // TikTok login and for onLogInUser.
        SevenPlayTwitterManager.getInstance()
            .logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(loginData: LoginData) {
                    onSuccessData(loginData)
                }
            })
    }

    private fun enterTiktok() {
        TiktokManager.getInstance()
            .logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
                override fun onAccessToken(loginData: LoginData) {
                    onSuccessData(loginData)
                }
            })
    }

    private fun onPolicy() {
        // Shows the policy page in a web holder titled with the app name, over this screen.
        SevenPlayV2WebViewViewHolder(mContext, mParentView).setWebUrl(ApiPath.policyIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    private fun onServer() {
        SevenPlayV2WebViewViewHolder(mContext, mParentView).setWebUrl(ApiPath.serviceIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    private fun onLineLogIn() {
        // The LINE, Google and Facebook managers take the plain context. Each passes its LoginData
        // to onSuccessData.
        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Both removal paths release the sign-in launcher, so it stays registered no longer than this
     * holder is attached.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    private fun onUnRegisterForSignInResult() {
        mSignInResultLauncher?.unregister()
        mSignInResultLauncher = null
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().resultRegister(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSignByGoogle(id: Int) {
        // An unchecked checkbox shows a long Toast and stops Google sign-in. A missing checkbox
        // lets it proceed.
        if (mCheckbox != null && !mCheckbox!!.isChecked) {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG)
                .show()
            return
        }
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Posts the provider identity to /loginthird with the channel (empty if null), openid, login
     * type and nickname, showing a loader on mContext. A server error shows the server's message,
     * and a transport failure shows the network-exception text; both use the SDK context.
     */
    private fun onSuccessData(
        loginData: LoginData
    ) =
        RestClient.builder(DataConvert<LogInUser>(LogInUser::class.java))
            .url("/loginthird")
            .params("inv", ChannelUtil.getChannel(mContext) ?: "")
            .params("openid_login_type", loginData.mOpenID)
            .params("login_type", loginData.mType)
            .params("nickname", loginData.mNickName)
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser?) {
                    // The provider type is stamped on the user before it is saved. A null response
                    // is still passed on to onLogInUser.
                    response?.mLogInType = loginData.mType
                    onLogInUser(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(SevenPlaySDK.getContext(), msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        SevenPlaySDK.getContext(),
                        SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .build().post()

    /**
     * Steps run in order: the checkbox gate, which ignoredCheckbox skips, then the first-launch
     * agreement. On first launch the callback runs only if the dialog is dismissed with isAgree
     * set. Agreeing records firstLaunched(false), so later logins skip the dialog; dismissing
     * without agreeing does nothing, and the dialog returns next time.
     */
    private fun onBeforeLogin(ignoredCheckbox: Boolean = false, callback: (() -> Unit)?) {
        if (mCheckbox != null && !mCheckbox!!.isChecked && !ignoredCheckbox) {
            ToastView.toastInfo(
                SevenPlaySDK.getContext(),
                SevenPlaySDK.getContext().getResources().getString(R.string.tip)
            )
            return
        }
        if (SevenPlaySDK.getConfigurator().isFirstLaunched()) {
            val dialog = LoginAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(
                    object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (dialog.isAgree) {
                                SevenPlaySDK.getConfigurator()
                                    .firstLaunched(false)
                                if (callback != null) {
                                    callback.invoke()
                                }
                            }
                        }
                    }
                )
                .hasBlurBg(true)
                .asCustom(dialog)
                .show()
        } else if (callback != null) {
            callback.invoke()
        }
    }

    /**
     * 快速登录
     */
    private fun showFastLoginDialog() {
        val fastLoginDialog = FastLoginDialog(mContext)
        // Seeds the dialog with the screen's checkbox state, false when there is no checkbox.
        fastLoginDialog.isCheckBoxChecked = if (mCheckbox != null) mCheckbox!!.isChecked else false
        XPopup.Builder(mContext)
            .setPopupCallback(object : SimpleCallback() {
                // On dismiss, the dialog's checkbox value is copied back first. Quick login then
                // starts touristLogin, and account login checks the account tab, which switches
                // and clears the panels through onCheckedChanged. The two flags are checked
                // independently.
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    if (mCheckbox != null) {
                        mCheckbox!!.isChecked = fastLoginDialog.isCheckBoxChecked
                    }
                    if (fastLoginDialog.isQuicklyLogin) {
                        touristLogin()
                    }
                    if (fastLoginDialog.isAccountLogin) {
                        mLogin?.check(R.id.seven_play_account_login_btn)
                    }
                }
            })
            .shadowBgColor(Color.TRANSPARENT)
            .asCustom(fastLoginDialog)
            .show()
    }


    /**
     * Sends only the channel to /tourist. Unlike onSuccessData, it does not set mLogInType on the
     * response.
     */
    private fun touristLogin() {
        RestClient.builder(DataConvert<LogInUser>(LogInUser::class.java))
            .url("/tourist")
            .params("inv", ChannelUtil.getChannel(mContext) ?: "")
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser?) {
                    onLogInUser(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(SevenPlaySDK.getContext(), msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        SevenPlaySDK.getContext(),
                        SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .build()
            .post()
    }

    /**
     * Shared finish step for every login route. It broadcasts completion, saves the user, toasts,
     * hides the login frame, reports the user as Gson JSON to the SDK's user-event callback, and
     * finally finishes the host Activity.
     */
    fun onLogInUser(response: LogInUser?) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
        // 创建Intent，指定目标BroadcastReceiver类
        val intent = Intent(SevenPlaySDK.getContext(), LogInFinishReceiver::class.java)
        // LocalBroadcastManager delivers to receivers registered for this action string, so it
        // must match the receiver's filter.
        intent.action = "LogInFinishReceiver"
        // 在Intent中添加额外的数据
        intent.putExtra("LogInFinish", true)
        // 发送本地广播
        localBroadcastManager.sendBroadcast(intent)
        // Saves even a null response, because no null check comes before this call.
        UserInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.str_login_success_hint))
        // Hides the login frame before the Activity is finished.
        mLoginFl?.visibility = View.GONE
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun logInByBoxLogin(id: Int) {
    }
}
