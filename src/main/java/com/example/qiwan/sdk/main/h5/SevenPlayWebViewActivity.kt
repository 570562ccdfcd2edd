/*
 * Activity that shows one web page. entry packs the title and URL into the intent, and onCreate
 * reads them back to fill the title bar and load the page.
 */
package com.example.qiwan.sdk.main.h5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseActivity

/**
 * A full-screen web page (policy, terms) under a title bar with a back button.
 */
class SevenPlayWebViewActivity : SevenPlayBaseActivity() {

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_PATH = "path"

        /** Opens [path] (an absolute URL) titled [title]; a non-Activity context starts a new task. */
        fun entry(context: Context, title: String, path: String) {
            val intent = Intent(context, SevenPlayWebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PATH, path)
            // Android refuses startActivity from a non-Activity context without this flag.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_seven_play_web_view)
        findViewById<TextView>(R.id.mWebTitle).text = intent.getStringExtra(EXTRA_TITLE)
        // Back finishes the activity rather than stepping through the page's own history.
        findViewById<View>(R.id.mWebBack).setOnClickListener { finish() }
        findViewById<WebView>(R.id.mWebView).apply {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webViewClient = WebViewClient()
            // A missing path extra falls back to an empty URL.
            loadUrl(intent.getStringExtra(EXTRA_PATH) ?: "")
        }
    }
}
