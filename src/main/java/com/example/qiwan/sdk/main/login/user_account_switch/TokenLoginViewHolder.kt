/*
 * Shows the accounts saved on the device and signs back in with the chosen account's stored token.
 * initView loads the accounts into mLs, newest login first, and the username field opens a
 * dropdown popup whose HistoryAccountViewHolder reads that same list, so picking or deleting a row
 * there changes selectedItemPosition and mLs here. The login button goes through the optional
 * agreement dialog and then posts uid and token to /token. On success the user is broadcast, saved
 * and reported before the activity finishes, and mLs is written back to UserInfo on deletion, on
 * success and when this holder leaves its parent.
 */
package com.example.qiwan.sdk.main.login.user_account_switch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.uitl.goneAlphaAnimation
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.LoginAlertDialog
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.login.viewholder.LoginViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

internal class TokenLoginViewHolder constructor(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.main_seven_play_token_view_holder
    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    /**
     * Account list in display order; every index used by this class and by the popup refers to
     * this list, so both share one view of deletions.
     */
    private var mLs: MutableList<LogInUser> = mutableListOf()

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Takes the parent's full size and centres its content.
        return super.layoutParams().also { it.gravity = Gravity.CENTER; it.height = ViewGroup.LayoutParams.MATCH_PARENT;it.width = ViewGroup.LayoutParams.MATCH_PARENT }
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        intArrayOf(R.id.btn_login, R.id.rl_other_login, R.id.tv_username).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // Loaded once when the view is built; later changes come only from popup deletions.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            // The most recent login is preselected; with an empty list nothing is shown and the
            // login button does nothing because of the range check below.
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    /**
     * Index into mLs; it may point past the end once the list is emptied, which is why onClick
     * checks the range before reading.
     */
    private var selectedItemPosition = 0

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> showProtocol {
                // Guards against an empty list or a stale index after deletions.
                if (this.selectedItemPosition in 0 until mLs.size) {
                    val user = mLs[this.selectedItemPosition];
                    val token = user.token
                    // A missing userid becomes "" both for the comparison and for the request.
                    val userid = user.userid ?: ""
                    // Choosing the account that is already logged in skips the request and just
                    // closes the activity.
                    if (UserInfo.userid != userid) {
                        onLogIn(token, userid)
                    } else {
                        (mContext as Activity).finish()
                    }
                }
            }
            // Debounced so quick repeated taps do not stack several login screens.
            R.id.rl_other_login -> if (DebouncingUtils.isValid(v)) intoLogin()
            R.id.tv_username -> onShowPop()
        }
    }


    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val view = LayoutInflater.from(mContext).inflate(R.layout.main_seven_play_history_account_view_pop, null)
        val contentP = view.findViewById<ViewHolderPanelView>(R.id.mContentP)
        val holder = object : HistoryAccountViewHolder(mContext, contentP) {
            override fun onAccountList(): List<LogInUser> = mLs
        }
        // The popup matches the width of the account row; this is 0 if that view is absent.
        holder.mViewWidth = mUserList?.width ?: 0
        holder.mViewHeight = SizeUtils.dp2px(160f)
        contentP.addViewHolder(this, holder)
        val window = PopupWindow(view, holder.mViewWidth, holder.mViewHeight).apply {
            // Receives the tapped row's index, which lines up with mLs because the holder reads
            // that list.
            holder.onAction = {
                selectedItemPosition = it
                username?.text = mLs[selectedItemPosition].user
                this.dismiss()
            }
            holder.onItemDeleteAction = { position ->
                position.let {
                    mLs.remove(mLs[it])
                    // Saved at once: closing the screen finishes the activity without removing
                    // this bottom layer, so the saves below would miss the deletion.
                    UserInfo.setAccounts(mLs)
                    // Deleting the selected row falls back to the first account. Deleting a row
                    // above it shifts the index down: with selection 2, deleting 0 gives 1, so the
                    // same account stays selected.
                    if (it == selectedItemPosition) {
                        selectedItemPosition = 0
                        if (mLs.isNotEmpty()) {
                            username?.text = mLs[selectedItemPosition].user
                        }
                    } else if (it < selectedItemPosition) {
                        // keep pointing at the same account after the list shifted
                        selectedItemPosition--
                    }
                    // Once the last account is gone there is nothing to pick, so the popup closes
                    // and the full login screen takes over.
                    if (mLs.isEmpty()) {
                        this.dismiss()
                        intoLogin()
                    }
                }
            }
            setOnDismissListener {
                mDropIcon?.isSelected = false
            }
            isOutsideTouchable = true
            isTouchable = true
            // A transparent background keeps the rounded layout visible while outside touches can
            // still dismiss the window.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = android.R.style.Animation_Toast
        }
        // Anchored below the account row, 10 px lower.
        window.showAsDropDown(mUserList, 0, 10)
    }
    

    /**
     * 显示用户协议
     */
    private fun showProtocol(mCallBack: (() -> Unit)?) {
        val apiEntity = SevenPlaySDK.configurator.gameApiUrl
        // The agreement dialog appears only when a protocol text is configured and this is the
        // first launch. Agreeing clears the first-launch flag so later logins skip it; dismissing
        // without agreeing never runs the callback.
        if (apiEntity?.protocol != null && apiEntity.protocol!!.isNotEmpty() && SevenPlaySDK.configurator.isFirstLaunched) {
            val view = LoginAlertDialog(mContext)
            XPopup.Builder(mContext).hasStatusBar(false).hasNavigationBar(false).setPopupCallback(object : SimpleCallback(){
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    if (view.isAgree) {
                        SevenPlaySDK.configurator.firstLaunched(false)
                        mCallBack?.invoke()
                    }
                }
            })
                .shadowBgColor(Color.TRANSPARENT)
                .asCustom(view)
                .show()
        } else {
            mCallBack?.invoke()
        }
    }


    private fun onLogIn(token: String, uid: String) {
        // POSTs uid and token to /token with a progress loader on mContext; server errors toast
        // their message and network failures toast a fixed string.
        RestClient.builder(DataConvert<LogInUser>(LogInUser::class.java))
            .url("/token")
            .params("uid", uid)
            .params("token", token)
            .loader(mContext)
            .success { onLogInUser(it) }
            .error { _, msg -> ToastView.toastInfo(SevenPlaySDK.context, msg) }
            .failure { ToastView.toastInfo(SevenPlaySDK.context, SevenPlaySDK.context.getString(R.string.str_network_connection_exception)) }
            .build().post()
    }


    private fun onLogInUser(response: LogInUser) {
        // Tells the login-finish receiver that login completed before the user is stored and the
        // caller is notified.
        LocalBroadcastManager.getInstance(SevenPlaySDK.context)
            .sendBroadcast(Intent(SevenPlaySDK.context, LogInFinishReceiver::class.java).apply {
                action = "LogInFinishReceiver"
                putExtra("LogInFinish", true)
            })
        UserInfo.saveLogInUser(response)
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        // Persists the current list, including any deletions, before the activity closes.
        UserInfo.setAccounts(mLs)
        (mContext as Activity).finish()
    }

    /**
     * Sorts ascending by lastLogInTime and then reverses to get newest first; times 5, 9, 3 become
     * 3, 5, 9 and then 9, 5, 3.
     */
    private fun onAccountList(): List<LogInUser> {
        val standardAccounts = UserInfo.getAccountList()
        if (standardAccounts.size > 1) {
            standardAccounts.sortBy { it.lastLogInTime }
        }
        return standardAccounts.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.let {
            it.remove(it.getItem(position))
        }
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    private var mAdapter: ArrayAdapter<LogInUser>? = null
    private fun intoLogin() {
        // Pushes the full login screen onto the same parent above the current content view.
        LoginViewHolder(mContext, mParentView).addToParent(mContentView)
    }


    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        // Fades the previous screen out while this one becomes visible at once.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Saves the list whenever this holder is removed, so popup deletions persist even without
        // a login.
        UserInfo.setAccounts(mLs)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        UserInfo.setAccounts(mLs)
    }
}
