/*
 * Shows an update prompt when the logged-in user's record carries a version above the number in
 * the SDK's update string resource. showDialog reads the top activity and the logged-in user,
 * compares the two versions, and builds an XPopup confirm dialog. Its confirm button opens the
 * user's download link with a view intent. A force value of 1 makes the prompt mandatory.
 */
package com.example.qiwan.sdk.main.update

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.uitl.AppInfo
import com.lxj.xpopup.XPopup

class UpdateDelegate private constructor() {

     fun showDialog() {
         val activity = ActivityUtils.getTopActivity()?: return
         val logInUser = UserInfo.getLogInUser()?: return
         val gameVersionCode = activity.getString(R.string.seven_play_sdk_update_num)
         if(!TextUtils.isDigitsOnly(gameVersionCode)) return
         val num = gameVersionCode.toInt()
         // The prompt shows only for a strictly greater version: with the resource at 12, version
         // 13 shows it and version 12 returns.
         if(logInUser.version<=num) return

         val isHideCancel = logInUser.force == 1

         val download = logInUser.download
         val currentVersionName = AppInfo.getAppVersionName(activity)
         val edition = logInUser.edition

         // With force 1, neither Back nor a tap outside closes the dialog, and the cancel button
         // is hidden below, so only the update button remains.
         XPopup.Builder(activity)
             .dismissOnBackPressed(logInUser.force!=1)
             .dismissOnTouchOutside(logInUser.force!=1)
             .asConfirm(activity.getString(R.string.str_app_update),
                 activity.getString(R.string.str_app_update_message,currentVersionName,edition)
             ) {
                 val intent = Intent()
                 intent.action = Intent.ACTION_VIEW
                 intent.data = Uri.parse(download)
                 activity.startActivity(intent)
             }
             .setConfirmText(activity.getString(R.string.str_immediately_update))
             .setCancelText(activity.getString(R.string.str_not_update))
             .apply {
                 this.isHideCancel=isHideCancel
             }
             .show()
    }


    companion object{
        private var mInstance:UpdateDelegate? = null
        @JvmStatic
        fun getInstance():UpdateDelegate{
            // The instance is created on the first call and reused after that.
            if(null==mInstance){
                mInstance = UpdateDelegate()
            }
            return mInstance!!
        }
    }
}
