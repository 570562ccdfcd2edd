/*
 * Drives a forgot-password screen where the user picks a region, enters a phone number, requests
 * an SMS code, and then submits that code with a new password. Taps arrive in onClick, which runs
 * the checks in checkMobile and checkOther before building a RestClient POST for either the code
 * or the reset. When a code request succeeds, the wait time is read from the response and the
 * shared mJsTimer starts counting down. The timer calls back into onTimer and onTheEnd, which
 * relabel and re-enable the buttons. The chosen region in mCurrentCountryCode is shared by
 * validation, the SMS request and the picker popup, and the timer is stopped whenever this holder
 * is removed from its parent.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.config.ApiPath
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccessJsonRaw
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.uitl.goneAlphaAnimation
import com.example.qiwan.sdk.base.uitl.visibleFromLeftAnimation
import com.example.qiwan.sdk.base.uitl.timer.EndTimerListener
import com.example.qiwan.sdk.base.uitl.timer.ITimerListener
import com.example.qiwan.sdk.base.uitl.timer.TimerDelegate
import com.example.qiwan.sdk.base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.util.SevenPlayUtil
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelViewHolder
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2
import org.json.JSONObject
import java.util.Locale

/**
 * Acts as the click listener for its own buttons and as both timer listeners, so mJsTimer reports
 * ticks and completion back to this same object.
 */
