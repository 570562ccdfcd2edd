/*
 * Uploads image files one by one as multipart form posts and collects the URLs the server returns.
 * onUploadImg chooses the thread. With a scope, the work runs on the IO dispatcher and the result
 * comes back on the scope's main dispatcher. Without one, a plain thread does the work and posts
 * the result to the main looper.
 */
package com.example.qiwan.sdk.chanel.common_util

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleCoroutineScope
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.config.Configurator
import com.example.qiwan.sdk.base.net_work.RestClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import java.io.File
import kotlin.concurrent.thread

/**
 * Uploads local images to `/imagesUpload` and returns their URLs.
 */
class UploadImgUtil private constructor() {

    /**
     * Uploads [paths] in order and hands their URLs to [result] on the main thread. Uploading stops
     * at the first failure, so a list shorter than [paths] means failure. The work runs in [scope]
     * (IO dispatcher) or, without one, on a background thread.
     */
    fun onUploadImg(
        context: Context,
        paths: List<String>,
        scope: LifecycleCoroutineScope?,
        result: (List<String>) -> Unit
    ) {
        if (scope != null) {
            // If the scope's lifecycle is destroyed first, the coroutine is cancelled and result
            // is never called.
            scope.launch { result(withContext(Dispatchers.IO) { uploadAll(paths) }) }
        } else {
            thread {
                val urls = uploadAll(paths)
                Handler(Looper.getMainLooper()).post { result(urls) }
            }
        }
    }

    private fun uploadAll(paths: List<String>): List<String> {
        val urls = mutableListOf<String>()
        for (path in paths) {
            // A null result breaks the loop: for three paths where the second fails, the list
            // holds only the first URL.
            urls.add(upload(path) ?: break)
        }
        return urls
    }

    /** The URL from the reply envelope's `data.url`, or null on any failure. */
    private fun upload(path: String): String? = try {
        val file = File(path)
        // A missing user id, token or game key is sent as an empty field rather than left out.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("uid", UserInfo.getUserid() ?: "")
            .addFormDataPart("token", UserInfo.getToken() ?: "")
            .addFormDataPart("game_key", Configurator.getInstance().getGameKey() ?: "")
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
            .build()
        val request = Request.Builder()
            .url(Configurator.getInstance().urlWrapper("/imagesUpload"))
            .post(body)
            .build()
        RestClient.client.newCall(request).execute().use { response ->
            val envelope = JSONObject(response.body?.string() ?: "")
            val url = envelope.optJSONObject("data")?.optString("url")
            // Both a code of 200 and a non-empty data.url are required; anything else counts as
            // failure.
            if (envelope.optInt("code") == 200 && !url.isNullOrEmpty()) url else null
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        /**
         * lazy creates the single instance on first use and, by default, synchronizes that first
         * creation.
         */
        private val mInstance by lazy { UploadImgUtil() }

        @JvmStatic
        fun getInstance(): UploadImgUtil = mInstance
    }
}
