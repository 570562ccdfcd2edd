/*
 * Phone-number login screen shown inside a parent ViewGroup: the user enters a mobile number,
 * requests an SMS code, then submits both to log in. initView wires text watchers that toggle the
 * next button's look and routes four clicks through onClick. Requesting a code posts to "/sms",
 * then onVerifyPars disables the code button and starts a countdown; onTimer relabels the button
 * on each tick and onTheEnd enables it again. Logging in checks both fields, asks onPolicyAgree,
 * posts to "/mobile", and on success broadcasts completion, stores the user, reports it to the SDK
 * and finishes the host Activity. mCurrentCountryCode is shared state: the country picker replaces
 * it, and validation and both requests read it.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.net_work.callback.ISuccessJsonRaw
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.uitl.goneAlphaAnimation
import com.example.qiwan.sdk.base.uitl.visibleFromRightAnimation
import com.example.qiwan.sdk.base.uitl.timer.EndTimerListener
import com.example.qiwan.sdk.base.uitl.timer.ITimerListener
import com.example.qiwan.sdk.base.uitl.timer.TimerDelegate
import com.example.qiwan.sdk.base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.chanel.common_util.ChannelUtil
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.util.SevenPlayUtil
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelViewHolder
import com.lxj.xpopup.XPopup
import org.json.JSONObject
import java.util.Locale

class MobileV2LoginViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {
    private var mAuthCode: EditTextWithDeleteV2? = null
    private var getAuthCode: Button? = null
    private var verifyNext: TextView? = null
    private var tvCountryCode: TextView? = null
    private var mInputMobileFrame: View? = null
    private var mobileTv: EditTextWithDeleteV2? = null//手机

    /**
     * Starts as SevenPlayUtil's current country and is replaced by the picker callback;
     * checkMobile and both requests read it when they run, so a new choice takes effect on the
     * next check or request.
     */
    private var mCurrentCountryCode = SevenPlayUtil.createCurrentCountryCode()


    /**
     * One countdown per holder; startTimer sets it up again each time, and clear, removeFromParent
     * and removeAllFromParent stop it so ticks stop relabeling the button.
     */
    private val mJsTimer = TimerDelegate.newInstance()

    /**
     * Keeps the base class params but centers the holder and stretches it to the parent's full
     * width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun getLayoutId() = R.layout.main_mobile_v2_login_view_holder


    /**
     * Every lookup goes through mContentView, so this must run after the content view is inflated;
     * an id that isn't found leaves its field null, and the ?. calls below then skip it.
     */
    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.seven_play_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.seven_play_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        // Shows the default country's code before the user opens the picker.
        tvCountryCode?.setText(mCurrentCountryCode.onCode)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.seven_play_mobile_verify_next)

        val listener: View.OnClickListener = this

        // Both watchers compute the same flag, so the next button looks active only while both
        // fields have text, whichever one changed last. This only sets the selected state; onClick
        // still validates on its own.
        mAuthCode?.setOnAfterTextChanged {
            val flag = mobileTv?.textString?.isNotEmpty() == true && mAuthCode?.textString?.isNotEmpty() ?: false
            verifyNext?.isSelected = flag

        }
        mobileTv?.setOnAfterTextChanged {
            val flag = mobileTv?.textString?.isNotEmpty() == true && mAuthCode?.textString?.isNotEmpty() ?: false
            verifyNext?.isSelected = flag

        }
        // All four ids share this holder as their click listener, and onClick tells them apart by
        // view id.
        intArrayOf(
            R.id.contact_sever,
            R.id.seven_play_mobile_verify_next,
            R.id.mCountryCode,
            R.id.seven_play_mobile_reg_code
        ).onEach {
            it.apply { mContentView?.findViewById<View>(it)?.setOnClickListener(listener) }
        }
    }

    /**
     * Resets the form for reuse: stops any running countdown, makes the code button clickable
     * again and empties both inputs.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.setClickable(true)
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    /**
     * Asked just before login; login goes ahead only when this is set and returns true, so a null
     * callback blocks login.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils drops quick repeat taps on the same view, so one tap burst opens
                // one popup.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            // Order of checks: phone number first, then policy consent, then the code inside
            // onLogIn. Any failed step stops the login; the number and code checks show their own
            // toasts.
            R.id.seven_play_mobile_verify_next -> {
                if (checkMobile() && checkMobile()) {
                    if (onPolicyAgree?.invoke() == true) {
                        onLogIn()//注册
                    }
                }
            }
            R.id.mCountryCode -> {
                showCountryCod(v)
            }

            R.id.seven_play_mobile_reg_code -> {
                if (checkMobile()) {
                    onVerify()//获取验证码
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


    /**
     * 检测手机是否为空
     */
    private fun checkMobile(): Boolean {
        // orEmpty turns a missing view or missing text into "", which fails both branches below.
        val mobile: String = mobileTv?.getTextString().orEmpty()
        val flag: Boolean
        // Only the China region ("CN") gets the strict mobile-number regex. Every other region
        // accepts any non-empty text.
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {//默认
            // With CN, RegexUtils must match the whole text as a mobile number; with any other
            // region, "123" passes because only emptiness is checked.
            flag = RegexUtils.isMobileExact(mobile)
            if (!flag) ToastView.toastInfo(
                mContext,
                mContext.getString(R.string.str_illegal_phone_number_hint)
            )
        } else {
            flag = mobile.isNotEmpty()
            if (!flag) ToastView.toastInfo(
                mContext,
                mContext.getString(R.string.str_illegal_phone_number_hint_1)
            )
        }
        return flag
    }

    /**
     * 检测验证码是否为空
     */
    private fun checkAuthCode(): Boolean {
        val authCode: String = mAuthCode?.getTextString().orEmpty()
        // TextUtils.isEmpty is true only for null or "", so a code of spaces still passes.
        val flag = !TextUtils.isEmpty(authCode)
        if (!flag) ToastView.toastInfo(
            mContext,
            SevenPlaySDK.getContext().getString(R.string.str_enter_verification_code_alert)
        )
        return flag
    }

    /**
     * 手机号登录逻辑
     */
    private fun onLogIn() {
        if (!checkAuthCode()) return
        onRegister()
    }

    /**
     * 发送注册消息到服务器
     */
    private fun onRegister() {
        // Both values are read at send time, so edits made after validation are what get posted.
        val authCode: String = mAuthCode?.getTextString().orEmpty()
        val mobile: String = mobileTv?.getTextString().orEmpty()

        // DataConvert(LogInUser) turns the success body into LogInUser. The error callback gets
        // the server's code and message and toasts the message as it is; the failure callback
        // shows a generic network hint.
        RestClient.builder(DataConvert(LogInUser::class.java))
            .url("/mobile")
            .params("user", mobile)
            .params("code", authCode)
            .params("sms_area", mCurrentCountryCode.code)
            .params("inv", ChannelUtil.getChannel(mContext).orEmpty())
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser) {
                    onLogInUser(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(mContext, msg)
                }

            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        mContext,
                        SevenPlaySDK.getContext().getString(R.string.str_network_intgerruption_and_check__hint)
                    )
                }

            })
            .build()
            .post()
    }


    /**
     * Order on success: broadcast first so LogInFinishReceiver can react, then save the user, then
     * pass the user to the SDK's login callback as JSON, and last finish the hosting Activity.
     */
    private fun onLogInUser(response: LogInUser?) {
        //通知登录完成
        val localBroadcastManager = LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
        // The intent carries action "LogInFinishReceiver" and the extra LogInFinish=true;
        // LocalBroadcastManager delivers it only inside this app's process.
        val intent = Intent(SevenPlaySDK.getContext(), LogInFinishReceiver::class.java)
        intent.action = "LogInFinishReceiver"
        intent.putExtra("LogInFinish", true)
        localBroadcastManager.sendBroadcast(intent)
        UserInfo.saveLogInUser(response)
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }


    private fun onWeb(title: String, url: String) {
        SevenPlayV2WebViewViewHolder(mContext, mParentView)
            .setWebUrl(url)
            .setTitleTxt(title)
            .addToParent(mContentView)

    }

    /**
     * 发送验证码到手机,获取验证码
     */
    private fun onVerify() {
        val mobile = mobileTv?.getTextString().orEmpty()
        // This call uses the raw JSON success callback, so onVerifyPars reads the body itself;
        // type "login" asks for a login code.
        RestClient.builder(DataConvert())
            .url("/sms")
            .params("user", mobile)
            .params("type", "login")
            .params("sms_area", mCurrentCountryCode.onCode)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    // A null body is ignored, and the button stays clickable because onVerifyPars
                    // never runs.
                    response ?: return
                    try {
                        onVerifyPars(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        getAuthCode?.isClickable = true
                        ToastView.toastInfo(
                            mContext,
                            SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                        )
                    }
                }

            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(mContext, msg)
                }

            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.str_network_connection_exception)
                    )
                }

            })
            .loader(mContext)
            .build()
            .post()
    }

    private fun onVerifyPars(response: String) {
        // The button is disabled before parsing, so a second SMS request can't be sent while this
        // one is counted down. onTheEnd enables it again, or onVerify's catch if parsing fails.
        getAuthCode?.isClickable = false
        val obj = JSONObject(response)
        // A body of {"time":60} gives 60. A missing "time", or one that can't be read as a number,
        // falls back to the base_waiting_time integer resource.
        val waitingTime = obj.optInt(
            "time",
            SevenPlaySDK.getContext().resources.getInteger(R.integer.base_waiting_time)
        ).toLong()
        startTimer(waitingTime)
    }

    /**
     * The listeners are set again on every start. Counting down from time, onTimer gets each
     * counter value and onTheEnd runs when the count finishes.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // The countdown is stopped after the base class removes the view, so it doesn't go on
        // updating a detached button.
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // Same as removeFromParent: the countdown is stopped once the views are gone.
        stopTimer()
    }

    /**
     * Writes the remaining count into the format string; a counter of 42 fills its placeholder
     * with "42".
     */
    override fun onTimer(counter: Long) {
        getAuthCode?.setText(
            SevenPlaySDK.getContext().getString(
                R.string.str_reget_verification_code_count_down,
                counter.toString()
            )
        )
    }

    /**
     * Closes the loop started in onVerifyPars: the button is clickable again and shows the
     * re-request label.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.str_reget)
    }

    /**
     * Builds a new popup on each tap. The country list gets the input frame's width and a height
     * of 160dp, and it opens 10px below the frame.
     */
    private fun showCountryCod(v: View?) {
        val inflater = LayoutInflater.from(mContext)
        val contentView = inflater.inflate(R.layout.main_dialog_country_picker_pop, null)
        val mPopContainer: ViewHolderPanelView =
            contentView.findViewById(R.id.mPopContainer)
        val mCountryCodePanelViewHolder = CountryCodePanelViewHolder(mContext, mPopContainer)
        mCountryCodePanelViewHolder.isAutoDis = false
        // getWidth is 0 before layout, and a missing frame also gives 0, which makes the popup
        // zero-wide.
        mCountryCodePanelViewHolder.mViewWidth = mInputMobileFrame?.getWidth() ?: 0
        mCountryCodePanelViewHolder.mViewHeight = SizeUtils.dp2px(160f)
        mPopContainer.addViewHolder(this, mCountryCodePanelViewHolder)
        val popupWindow = PopupWindow(
            contentView,
            mCountryCodePanelViewHolder.mViewWidth,
            mCountryCodePanelViewHolder.mViewHeight
        )
        // Picking a country updates the label and mCurrentCountryCode, then closes the popup, so
        // the next check and request use the new region.
        mCountryCodePanelViewHolder.callback = { result ->
            tvCountryCode?.text = result.onCode
            mCurrentCountryCode = result
            popupWindow.dismiss()
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        // A background is needed for outside touches to dismiss the popup.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.animationStyle = android.R.style.Animation_Toast
        popupWindow.showAsDropDown(mInputMobileFrame, 0, 10)
    }




    /**
     * When this holder is pushed, the previous view fades out while this one slides in from the
     * right.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromRightAnimation()
    }

}
