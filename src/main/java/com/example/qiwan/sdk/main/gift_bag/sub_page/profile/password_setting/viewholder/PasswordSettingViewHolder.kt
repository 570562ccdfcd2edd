/*
 * Holds a password form whose account label and primary-password row are configured before the
 * view is built. Callers set the account text and the reset flag first, because initView reads
 * both once while binding the layout; later calls change only the fields, not the views. The three
 * getters then read the entered passwords back, each returning an empty string when its field was
 * never found or initView has not run.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder

/**
 * Account and password form; the primary password row is hidden unless resetting.
 */
class PasswordSettingViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView) {
    private var mAccountTxt: String = ""

    /**
     * Defaults to true, so the primary-password row stays visible unless false is set before
     * initView.
     */
    private var isResetPw: Boolean = true

    fun setOnResetPw(isResetPw: Boolean) {
        this.isResetPw = isResetPw
    }

    fun setOnAccountTxt(mAccountTxt: String) {
        this.mAccountTxt = mAccountTxt

    }

    private var mAccount: TextView? = null
    fun getPrimaryPw(): String {
        return mPrimaryPw?.getTextString() ?: ""
    }

    fun getNewPw(): String {
        return mNewPw?.getTextString() ?: ""
    }

    fun getConfirmPw(): String {
        return mConfirmPw?.getTextString() ?: ""
    }

    private var mPrimaryPw: EditTextWithDeleteV2? = null

    private var mNewPw: EditTextWithDeleteV2? = null

    private var mConfirmPw: EditTextWithDeleteV2? = null

    private var mPrimaryPwFrame: View? = null

    override fun getLayoutId(): Int {
        return R.layout.main_password_setting_view_holder
    }

    override fun initView() {
        mAccount = getMContentView()?.findViewById<TextView?>(R.id.password_setting_account)
        mPrimaryPw =
            getMContentView()?.findViewById<EditTextWithDeleteV2?>(R.id.password_setting_primary_pw)
        mNewPw =
            getMContentView()?.findViewById<EditTextWithDeleteV2?>(R.id.password_setting_new_pw)
        mConfirmPw =
            getMContentView()?.findViewById<EditTextWithDeleteV2?>(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame =
            getMContentView()?.findViewById<View?>(R.id.password_setting_primary_pw_frame)

        mAccount?.setText(mAccountTxt)
        // This only ever hides the row; nothing here makes it visible again.
        if (!isResetPw) {
            mPrimaryPwFrame?.setVisibility(View.GONE)
        }
    }


    /**
     * Keeps the base layout params but stretches the width to fill the parent.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }
}
