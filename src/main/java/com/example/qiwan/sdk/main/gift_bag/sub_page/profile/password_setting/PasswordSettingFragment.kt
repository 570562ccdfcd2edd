/*
 * Builds a form view holder inside a panel, lets a subclass adjust it through onSetUpForm, and
 * wires the debounced submit button to onSubmit. Subclasses reuse checkedNewPw for the shared
 * new-password rule and post for the request. The request shows a loader and closes the page once
 * the server accepts.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.viewholder.PasswordSettingViewHolder

/**
 * Changes the password: the current one, the new one and its confirmation go to `/password`.
 * AccountSettingFragment reuses the page for setting an account name and password.
 */
open class PasswordSettingFragment : SevenPlayBaseFragment() {

    companion object {
        fun newInstance() = PasswordSettingFragment()
    }

    /**
     * Set in onInitView and null before that, so the getters below fall back to empty strings.
     */
    protected var mHolder: PasswordSettingViewHolder? = null

    override fun getLayoutId() = R.layout.main_password_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = navTitle()
            setOnClickListener { pop() }
        }
        val panel = view.findViewById<ViewHolderPanelView>(R.id.mFormPanel)
        val holder = PasswordSettingViewHolder(_mActivity, panel)
        // Options are set before the holder is added to the panel, and mHolder is set just before
        // the submit button is wired, so submit always finds the form.
        onSetUpForm(view, holder)
        panel.addViewHolder(null, holder)
        mHolder = holder
        view.findViewById<View>(R.id.mSubmit).setOnClickListener {
            if (DebouncingUtils.isValid(it)) onSubmit()
        }
    }

    protected open fun navTitle(): String = getString(R.string.center_password_setting)

    /** Called before the form is shown, while its options can still be set. */
    protected open fun onSetUpForm(view: View, holder: PasswordSettingViewHolder) {
        // Shows the saved account name, or an empty one when no user is saved.
        holder.setOnAccountTxt(UserInfo.getLogInUser()?.user ?: "")
    }

    protected open fun onSubmit() {
        val newPw = checkedNewPw() ?: return
        // A missing current password is sent as an empty string and is not checked here.
        post("/password", mapOf("pass" to (mHolder?.getPrimaryPw() ?: ""), "newpass" to newPw))
    }

    /** The new password, or null (with a toast) when it is empty or differs from the confirmation. */
    protected fun checkedNewPw(): String? {
        val newPw = mHolder?.getNewPw() ?: ""
        // Emptiness is checked before equality, so an empty new password with an empty
        // confirmation gets the empty-input toast.
        val msg = when {
            newPw.isEmpty() -> R.string.center_empty_input
            newPw != mHolder?.getConfirmPw() -> R.string.str_password_unequal_hint
            else -> return newPw
        }
        ToastView.toastInfo(_mActivity, getString(msg))
        return null
    }

    /** Sends the form; on success [onSaved] runs and the page closes. */
    protected fun post(url: String, params: Map<String, String>, onSaved: () -> Unit = {}) {
        RestClient.builder(DataConvert())
            .url(url)
            .params(params)
            .loader(_mActivity)
            .successJsonRaw {
                // onSaved runs before the toast and pop, so a subclass's local update happens only
                // on success.
                onSaved()
                ToastView.toastInfo(_mActivity, getString(R.string.center_submit_success))
                // Only success closes the page; error and failure leave the form open with its
                // input for another try.
                pop()
            }
            .error { _, msg -> ToastView.toastInfo(_mActivity, msg) }
            .failure { ToastView.toastInfo(_mActivity, getString(R.string.str_not_network)) }
            .build()
            .post()
    }
}
