/*
 * Form page for a new work order. The title given at creation names both the nav bar and the
 * order, and the picture view holder collects and uploads the images. After a successful post it
 * calls the caller's callback, posts on the "To_Refresh" channel and closes.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.uitl.EventNotify
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.chanel.view_holder.MyIssueSendViewHolder

/**
 * Sends a new issue (work order): a description and up to three pictures, uploaded first.
 */
class MyIssueSendFragment : SevenPlayBaseFragment() {

    companion object {
        fun newInstance(mTitle: String) = MyIssueSendFragment().apply {
            arguments = bundleOf("mTitle" to mTitle)
        }
    }

    private var mTitle = ""
    private var mOnNotify: (() -> Unit)? = null
    private var mInput: EditText? = null
    private var mImages: MyIssueSendViewHolder? = null

    /** Called once the issue is stored. */
    fun setOnNotify(onNotify: () -> Unit) {
        // Only one callback is kept; a second call replaces the first.
        mOnNotify = onNotify
    }

    override fun getLayoutId() = R.layout.main_my_issue_send_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mTitle = arguments?.getString("mTitle") ?: ""
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = mTitle
            setOnClickListener { pop() }
        }
        mInput = view.findViewById(R.id.mIssueInput)
        val panel = view.findViewById<ViewHolderPanelView>(R.id.mImagePanel)
        mImages = MyIssueSendViewHolder(_mActivity, panel).apply {
            attachFragment = this@MyIssueSendFragment
            panel.addViewHolder(null, this)
        }
        view.findViewById<View>(R.id.mIssueSubmit).setOnClickListener {
            // Debounced so a double tap does not upload and post twice.
            if (DebouncingUtils.isValid(it)) submit()
        }
    }

    /**
     * Uploads the pictures, then posts the issue; on success the history is told to refresh and
     * the page closes.
     */
    private fun submit() {
        // Trimmed, so a description of only spaces gets the empty-input toast.
        val description = mInput?.text?.toString()?.trim() ?: ""
        val images = mImages ?: return
        if (description.isEmpty()) {
            ToastView.toastInfo(_mActivity, getString(R.string.center_empty_input))
            return
        }
        images.uploadImg { urls ->
            if (urls.isEmpty() && images.getImgSize() > 0) {
                // An empty URL list while pictures were picked means the upload failed. With no
                // pictures, the order is sent with an empty images value.
                ToastView.toastInfo(_mActivity, getString(R.string.center_upload_failed))
                return@uploadImg
            }
            // Posted only inside the upload callback, so the URLs exist before the order refers to
            // them.
            RestClient.builder(DataConvert())
                .url("/serviceWorkOrderAdd")
                .params("title", mTitle)
                .params("description", description)
                .params("images", urls.joinToString(","))
                .successJsonRaw {
                    // The callback and the event both run before pop, while this page is still on
                    // the stack.
                    mOnNotify?.invoke()
                    // The event carries the title; OnLineFragment posts on the same channel with a
                    // work id instead.
                    EventNotify.getInstance().with<String>("To_Refresh").post(mTitle)
                    pop()
                }
                .error { _, msg -> ToastView.toastInfo(_mActivity, msg) }
                .failure { ToastView.toastInfo(_mActivity, getString(R.string.str_not_network)) }
                .build()
                .post()
        }
    }
}
