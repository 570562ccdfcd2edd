/*
 * Keeps one shared login controller that starts the login screen, forwards the login result and
 * signs users out. onLogin opens the login activity only when no user is logged in, and it stores
 * the callback that onLogInCallBack later gives the user string to. userClear removes the floating
 * view, signs out of the third-party provider named by the stored login type, and clears the saved
 * user through UserInfo. The two listener fields are the only state this class holds, and UserInfo
 * holds the login itself. onLogin has to run before onLogInCallBack for anyone to be told, and
 * endLogin drops that callback again.
 */
package com.example.qiwan.sdk.main.login

import android.app.Activity
import android.content.Context

import com.blankj.utilcode.util.GsonUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.SevenPlayTwitterManager
import com.example.qiwan.sdk.chanel.third_log_in.TiktokManager
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.floating.SevenPlayXF
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.util.HttpImpl

class UserLoginDelegate private constructor() {


    private var mUserLoginCallback: UserLoginCallback?=null
    private var mUserLoginExit: UserLoginExit?=null
    private fun getUserLoginCallback()=mUserLoginCallback
    fun onLogin(mActivity: Activity, mUserLoginCallback: UserLoginCallback?){
        // A second login attempt while a user is still logged in only shows a toast, so the
        // previously stored callback stays in place.
        if (!isLogOut()){
            ToastView.toastInfo(mActivity, mActivity.getString(R.string.user_log_out_not_yet))
            return
        }
        this.mUserLoginCallback=mUserLoginCallback
        //判断是否是模拟器
        HttpImpl.getInstance().isEmulator()
        UserLoginActivity.entry(mActivity)
    }

    fun endLogin(){
        mUserLoginCallback=null
    }

    fun onExitLogin(mActivity: Activity){
        userClear(mActivity,false)
    }

    fun enterUserCenter(mActivity: Activity){
        // Starts login with a null callback, which replaces any stored one, so onLogInCallBack
        // will set nothing on the floating view and will notify no caller.
        if (isLogOut())onLogin(mActivity, null)
        else GiftBagV2Activity.entryUserCenter(mActivity)
    }

    fun userClear(mActivity: Activity, witCall:Boolean=true){
        SevenPlayXF.getInstance().onDestroy(mActivity)
        // If the login info is null or the type matches no branch, no provider sign-out runs, but
        // the local user is still cleared below.
        when(SevenPlaySDK.userEvent().loginUserInfo()?.mLogInType){
            "facebook"->deleteFacebook()
            "line"->deleteLINE()
            "google"->deleteGoogle(mActivity?: SevenPlaySDK.getContext())
            "TikTok"->deleteTiktok()
            "twitter"->deleteTwitter()
        }
        UserInfo.exitLogin()
        // onExitLogin passes false, so the exit listener only hears about sign-outs made through a
        // direct userClear call.
        if (witCall){
            getUserLoginExit()?.onLoginExit()
        }
    }

    private fun deleteTiktok(){
        TiktokManager.getInstance().logOut()
    }
    private fun deleteFacebook(){
        FaceBookSdkManager.getInstance().logout()

    }

    private fun deleteGoogle(context: Context){
        GoogleSdkManager.getInstance().logOut(context)
    }
    private fun deleteLINE(){
        LineSdkManager.getInstance().logOut()
    }
    private fun deleteTwitter(){
        SevenPlayTwitterManager.getInstance().logOut()
    }
    fun getUuid(): String =UserInfo.getUuid()
    fun isLogOut() :Boolean{
        return UserInfo.isLoginOut()
    }

    fun loginUserInfoStr(): String {
        // A logged-out state gives an empty string instead of serialized JSON.
        if (isLogOut())return ""
        return GsonUtils.toJson(UserInfo.getLogInUser())
    }

    fun loginUserInfo(): LogInUser? {
        return UserInfo.getLogInUser()
    }
    fun onLogInCallBack(userInfoStr : String){
        // Only a non-empty user string marks the token refresh as done, but an empty string still
        // reaches the callback below.
        if (userInfoStr.isNotEmpty())SevenPlaySDK.getConfigurator().withReFreshTokenOver(true)
        if (getUserLoginCallback()!=null){
            SevenPlayXF.getInstance().mHintUserInfo=true
            getUserLoginCallback()?.onLoginSuccess(userInfoStr)
        }
    }

    fun setUserLoginExit(mUserLoginExit: UserLoginExit?){
        this.mUserLoginExit =mUserLoginExit
    }

    fun getUserLoginExit()=mUserLoginExit

    companion object{
        private var mInstance:UserLoginDelegate?=null

        /**
         * Builds the instance lazily on the first call, and every later call returns that same
         * object.
         */
        fun getInstance():UserLoginDelegate{
            if (mInstance==null){
                mInstance= UserLoginDelegate()
            }
            return mInstance as UserLoginDelegate
        }
    }

}
