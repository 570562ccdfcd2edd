/*
 * A centred popup that binds a mobile number to the current account. The user picks a country code
 * from a drop-down, taps the code label to request an SMS code, then submits the number and code
 * to the bind endpoint. A good SMS response starts a countdown on mJsTimer. Its ticks and its end
 * come back through onTimer and onTheEnd, which switch which of the two buttons is clickable.
 * mCurrentCountryCode is set by the picker callback and read by both validation and the SMS
 * request. Dismissing stops the timer and hides the system UI.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccessJsonRaw
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.uitl.hideSysUI
import com.example.qiwan.sdk.base.uitl.timer.EndTimerListener
import com.example.qiwan.sdk.base.uitl.timer.ITimerListener
import com.example.qiwan.sdk.base.uitl.timer.TimerDelegate
import com.example.qiwan.sdk.base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ContentViewProxy
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.util.SevenPlayUtil
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelViewHolder
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

/**
 * The popup registers itself as both the tick and the end listener of its own timer, so all
 * countdown UI updates run through the two overrides at the bottom.
 */
class AccountBandWithMobilePop(context: Context) : CenterPopupView(context), ContentViewProxy,
    ITimerListener, EndTimerListener {

    override fun getImplLayoutId(): Int {
        return R.layout.main_seven_play_account_band_with_mobile_pop
    }

    /**
     * All view references stay null until onCreate looks them up, hence the safe calls throughout.
     */
    private var mobileBanding: Button? = null
    private var mAuthCode: TextView? = null
    private var mCountryCode: TextView? = null
    private var mAuthCodeInput: EditTextWithDeleteV2? = null
    private var mobileTvInput: EditTextWithDeleteV2? = null
    private var mobileTvInputFrame: View? = null
    /**
     * Starts at the util's current code and is replaced only by the picker callback. onCode is the
     * label text, code is sent as sms_area, and locale decides which validation rule applies.
     */
    private var mCurrentCountryCode: CountryCodingV2 = SevenPlayUtil.createCurrentCountryCode()
    private var mType: String = ""
    /**
     * One delegate per popup; startTimer reconfigures it on every successful code request.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    /**
     * Set only in the bind success callback, before dismiss, so it can be read after the popup
     * closes.
     */
    var isBindOver = false

    override fun onCreate() {
        super.onCreate()
        mobileBanding = findViewById(R.id.seven_play_mobile_banding)
        mobileTvInputFrame = findViewById(R.id.mInputMobileFrame)
        mCountryCode = findViewById(R.id.tvCountryCode)
        mAuthCode = findViewById(R.id.seven_play_mobile_reg_code)
        mAuthCodeInput = findViewById(R.id.seven_play_mobile_reg_et)
        mobileTvInput = findViewById(R.id.mobileTv)
        mCountryCode?.text = mCurrentCountryCode.onCode
        // DebouncingUtils rejects rapid repeat clicks on the same view, so one tap opens one
        // picker.
        mCountryCode?.setOnClickListener { view ->
            if (DebouncingUtils.isValid(view)) {
                showCountryCod()
            }
        }

        // Validation runs after the debounce check; an invalid number only shows a toast and sends
        // no request.
        mAuthCode?.setOnClickListener { view ->
            if (DebouncingUtils.isValid(view) && checkMobile()) {
                onVerify()
            }
        }
        // The bind request is not validated locally, so empty number or code fields are sent to
        // the server as-is.
        mobileBanding?.setOnClickListener { view ->
            if (DebouncingUtils.isValid(view)) {
                onBanding()
            }
        }

    }

    private fun onBanding() {
        // A missing view yields an empty string rather than null.
        val mobile: String = mobileTvInput?.getTextString() ?: "";
        val authCode: String = mAuthCodeInput?.getTextString() ?: "";

        // Server errors toast the server's own message, while transport failures toast a generic
        // network message.
        val builder = RestClient.builder(DataConvert())
            .url("/bind")
            .params("user",mobile)
            .params("code",authCode)
            .successJsonRaw(object :ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    ToastView.toastInfo(SevenPlaySDK.getContext(), SevenPlaySDK.getContext().getString(R.string.str_binding_success_hint))
                    isBindOver = true
                    this@AccountBandWithMobilePop.dismiss()
                }
            })
            .error(object : IError{
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(SevenPlaySDK.getContext(),msg)
                }
            })
            .failure(object :IFailure{
                override fun onFailure() {
                    ToastView.toastInfo(SevenPlaySDK.getContext(), SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception))
                }
            })
        builder.loader(
            context
        ).build().post();
    }

    //region 获取验证码
    private fun onVerify() {
        val mobile: String = mobileTvInput?.getTextString() ?: ""
        val builder = RestClient
            .builder(DataConvert())
            .url("/sms")
            .params("user", mobile)
            .params("uid",UserInfo.getUserid())
            .params("token",UserInfo.getToken())
            .params("type","bind")
            .params(
                "sms_area",
                //国家码
                mCurrentCountryCode.code
            )
            .successJsonRaw {
                // If onVerifyPars throws after locking the label, this catch unlocks it again so
                // the user can retry.
                try {
                    // A null body does nothing, so the label keeps its current text and
                    // clickability.
                    if (it != null) {
                        onVerifyPars(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mAuthCode?.isClickable = true
                    ToastView.toastInfo(SevenPlaySDK.getContext(),SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception))
                }
            }
            .error(object : IError{
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(SevenPlaySDK.getContext(),msg);
                }
            })
            .failure(object : IFailure{
                override fun onFailure() {
                    ToastView.toastInfo(SevenPlaySDK.getContext(),SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception))
                }
            })
        builder.loader(context).build().post()
    }

    /**
     * JSONObject throws on malformed text; onVerify catches it, unlocks the request button and
     * shows the network-error toast.
     * A missing "time" reads as 0, giving a zero-length countdown.
     */
    private fun onVerifyPars(str: String) {
        // The label is locked before parsing, so a parse failure depends on the caller's catch to
        // unlock it. The bind button is opened here and closed again by onTheEnd.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        val js = JSONObject(str)
        // The value is widened to Long for the timer's duration setter.
        val time = js.optInt("time").toLong()
        mType = js.optString("type")
        startTimer(time)
    }

    //验证码倒计时
    private fun startTimer(time: Long) {
        // Listeners and countdown mode are set on every call, before startTimer, so a reused
        // delegate always reports to this popup.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    /**
     * Called from onDismiss so that no further ticks rewrite the label of a closed popup.
     */
    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Caps the popup at half the app screen width, e.g. 1920 px gives 960 px.
     */
    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun onKeyboardHeightChange(height: Int) {
        super.onKeyboardHeightChange(height)
        // A height of zero or less means the keyboard is hidden, so the popup is moved back down.
        if (height <= 0) {
            XPopupUtils.moveDown(this)
        } else {
            // Finds the first focused EditText, so the shift can keep that field on screen.
            val editTextList = ArrayList<EditText?>()
            XPopupUtils.findAllEditText(editTextList, this)
            var currentEdit: EditText? = null
            for (editText in editTextList) {
                if (editText!!.isFocused) {
                    currentEdit = editText
                    break
                }
            }
            // Uses the smaller of the container height and the measured inner view height as the
            // popup's visible height.
            var popupContentViewHeight = popupContentView.height
            if (popupImplView != null) {
                popupContentViewHeight = min(popupContentViewHeight, popupImplView.measuredHeight)
            }
            val focusEditTop: Int
            focusEditTop = if (currentEdit != null) {
                val location = IntArray(2)
                currentEdit.getLocationInWindow(location)
                location[1]
            } else {
                0
            }
            // This is how far the bottom of the centred popup sits below the keyboard top. E.g.
            // popup 400, view 1080, keyboard 600: (400+1080)/2 + 600 − 1080 = 260.
            var dy = (popupContentViewHeight + measuredHeight) / 2 + height - measuredHeight
            if (currentEdit != null) {
                // If the shift would push the focused field above the window top, dy is reduced.
                // E.g. field top 200 and dy 260 give leftHeight −60, so dy becomes 200.
                val leftHeight = focusEditTop - dy
                if (leftHeight < 0) {
                    dy += leftHeight
                }
            }
            // A negative dy means the keyboard does not reach the popup, so there is no shift.
            dy = max(0, dy)
            // Moves the content up by dy over 180 ms, while the popup's own layout position stays
            // unchanged.
            popupContentView.animate().translationY(-dy.toFloat()).setDuration(180)
                .setInterpolator(LinearOutSlowInInterpolator())
                .start()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        stopTimer()
        // Restores hidden system bars once the popup and its keyboard are gone.
        context.hideSysUI()
    }

    private fun checkMobile(): Boolean {
        val mobile: String = mobileTvInput?.getTextString() ?: ""
        var isCheckMobile = false
        // The strict mobile-number pattern is applied only when the selected region equals
        // Locale.CHINA's country ("CN"); any other region accepts any non-empty text.
        val isChina: Boolean = mCurrentCountryCode.locale == java.util.Locale.CHINA.country
        if (isChina) {
            isCheckMobile = RegexUtils.isMobileExact(mobile)
            if (!isCheckMobile) {
                // An invalid number shows a toast and returns false.
                ToastView.toastInfo(SevenPlaySDK.getContext(),SevenPlaySDK.getContext().getString(R.string.str_illegal_phone_number_hint))
            }
        } else {
            // Outside that region, only empty input is rejected, and it gets its own hint text.
            if (mobile.isEmpty()) {
                ToastView.toastInfo(SevenPlaySDK.getContext(),SevenPlaySDK.getContext().getString(R.string.str_illegal_phone_number_hint_1))
            } else {
                isCheckMobile = true
            }
        }
        return isCheckMobile
    }

    //region 国家和地区代码弹窗
    private fun showCountryCod() {
        // Builds a separate PopupWindow holding the country list, as wide as the mobile input
        // frame and 160 dp tall.
        val mContext = context
        val view = LayoutInflater.from(mContext).inflate(R.layout.main_dialog_country_picker_pop, null)
        val popContainer: ViewHolderPanelView =
            view.findViewById(R.id.mPopContainer)
        val holder = CountryCodePanelViewHolder(
            mContext, popContainer
        )
        holder.isAutoDis = false
        // Before the frame is laid out, or if it is absent, the width falls back to 0.
        holder.mViewWidth = mobileTvInputFrame?.width ?: 0
        holder.mViewHeight = SizeUtils.dp2px(160f)
        popContainer.addViewHolder(this, holder)
        val window: PopupWindow =
            PopupWindow(view, holder.mViewWidth, holder.mViewHeight)
        // The callback captures the window, so it must be assigned after the window exists. A pick
        // updates the label and the stored code, then closes the list.
        holder.callback = { countryCode: CountryCodingV2 ->
            mCountryCode?.text = countryCode.onCode
            mCurrentCountryCode = countryCode
            window.dismiss()
        }

        // Outside-touchable together with the transparent background drawable lets a tap outside
        // close the list.
        window.isOutsideTouchable = true
        window.isTouchable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.animationStyle = android.R.style.Animation_Toast
        // Anchored 10 px below the mobile input frame.
        window.showAsDropDown(mobileTvInputFrame, 0, 10)
    }

    override fun onTimer(counter: Long) {
        // Each tick writes the remaining counter into the countdown string on the request label.
        mAuthCode?.text = SevenPlaySDK.getContext().getString(R.string.str_reget_verification_code_count_down,counter.toString())
    }

    override fun onTheEnd() {
        // When the countdown ends, code requests are allowed again and binding is blocked. With
        // onVerifyPars, this means these methods enable binding only between a parsed code
        // response and the end of its countdown.
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.str_reget)
    }
}
