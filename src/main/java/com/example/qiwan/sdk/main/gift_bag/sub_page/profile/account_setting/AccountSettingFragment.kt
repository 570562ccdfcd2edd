/*
 * Reuses the password page's flow. It overrides the title, the form setup and the submit step, and
 * adds its own account check before the shared new-password check.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_setting

import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.PasswordSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.viewholder.PasswordSettingViewHolder

/**
 * Gives the account a name and a password (`/accountSetting`): the password page with an account
 * input and without the current-password row.
 */
class AccountSettingFragment : PasswordSettingFragment() {

    companion object {
        /**
         * The title comes from the caller, such as the profile row's name; a null name gives an
         * empty title.
         */
        fun newInstance(name: String?) = AccountSettingFragment().apply {
            arguments = bundleOf("mTitle" to name)
        }
    }

    private var mAccountInput: EditText? = null

    override fun navTitle() = arguments?.getString("mTitle") ?: ""

    override fun onSetUpForm(view: View, holder: PasswordSettingViewHolder) {
        // Replaces the parent setup, which would fill in the saved account name, and runs before
        // the form is added to the panel.
        holder.setOnResetPw(false)
        mAccountInput = view.findViewById<EditText>(R.id.mAccountInput).apply { visibility = View.VISIBLE }
    }

    override fun onSubmit() {
        val account = mAccountInput?.text?.toString()?.trim() ?: ""
        if (account.isEmpty()) {
            ToastView.toastInfo(_mActivity, getString(R.string.center_empty_input))
            return
        }
        // Checked only after the account, so only one toast shows at a time.
        val pass = checkedNewPw() ?: return
        post("/accountSetting", mapOf("user" to account, "pass" to pass)) {
            // The saved account takes the new name, which the login screens show.
            UserInfo.getLogInUser()?.let { it.user = account; UserInfo.saveLogInUser(it) }
        }
    }
}
