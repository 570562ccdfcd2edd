/*
 * Shows a centered popup that offers quick login or account login, plus links that open the
 * service terms and privacy policy pages. The dialog returns no result; it sets one of two public
 * flags just before dismissing itself. isCheckBoxChecked sets the agreement box when the view is
 * created and is written back on dismissal, so a reopened instance shows the user's last choice.
 * Quick login is refused with a toast until the box is ticked.
 */
package com.example.qiwan.sdk.main.login

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import com.blankj.utilcode.util.ScreenUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.config.ApiPath
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.SevenPlayWebViewActivity
import com.lxj.xpopup.core.CenterPopupView

class FastLoginDialog(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * Nullable because the view is only looked up in onCreate; onClick and onDismiss guard against
     * it being absent.
     */
    private var mCheckBox: CheckBox? = null

    /**
     * Read in onCreate and updated in onDismiss, so it outlives the view between showings.
     */
    var isCheckBoxChecked = false
    /**
     * Set only by the quick login button, right before dismiss. Nothing here resets this flag or
     * isAccountLogin, so a reused instance keeps an earlier true.
     */
    var isQuicklyLogin = false
    var isAccountLogin = false

    override fun getImplLayoutId(): Int {
        return R.layout.main_fast_login_dialog
    }

    override fun onCreate() {
        super.onCreate()
        mCheckBox = findViewById(R.id.main_seven_play_mobile_reg_rb)
        mCheckBox?.isChecked = isCheckBoxChecked
        val ids = intArrayOf(
            R.id.seven_play_dialog_btn2,
            R.id.seven_play_mobile_reg_clause,
            R.id.seven_play_mobile_reg_policy,
            R.id.seven_play_dialog_btn1,
            R.id.btn_tip
        )
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_dialog_btn2 -> {
                // Blocks only when the box exists and is unticked; if the view was not found,
                // quick login goes ahead without the agreement check.
                if (mCheckBox != null && !mCheckBox!!.isChecked) {
                    Toast.makeText(
                        SevenPlaySDK.getContext(),
                        SevenPlaySDK.getContext().resources.getString(R.string.tip), Toast.LENGTH_LONG
                    )
                        .show()
                    return
                }
                isQuicklyLogin = true
                dismiss()
            }
            // The tip button and the clause link both open the service terms page.
            R.id.btn_tip,
            R.id.seven_play_mobile_reg_clause -> {
                SevenPlayWebViewActivity.entry(
                    context,
                    SevenPlaySDK.getContext().getString(R.string.str_service_terms),
                    path = ApiPath.serviceIdeal()
                )
            }
            R.id.seven_play_mobile_reg_policy -> {
                SevenPlayWebViewActivity.entry(
                    context,
                    SevenPlaySDK.getContext().getString(R.string.str_privacy_policy),
                    path = ApiPath.registerProtocol()
                )
            }
            R.id.seven_play_dialog_btn1 -> {
                isAccountLogin = true
                dismiss()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // The elvis keeps the earlier value when the checkbox was never found.
        isCheckBoxChecked = mCheckBox?.isChecked ?: isCheckBoxChecked
    }

    /**
     * Uses the longer screen side so the cap is the same in both orientations, e.g. 1920x1080
     * gives 1920 * 0.6 = 1152 px.
     */
    override fun getMaxWidth(): Int {
        return (Math.max(
            ScreenUtils.getScreenWidth(),
            ScreenUtils.getScreenHeight()
        ) * 0.6f).toInt()
    }

}