class ForgetPassWordV2ViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView),
    View.OnClickListener, ITimerListener, EndTimerListener {

    /**
     * Replaced by the country picker callback; its locale selects the phone check and its onCode
     * is sent as sms_area.
     */
    private var mCurrentCountryCode = SevenPlayUtil.createCurrentCountryCode() // 当前选择的国家简码
    private var tvCountryCode: TextView? = null                  // 国家简码
    private var mInputMobileFrame: View? = null                  // 手机号输入外的边框
    private var getAuthCode: Button? = null
    private var mLogin: Button? = null
    private var mCheckbox: CheckBox? = null
    private var mobileTv: EditTextWithDeleteV2? = null           // 手机号编辑
    private var passWordTv: EditTextWithDeleteV2? = null         // 密码编辑
    private var authCodeTv: EditTextWithDeleteV2? = null         // 验证码

    /**
     * One timer instance is reused for every code request; startTimer re-registers listeners and
     * resets the duration each time.
     */
    private val mJsTimer = TimerDelegate.newInstance()


    /**
     * If mContentView is null, every view field stays null and no listeners are attached, so later
     * null-safe calls do nothing.
     */
    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        getAuthCode = mContentView?.findViewById(R.id.seven_play_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.seven_play_login)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.seven_play_pass)
        authCodeTv = mContentView?.findViewById(R.id.seven_play_auth_code)
        tvCountryCode?.text = mCurrentCountryCode.onCode
        // These five ids share this object as their listener; onClick tells them apart by id.
        intArrayOf(
            R.id.btn_tip,
            R.id.seven_play_page_back,
            R.id.seven_play_auth_code_btn,
            R.id.mCountryCode,
            R.id.seven_play_login
        ).forEach { mContentView?.findViewById<View>(it)?.setOnClickListener(this) }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_forget_pass_word_v2_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Fills the parent in both directions, centred, on top of whatever base params the
        // superclass supplies.
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_page_back -> removeFromParent()
            // DebouncingUtils.isValid rejects repeat taps on the same view within its debounce
            // window, so a double tap opens only one policy page.
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) onPolicy()
            R.id.seven_play_login -> {
                // checkOther runs first and && short-circuits, so a missing agreement or empty
                // field is reported before the phone number, and only one toast appears.
                if (checkOther() && checkMobile()) {
                    onReset()
                }
            }

            // Requesting a code needs only a valid phone number; the agreement checkbox and other
            // fields are not checked here.
            R.id.seven_play_auth_code_btn ->                            // 获取验证码
                if (checkMobile()) {
                    getAuthCoding()
                }

            R.id.mCountryCode -> if (DebouncingUtils.isValid(v)) showCountryCod(v)
        }
    }

    // 重置密码
    private fun onReset() {
        // Fields are read at submit time; a missing view yields an empty string.
        val phoneNumber: String = mobileTv?.textString ?: ""
        val code = authCodeTv?.textString ?: ""
        val mPassWord = passWordTv?.textString ?: ""
        // Posts user, code and pass. A server error shows the server's message, a transport
        // failure shows the network hint, and loader(mContext) ties a progress indicator to the
        // request.
        RestClient.builder(DataConvert())
            .url("/resets")
            .params("user", phoneNumber)
            .params("code", code)
            .params("pass", mPassWord)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    // A null body produces no toast and keeps the screen open.
                    if (response != null) {
                        try {
                            ToastView.toastInfo(
                                mContext,
                                SevenPlaySDK.getContext()
                                    .getString(R.string.str_reset_password_success_hint)
                            )
                            // Goes through the overridden removeFromParent, so the countdown is
                            // stopped as well.
                            removeFromParent()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastView.toastInfo(
                                mContext,
                                SevenPlaySDK.getContext()
                                    .getString(R.string.str_network_connection_exception)
                            )
                        }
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

    // 验证其他事项
    private fun checkOther(): Boolean {
        val mPassWord = passWordTv?.textString ?: ""
        val mAuthCode = authCodeTv?.textString ?: ""
        // Compared with == false, so a null checkbox counts as accepted and only an unchecked box
        // blocks the reset.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
            return false
        }
        // Either field being empty triggers the same combined hint.
        if (mPassWord.isEmpty() || mAuthCode.isEmpty()) {
            ToastView.toastInfo(
                mContext, SevenPlaySDK.getContext()
                    .getString(R.string.str_account_or_password_verification_code_not_null_hint)
            )
            return false
        }
        return true
    }

    // 验证手机号
    private fun checkMobile(): Boolean {
        val mMobileNumber = mobileTv?.textString ?: ""
        // Only the mainland China region gets the exact mobile-number regex; every other region
        // only needs a non-empty number.
        val isCh: Boolean =
            mCurrentCountryCode.locale == Locale.CHINA.country
        return if (isCh) {
            val mobilePhoneIsOk: Boolean = RegexUtils.isMobileExact(mMobileNumber)

            if (!mobilePhoneIsOk) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.str_illegal_phone_number_hint)
                )
            }
            mobilePhoneIsOk
        } else {
            if (mMobileNumber.isEmpty()) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.str_illegal_phone_number_hint_1)
                )
                false
            } else {
                true
            }
        }
    }

    // 获取验证码
    private fun getAuthCoding() {
        // The request carries type "reset" and the region currently shown in the picker label.
        val phoneNumber: String = mobileTv?.textString ?: ""
        RestClient.builder(DataConvert())
            .url("/sms")
            .params("user", phoneNumber)
            .params("type", "reset")
            .params("sms_area", mCurrentCountryCode.onCode)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    if (response != null) {
                        try {
                            // A malformed body makes the JSONObject parse throw; the catch turns
                            // that into the network-error toast.
                            onVerifyCodingPars(response)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastView.toastInfo(
                                mContext,
                                SevenPlaySDK.getContext()
                                    .getString(R.string.str_network_connection_exception)
                            )
                        }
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


    // 解析验证码请求结果并开始倒计时
    private fun onVerifyCodingPars(response: String) {

        // For the length of the countdown, the code button is locked and submit is enabled;
        // onTheEnd reverses both.
        getAuthCode?.isClickable = false
        mLogin?.isClickable = true
        val json = JSONObject(response)
        // optInt falls back to the base_waiting_time resource when "time" is absent or not
        // numeric, so {"time":60} gives a duration of 60 and {} gives the resource value.
        val time = json.optInt(
            "time",
            SevenPlaySDK.getContext().resources.getInteger(R.integer.base_waiting_time)
        ).toLong()
        this.startTimer(time)
    }

    /**
     * The listeners and duration are set before startTimer; setIsCountDown(true) makes the counter
     * passed to onTimer descend.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.duration = time
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    // 显示国家编码
    private fun showCountryCod(v: View) {
        // Inflated with a null root, so the popup's size comes only from the explicit width and
        // height given to PopupWindow.
        val mMainContainer =
            LayoutInflater.from(mContext)
                .inflate(R.layout.main_dialog_country_picker_pop, null)
        val mHoldContainer: ViewHolderPanelView =
            mMainContainer.findViewById(R.id.mPopContainer)
        val holder = CountryCodePanelViewHolder(mContext, mHoldContainer)
        holder.isAutoDis = false
        // Matches the mobile input frame so the popup lines up under it; the width is 0 if that
        // frame is missing. The height of 160dp is converted to pixels.
        holder.mViewWidth = mInputMobileFrame?.width ?: 0
        holder.mViewHeight = SizeUtils.dp2px(160f)
        // Registers the panel inside the popup container, with this holder passed as its host.
        mHoldContainer.addViewHolder(this, holder)
        val window: PopupWindow =
            PopupWindow(mMainContainer, holder.mViewWidth, holder.mViewHeight)
        // Updates the label and the shared selection together, then closes the popup; the lambda
        // captures the window created above.
        holder.callback = { t: CountryCodingV2 ->
            tvCountryCode?.text = t.onCode
            mCurrentCountryCode = t
            window.dismiss()
        }
        // A tap outside the popup dismisses it; a background drawable is set together with this
        // flag.
        window.isOutsideTouchable = true
        window.isTouchable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.animationStyle = android.R.style.Animation_Toast
        // Anchored under the mobile input frame, offset 10 pixels downward.
        window.showAsDropDown(mInputMobileFrame, 0, 10)
    }


    // 隐私政策
    private fun onPolicy() {
        // The policy page is added to the same parent view group, with this holder's content view
        // passed in as the view it follows.
        SevenPlayV2WebViewViewHolder(mContext, mParentView)
            .setWebUrl(ApiPath.policyIdeal()).setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }


    /**
     * Called for each tick; the counter is formatted into the countdown string on the code button.
     */
    override fun onTimer(counter: Long) {
        getAuthCode?.text = SevenPlaySDK.getContext()
            .getString(R.string.str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Restores the code button with the re-request label and locks submit until a new code is
     * requested.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        mLogin?.isClickable = false
        getAuthCode?.setText(R.string.str_reget)
    }

    /**
     * Stops the timer after detaching, so later ticks no longer relabel this holder's buttons.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    /**
     * Same timer stop as removeFromParent, for the remove-all path.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * The previous page fades out while this page slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }
}
