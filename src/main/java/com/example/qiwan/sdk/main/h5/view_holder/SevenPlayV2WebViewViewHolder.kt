/*
 * View holder that shows a web page inside a panel. setWebUrl and setTitleTxt only store values,
 * and initView reads them once when the content view is built, so changing them afterwards does
 * not change the page shown.
 */
package com.example.qiwan.sdk.main.h5.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder

/**
 * A web page stacked over the current layer of the panel; back removes it and shows that layer
 * again. Set the url and title before adding it.
 */
class SevenPlayV2WebViewViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView) {

    private var mUrl = ""
    private var mTitle = ""

    override fun getLayoutId(): Int = R.layout.main_seven_play_web_view

    fun setWebUrl(url: String): SevenPlayV2WebViewViewHolder = apply { mUrl = url }

    fun setTitleTxt(title: String): SevenPlayV2WebViewViewHolder = apply { mTitle = title }

    override fun initView() {
        mContentView?.findViewById<TextView>(R.id.mWebTitle)?.text = mTitle
        // Back removes this holder from the panel instead of finishing the activity.
        mContentView?.findViewById<View>(R.id.mWebBack)?.setOnClickListener { removeFromParent() }
        mContentView?.findViewById<WebView>(R.id.mWebView)?.apply {
            // Keeps link navigation inside this WebView.
            webViewClient = WebViewClient()
            loadUrl(mUrl)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Starts from the parent's params and only widens them to fill the panel.
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
}
