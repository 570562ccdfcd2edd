/*
 * Builds a registration screen inside a parent ViewGroup. initView binds three text fields and an
 * agreement checkbox, and sends five clickable views to onClick. A register tap checks the
 * checkbox, a non-empty account and password, and a matching confirmation, then posts the fields
 * plus the channel to "/register". On success, onLogInUser sends a local broadcast, stores the
 * returned user, passes it as JSON to the SDK user event callback and calls removeAllFromParent.
 * The state given to onDealInit reaches the checkbox only if it is set before initView runs, and
 * leaving the screen hands the current checkbox state back through the stored callback.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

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
import com.example.qiwan.sdk.base.uitl.goneAlphaAnimation
import com.example.qiwan.sdk.base.uitl.visibleFromLeftAnimation
import com.example.qiwan.sdk.base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.chanel.common_util.ChannelUtil
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver

/**
 *注册界面 新版本
 */
class RegisterAccountV2ViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener {

    private var mAccountTv: EditTextWithDeleteV2? = null
    private var mPassTv: EditTextWithDeleteV2? = null
    private var mConfirmPassTv: EditTextWithDeleteV2? = null
    private var mCheckbox: CheckBox? = null
    /**
     * Initial agreement state, copied into the checkbox by initView and reported by
     * removeFromParent when the checkbox was never bound.
     */
    private var isCheckBoxChecked: Boolean = false
    /**
     * Called from removeFromParent with the agreement state at the moment the screen is left.
     */
    private var onDealChange: ((Boolean) -> Unit)? = null

    /**
     * Returns this so it can be chained right after construction.
     */
    fun onDealInit(isCheckBoxChecked: Boolean, onDealChange: ((Boolean) -> Unit)?): RegisterAccountV2ViewHolder {
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.seven_play_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.seven_play_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mCheckbox?.isChecked = isCheckBoxChecked

        // An id missing from the layout is skipped by the safe call and gets no listener.
        intArrayOf(R.id.seven_play_page_back, R.id.seven_play_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy)
            .forEach { id ->
                mContentView?.findViewById<View?>(id)?.setOnClickListener(this)
            }
    }

    override fun getLayoutId() = R.layout.main_register_account_v2_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also { layoutParams ->
            layoutParams.gravity = Gravity.CENTER
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_page_back -> removeFromParent()
            R.id.seven_play_login -> onRegister()
            // DebouncingUtils.isValid rejects quick repeat clicks on the same view, so one tap
            // opens only one web page; the back and register buttons are not debounced.
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) onPolicy()
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) onServer()
            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) onPolicy()
        }
    }

    private fun onRegister() {
        val accountStr = mAccountTv?.textString ?: ""
        val passStr = mPassTv?.textString ?: ""
        val confirmPassStr = mConfirmPassTv?.textString ?: ""

        // Comparing with false means a null checkbox does not block registration; only an
        // unchecked one shows the tip and stops.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
            return
        }

        // Only account and password must be non-empty; for example, password "abc" with an empty
        // confirmation reaches the equality check and shows the mismatch hint.
        if (accountStr.isNotEmpty() && passStr.isNotEmpty()) {
            if (confirmPassStr != passStr) {
                ToastView.toastInfo(mContext, SevenPlaySDK.getContext().getString(R.string.str_password_unequal_hint))
                return
            }

            // A null channel is sent as an empty "inv" value.
            val channel = ChannelUtil.getChannel(mContext) ?: ""
            RestClient.builder(DataConvert<LogInUser>(LogInUser::class.java))
                .url("/register")
                .params("user", accountStr)
                .params("pass", passStr)
                .params("verify", confirmPassStr)
                .params("inv", channel)
                .success(object : ISuccess<LogInUser> {
                    override fun onSuccess(response: LogInUser) {
                        onLogInUser(response)
                    }
                })
                .error(object : IError {
                    // The server's message is shown as is, and the error code is not used.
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

        } else {
            ToastView.toastInfo(mContext, SevenPlaySDK.getContext().getString(R.string.str_name_or_password_not_null_hint))
        }
    }

    private fun onPolicy() {
        // Both btn_tip and tv_policy lead here; the web page holder is added to the same parent on
        // top of this content view.
        SevenPlayV2WebViewViewHolder(mContext, mParentView)
            .setWebUrl(ApiPath.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        SevenPlayV2WebViewViewHolder(mContext, mParentView)
            .setWebUrl(ApiPath.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onLogInUser(response: LogInUser) {
        val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
        // The intent names the receiver class and sets the action "LogInFinishReceiver";
        // LocalBroadcastManager delivers to receivers whose registered filter matches that action.
        val intent = Intent(SevenPlaySDK.getContext(), LogInFinishReceiver::class.java)
        intent.action = "LogInFinishReceiver"
        intent.putExtra("LogInFinish", true)
        localBroadcastManager.sendBroadcast(intent)

        // The broadcast above is sent before the user is saved here.
        UserInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, SevenPlaySDK.getContext().getString(R.string.str_register_success))
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }


    /**
     * Fades out the previous content while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Reports the live checkbox state, or falls back to the value from onDealInit when the
        // checkbox is null.
        onDealChange?.invoke(mCheckbox?.isChecked ?: isCheckBoxChecked)
    }

}
