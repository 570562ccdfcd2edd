/*
 * Shows a centered consent popup that must be accepted before login. The message is a configurable
 * protocol text followed by a localized content string. Inside the content, the login_tip_2 phrase
 * is styled as a link that opens the privacy policy page. Agreeing sets isAgree and dismisses the
 * popup. Declining keeps it open and switches layouts. Every dismissal hides the system UI again.
 */
package com.example.qiwan.sdk.main.login

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.config.ApiPath
import com.example.qiwan.sdk.base.uitl.JssSpannableString
import com.example.qiwan.sdk.base.uitl.hideSysUI
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.SevenPlayWebViewActivity
import com.lxj.xpopup.core.CenterPopupView

class LoginAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {


    /**
     * True only after the agree button. Dismissal by any other route leaves whatever value it
     * already had.
     */
    var isAgree = false

    /**
     * The two layouts are swapped only by the decline button; neither is shown again by this code.
     */
    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null

    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)

        val ids = intArrayOf(
            R.id.btn_agree, R.id.btn_nu_agree
        )
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        val messageView = findViewById<TextView>(R.id.tv_message_content)
        // Clickable spans only react to taps when the TextView uses a link movement method.
        messageView.movementMethod = LinkMovementMethod.getInstance();
        val protocol = SevenPlaySDK.getConfigurator().gameApiUrl?.protocol ?: ""
        // Turns the two-character sequence backslash-n from the configured text into real line
        // breaks. For example, configured text a\nb shows as two lines. An absent value becomes
        // empty, so only the content is shown.
        val protocolText = if (protocol.isNotEmpty()) protocol.replace("\\n", "\n") else protocol
        // The format call inserts the login_tip_2 phrase into content, so the phrase looked up
        // below lies inside content.
        val content =
            SevenPlaySDK.getContext().getString(R.string.str_login_alert_dialog_content, SevenPlaySDK.getContext().getString(R.string.login_tip_2))

        // The styling calls target content (bold) and the login_tip_2 phrase (colour and click).
        // The protocol prefix is left plain.
        messageView.text = JssSpannableString(context, protocolText + content)
            .first(content)
            .bold()
            .first(SevenPlaySDK.getContext().getString(R.string.login_tip_2))
            .textColor(R.color.seven_play_user_ideal)
            .onClick(
                messageView,
                textColorId = R.color.seven_play_user_ideal
            ) {
                // Launched with the SDK context rather than the dialog's own context, and opens
                // the policyIdeal path.
                SevenPlayWebViewActivity.entry(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(R.string.str_privacy_policy),
                    path = ApiPath.policyIdeal()
                )
            }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.main_login_alert_dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }
            R.id.btn_nu_agree -> {
                isAgree = false
                // Declining leaves the dialog open and swaps the message for the second layout.
                mSecondLayout?.visibility = VISIBLE
                mFirstLayout?.visibility = GONE

            }
        }
    }

    override fun getMaxWidth(): Int {
        // Capped at 60% of the current screen width, e.g. 1080 px wide gives 648 px.
        return (ScreenUtils.getScreenWidth() * 0.6f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Runs on every dismissal, whether or not the user agreed.
        context.hideSysUI()
    }
}
