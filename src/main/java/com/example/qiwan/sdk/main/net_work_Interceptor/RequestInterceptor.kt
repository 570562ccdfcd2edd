/*
 * Adds Accept-Language and User-Agent headers to each request except image uploads, then peeks at
 * the response body and parses it as CommonBean. A code of 400 makes notifyUi run on the main
 * thread. There it sends a local user_out_of_token broadcast, clears the user through SevenPlaySDK
 * on the top activity and shows the server message as a toast. Whatever the parse result,
 * intercept returns the response it got from the chain unchanged.
 */
package com.example.qiwan.sdk.main.net_work_Interceptor

import android.content.Intent
import android.util.Log

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qiwan.sdk.base.global.SevenWAppGlobals
import com.example.qiwan.sdk.base.net_work.bean.CommonBean
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.receiver.GiftBagV2Receiver

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
// The match ignores case, so upload URLs skip both the added headers and the body check.
if(request.url.toString().contains("/imagesUpload",true)){ //上传图片不做头信息处理
      return chain.proceed(request)
  }
        val response = chain.proceed(addHeaders(request.newBuilder()))
        // peekBody buffers a copy, so the original body stays unread for whoever consumes the
        // response.
        val responseBody = response.peekBody(Long.MAX_VALUE) //读取response信息
       var content:String= ""
        if (responseBody != null) {
             content = responseBody.string() //获取返回内容，用于判断token是否过期
            Log.d("intercept_content", "content length: ${content.length}")
        }
        // A Gson failure on non-JSON content is only printed, and the response is still returned.
        try{
            if (isTokenExpired(content)) {
                return response
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return response
    }

     private fun isTokenExpired(content: String): Boolean {
         // A null parse result counts as not expired.
         val commonBean = GsonUtils.fromJson(content, CommonBean::class.java)?:return false
         return       if(    commonBean.code==400){
                  notifyUi(commonBean)
                  true
             }else false
     }

    private fun notifyUi(mCommonBean: CommonBean) {
        // intercept runs on an OkHttp thread, so the broadcast, the user clearing and the toast
        // are posted to the main thread.
        ArchTaskExecutor.getInstance().executeOnMainThread {
          val broadcastManager=  LocalBroadcastManager.getInstance(
                SevenWAppGlobals.getContext())
            val mIntent=Intent(SevenWAppGlobals.getContext(),
                GiftBagV2Receiver::class.java).apply {
                    action="user_out_of_token"
                    putExtra("GiftBagV2Result",true)
                }
            broadcastManager.sendBroadcast(mIntent)
            SevenPlaySDK.userEvent().userClear(
                ActivityUtils.getTopActivity()
            )
            ToastView.toastInfo(SevenWAppGlobals.getContext(),
               mCommonBean.message)
        }
    }

    /**
     * addHeader appends values, so headers already on the request are kept alongside these.
     */
    private fun addHeaders(newBuilder: Request.Builder): Request {
        return newBuilder.addHeader("Accept-Language", "zh-CN,zh;q=0.8")
            .addHeader("User-Agent", "okhttp-okgo/jeasonlazy")
            .build()
    }
}
