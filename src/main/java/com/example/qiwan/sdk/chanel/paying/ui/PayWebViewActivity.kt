/*
 * Loads the pay url in a WebView and waits for the user to press Done or Back. Done takes the
 * order id from the url's order query parameter and posts it to /payState. Only a success reply
 * closes the page; errors show a toast and leave the page open for another try. Back is taken over
 * by a callback, so it closes the page with a cancel result instead of the default finish.
 */
package com.example.qiwan.sdk.chanel.paying.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.chanel.paying.model.Constants
import org.json.JSONObject

/**
 * The order's pay page. "Done" asks `/payState` for the order named in the page url and returns
 * [Constants.PAY_WEB_VIEW_RESULT]; Back returns [Constants.PAY_WEB_VIEW_BACK]. PayHelper reads both.
 */
class PayWebViewActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_REFERER = "referer"
        private const val EXTRA_URL = "url"

        /**
         * [payType] and [flag] are part of PayHelper's call form; this page needs neither.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun createIntent(context: Context, referer: String?, payType: String?, url: String, flag: Boolean): Intent {
            return Intent(context, PayWebViewActivity::class.java)
                .putExtra(EXTRA_REFERER, referer)
                .putExtra(EXTRA_URL, url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_pay_web_view_activity)
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val referer = intent.getStringExtra(EXTRA_REFERER)
        findViewById<WebView>(R.id.mPayWebView).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps links and redirects inside this WebView instead of
            // handing them to a browser.
            webViewClient = WebViewClient()
            // The Referer header is added only when a non-empty referer was passed.
            if (referer.isNullOrEmpty()) loadUrl(url) else loadUrl(url, mapOf("Referer" to referer))
        }
        findViewById<View>(R.id.mPayWebDone).setOnClickListener {
            // A query of order=A1 gives "A1"; without that parameter, the order sent is null.
            onDone(Uri.parse(url).getQueryParameter("order"))
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(RESULT_CANCELED, Intent().putExtra(Constants.PAY_WEB_VIEW_BACK, true))
                finish()
            }
        })
    }

    private fun onDone(order: String?) {
        RestClient.builder(DataConvert<String>())
            .url("/payState")
            .params("order", order)
            .loader(this)
            .successJsonRaw { response ->
                val paid = response != null && JSONObject(response).optBoolean("paid")
                setResult(RESULT_OK, Intent().putExtra(Constants.PAY_WEB_VIEW_RESULT, paid))
                finish()
            }
            .error { _, msg -> ToastView.toastInfo(this, msg) }
            .failure { ToastView.toastInfo(this, getString(R.string.str_network_connection_exception)) }
            .build().post()
    }
}
