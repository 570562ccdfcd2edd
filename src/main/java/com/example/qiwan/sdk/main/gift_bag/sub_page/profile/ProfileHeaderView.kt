/*
 * Header row of the profile list: it fills the avatar, background, notification icon, balance
 * line, nickname and uid from a UserProfileBean, and can add an unread-count badge on the
 * notification frame. A tap on the notification icon runs the owner-supplied mIntoSysMsg lambda,
 * and a tap on the account switch text clears the user and finishes the hosting activity. upData
 * may be called repeatedly with fresh data.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.uitl.JssSpannableString
import com.example.qiwan.sdk.base.uitl.netUrl
import com.example.qiwan.sdk.base.widgets.badge_view.Badge
import com.example.qiwan.sdk.base.widgets.badge_view.QBadgeView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

class ProfileHeaderView : FrameLayout {

    private var mProfileBean: UserProfileBean? = null

    private val mUserAvatar: ImageView
    private val mInfoWage: TextView
    private var mInfoUserName: TextView
    private var mInfoUserAccount: TextView

    private val mNotify: ImageView
    private var mBadge: Badge? = null
    private val mProfileBag: ImageView

    private val mAccountSwitch :TextView

    /**
     * Stays null until the owner sets it; until then a tap on the notification icon does nothing.
     */
    var mIntoSysMsg: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The two shorter constructors chain into this one; the layout is inflated into this view
     * before each findViewById, and the vals must be assigned before initHeader attaches the
     * listeners.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(getContext(), R.layout.main_seven_play_profile_header_view, this)
        mUserAvatar = findViewById(R.id.mUserAvatar)
        mInfoWage = findViewById(R.id.mInfoWage)
        mInfoUserName = findViewById(R.id.mInfoUserName)
        mInfoUserAccount = findViewById(R.id.mInfoUserAccount)
        mNotify = findViewById(R.id.mNotify)
        mProfileBag = findViewById(R.id.mProfileBag)
        mAccountSwitch = findViewById(R.id.mAccountSwitch)

        initHeader()
    }

    private fun initHeader() {
        mNotify.setOnClickListener {
            mIntoSysMsg?.invoke()
        }
        mAccountSwitch.setOnClickListener{
            switchAccount()
        }
    }

    fun upData(profileBean: UserProfileBean?) {
        mProfileBean = profileBean
        // With a null bean, each image is given an empty string and both text fields are set to
        // empty.
        mUserAvatar.netUrl(mProfileBean?.userAvatarImages ?: "")
        mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")
        mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")
        // The previous badge is hidden first so that repeated refreshes do not stack badges; when
        // the count drops to zero, mBadge still holds the hidden one.
        mBadge?.hide(false)
        // Only a positive count creates a badge: messageNum 3 shows 3, while 0 or null shows none.
        if ((profileBean?.messageNum ?: 0) > 0) {
            mBadge = QBadgeView(getContext())
                        .setBadgeNumber(profileBean?.messageNum ?: 0)
                        .setBadgeTextSize(10f, true)
                        .setGravityOffset(14f, 0f, true)
                        .setBadgePadding(4f, true)
                        .setBadgeGravity(Gravity.START or Gravity.TOP)
                        .setBadgeBackgroundColor(
                            ContextCompat.getColor(SevenPlaySDK.getContext(), R.color.seven_play_FF0000)
                        )
                        .bindTarget(findViewById(R.id.mNotifyFrame))
        }


        // With money "12.50" and currency "CNY" the text is the label resource followed by
        // "12.50CNY", and the amount "12.50" is what first(...) targets for bold styling; a null
        // money shows "0.00".
        val mWage = mProfileBean?.money ?: "0.00"
        val mWageTitleEx =
            SevenPlaySDK.getContext().getString(R.string.m_user_wage) + mWage + (mProfileBean?.currency ?: "")
        mInfoWage.text = JssSpannableString(getContext(), mWageTitleEx).first(mWage)
            .bold()

        mInfoUserName.text = mProfileBean?.nick ?: ""
        mInfoUserAccount.text = mProfileBean?.uid ?: ""

    }

    //清除当前用户信息并通知退出登录
    private fun switchAccount() {
        // The context is cast to Activity, so this view must be created with an Activity context,
        // as ProfileFragment does. userClear clears the user data and tells the exit listener
        // (once); then the activity is finished.
        SevenPlaySDK.userEvent().userClear(getContext() as Activity)
        // The same Activity passed to userClear is finished right after it.
        ActivityUtils.finishActivity(getContext() as Activity)
    }
}
