/*
 * Sends a form POST built from RestClientBuilder's settings and turns the reply into exactly one
 * callback on the main thread. post runs on the caller's thread. outcome parses the reply on
 * OkHttp's thread into a closure. deliver then dismisses the optional dialog and runs that
 * closure.
 */
package com.example.qiwan.sdk.base.net_work

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.ProgressBar
import com.example.qiwan.sdk.base.config.Configurator
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.main.net_work_Interceptor.RequestInterceptor
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * One form POST to `Configurator.urlWrapper(url)`. The reply envelope `{code, message, data}` goes
 * to ISuccess/ISuccessJsonRaw (code 200), IError (other codes) or IFailure (no usable reply),
 * always on the main thread.
 */
class RestClient<T> internal constructor(private val builder: RestClientBuilder<T>) {

    /** The request parameters (see [RestParams.toString]). */
    fun params(): Any = builder.mParams

    /** Sends the request on OkHttp's threads. */
    fun post() {
        val dialog = showLoader(builder.mLoader)
        val form = FormBody.Builder().apply {
            // A key may carry several values, and each is sent as its own field; a null value is
            // sent as an empty string.
            builder.mParams.forEach { (key, values) -> values.forEach { add(key, it?.toString() ?: "") } }
        }.build()
        val request = Request.Builder()
            .url(Configurator.getInstance().urlWrapper(builder.mUrl))
            .post(form)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(dialog, failureCallback())

            // use closes the response once the body has been read.
            override fun onResponse(call: Call, response: Response) =
                deliver(dialog, outcome(response.use { it.body?.string() }))
        })
    }

    /** Reads the reply off the main thread and returns the callback to run. */
    private fun outcome(body: String?): () -> Unit = try {
        val json = JsonParser.parseString(body).asJsonObject
        // A reply that is not a JSON object, or that lacks code, throws and ends in the catch as a
        // failure.
        val code = json.get("code").asInt
        val data = json.get("data")?.takeUnless { it.isJsonNull }
        // data is converted only for code 200; a converter exception also ends as a failure.
        val value = if (code == 200) builder.dataConvert.convert(data) else null
        when {
            // A missing or null message reaches IError as an empty string.
            code != 200 -> errorCallback(code, json.get("message")?.takeUnless { it.isJsonNull }?.asString ?: "")
            // A 200 reply whose data converts to null is a failure unless the converter accepts
            // null.
            value == null && !builder.dataConvert.acceptNull -> failureCallback()
            else -> successCallback(data?.toString(), value)
        }
    } catch (e: Exception) {
        failureCallback()
    }

    /**
     * The raw callback runs first with data's JSON text, which is null when data is absent or
     * null; the typed one runs second.
     */
    private fun successCallback(raw: String?, value: T?): () -> Unit = {
        builder.mSuccessRaw?.onSuccess(raw)
        builder.mSuccess?.onSuccess(value)
    }

    private fun errorCallback(code: Int, msg: String): () -> Unit = { builder.mError?.onError(code, msg) }

    private fun failureCallback(): () -> Unit = { builder.mFailure?.onFailure() }

    private fun deliver(dialog: Dialog?, callback: () -> Unit) {
        main.post {
            dialog?.dismiss()
            callback()
        }
    }

    private fun showLoader(context: Context?): Dialog? {
        // Only an Activity that is not finishing gets a dialog. Any other context sends the
        // request without one.
        val activity = context as? Activity ?: return null
        if (activity.isFinishing) return null
        return Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
        /** The SDK's one HTTP client; image uploads share it (the interceptor lets `/imagesUpload` through as it is). */
        internal val client by lazy { OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build() }

        /**
         * The raw overload below erases to the same JVM signature, which is why it carries its own
         * JvmName.
         */
        @JvmStatic
        fun <T> builder(dataConvert: DataConvert<T>): RestClientBuilder<T> = RestClientBuilder(dataConvert)

        /** Lets Kotlin call `builder(DataConvert())` without a type argument (raw JSON consumers). */
        @JvmStatic
        @JvmName("builderRaw")
        fun builder(dataConvert: DataConvert<String>): RestClientBuilder<String> = RestClientBuilder(dataConvert)
    }
}
