/*
 * Keeps at most one ball view and moves it between activities. onCreate builds a new ball on the
 * current top activity's decor view, and onDestroy removes it only from the activity it sits on.
 * The yz and vip values live in fields, so they survive the ball being rebuilt and are written
 * into each new ball. The welcome flag is one-shot and is cleared even when no user is found.
 */
package com.example.qiwan.sdk.main.floating

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.chanel.common_util.AnalyticsEventUtil
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.UserLoginDelegate

/**
 * The floating ball over the game: a round label on the top activity's decor view while a user is
 * logged in. A tap opens the user center. AppMonitor adds it on resume and removes it on pause.
 */
class SevenPlayXF private constructor() {

    /** Set after a login; the next [hintUserInfo] shows the welcome hint once. */
    var mHintUserInfo = false

    private var mBall: TextView? = null
    private var mYz = 0
    private var mVip = 0

    /** Shows the ball on the top activity, unless nobody is logged in or it is already there. */
    fun onCreate() {
        val activity = ActivityUtils.getTopActivity() ?: return
        val decor = activity.window.decorView as ViewGroup
        // Returning when the ball already sits on this decor keeps a second resume from adding a
        // duplicate.
        if (UserInfo.isLoginOut() || mBall?.parent === decor) return
        (mBall?.parent as? ViewGroup)?.removeView(mBall)
        mBall = TextView(activity).apply {
            gravity = Gravity.CENTER
            textSize = 10f
            setTextColor(Color.WHITE)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor("#CC2F6FD6"))
            }
            setOnClickListener {
                AnalyticsEventUtil.getInstance().clickFloatBallEvent()
                // The activity captured here is the one the ball was built on, so the user center
                // starts from it.
                UserLoginDelegate.getInstance().enterUserCenter(activity)
            }
        }
        showValues()
        val size = SizeUtils.dp2px(48f)
        // A 48 dp square, pinned to the left edge and centered vertically over the game.
        decor.addView(mBall, FrameLayout.LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
    }

    /** Removes the ball when it is shown on [activity]. */
    fun onDestroy(activity: Activity) {
        val decor = activity.window.decorView as ViewGroup
        if (mBall?.parent === decor) {
            decor.removeView(mBall)
            // Cleared so the next onCreate builds a new ball bound to the new activity.
            mBall = null
        }
    }

    /** Shows the welcome hint once after a login. */
    fun hintUserInfo() {
        if (!mHintUserInfo) return
        // Cleared before the user check, so a hint with nobody logged in is dropped, not delayed.
        mHintUserInfo = false
        val user = UserInfo.getLogInUser() ?: return
        val context = SevenPlaySDK.getContext()
        ToastView.toastInfo(context, context.getString(R.string.xf_welcome_hint, user.user ?: ""))
    }

    /** Shows the user's yz and vip values (from `/package`) on the ball. */
    fun setFloat(yz: Int, vip: Int) {
        mYz = yz
        mVip = vip
        showValues()
    }

    private fun showValues() {
        mBall?.text = SevenPlaySDK.getContext().getString(R.string.xf_ball_text, mVip, mYz)
    }

    companion object {
        private val mInstance = SevenPlayXF()

        @JvmStatic
        fun getInstance(): SevenPlayXF = mInstance
    }
}
